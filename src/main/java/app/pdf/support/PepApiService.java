/*
 * Retrofit interface declaring the app's HTTP calls for textbooks, resources, reading statistics,
 * access tokens and file transfer. Each method returns a Call that the caller executes or
 * enqueues. Relative paths resolve against the Retrofit base URL, while @Url methods take an
 * address supplied at run time. Most methods send the urlname:pep header; putFile, postFile,
 * getFdfList and getMarks send none.
 */
package app.pdf.support;

import com.google.gson.JsonObject;
import com.dorlavio.core.foxitpep.db.model.Mark;
import com.dorlavio.core.foxitpep.model.AccessTokenModel;
import com.dorlavio.core.foxitpep.model.BookDetailInfoModel;
import com.dorlavio.core.foxitpep.model.BookDetailModel;
import com.dorlavio.core.foxitpep.model.BookUpdateModel;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;
import com.dorlavio.core.foxitpep.model.CheckTbNewModel;
import com.dorlavio.core.foxitpep.model.DefDeviceModel;
import com.dorlavio.core.foxitpep.model.FdfModel;
import com.dorlavio.core.foxitpep.model.OnlineResFileModel;
import com.dorlavio.core.foxitpep.model.OnlineResImagesModel;
import com.dorlavio.core.foxitpep.model.PeriodicalSectionModel;
import com.dorlavio.core.foxitpep.model.QueryBookInfoModel;
import com.dorlavio.core.foxitpep.model.ResListModel;
import com.dorlavio.core.foxitpep.model.ResourceSaveModel;
import com.dorlavio.core.foxitpep.model.SectionModel;
import com.dorlavio.core.foxitpep.model.ServerTimeModel;
import com.dorlavio.core.foxitpep.model.SignModel;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.foxitpep.model.UserBookListBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface PepApiService {

    @GET("jxw-sdk-web/saas/textbook/usersBooks.json")
    @Headers({"urlname:pep"})
    Call<UserBookListBean> getUserBooks();

    /**
     * Retrofit sends one ids form field for each element of the array.
     */
    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/textbook/clist.json")
    @Headers({"urlname:pep"})
    Call<SectionModel> getSectionsByIds(@Field("ids") String[] sectionIds);

    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/textbook/tById.json")
    @Headers({"urlname:pep"})
    Call<BookDetailModel> getBookDetail(@Field("id") String resId);


    /**
     * Same endpoint and id as getOnlineResImages; only the model that the response is parsed into
     * differs.
     */
    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/resource/resInfo.json")
    @Headers({"urlname:pep"})
    Call<OnlineResFileModel> getOnlineResFile(@Field("id") String resId);

    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/resource/resInfo.json")
    @Headers({"urlname:pep"})
    Call<OnlineResImagesModel> getOnlineResImages(@Field("id") String resId);

    @GET("jxw-sdk-web/saas/auth/getDevice.json")
    @Headers({"urlname:pep"})
    Call<DefDeviceModel> getDefDevice();

    /**
     * Each map entry is appended as a query parameter.
     */
    @GET("jxw-sdk-web/saas/textbook/query.json")
    @Headers({"urlname:pep"})
    Call<TextBookModel> queryTextBook(@QueryMap Map<String, Object> params);


    @GET("jxw-sdk-web/saas/rss/urlSignature.do")
    @Headers({"urlname:pep"})
    Call<JsonObject> getUrlSignature(@QueryMap Map<String, Object> params);

    /**
     * Both the headers and the full upload URL come from the caller, and the body is sent as
     * given.
     */
    @PUT
    Call<ResponseBody> putFile(@HeaderMap Map<String, String> headerMaps, @Url String uploadUrl, @Body RequestBody body);

    @GET("jxw-sdk-web/saas/tb3/constant/getServerTime.json")
    @Headers({"urlname:pep"})
    Call<ServerTimeModel> getServerTime();

    @GET("jxw-sdk-web/saas/constant/static_cascade.json")
    @Headers({"urlname:pep"})
    Call<JsonObject> getStaticCascade();

    @GET()
    @Headers({"urlname:pep"})
    Call<JsonObject> getJsonByUrl(@Url String url);

    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/tbuser/save.json")
    @Headers({"urlname:pep"})
    Call<QueryBookInfoModel> saveBookInfo(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/textbook/check_tbrenew.json")//检查是否需要更新教材
    @Headers({"urlname:pep"})
    Call<CheckTbNewModel> checkBookRenew(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/textbook/tbrenew.json")//更新教材
    @Headers({"urlname:pep"})
    Call<BookUpdateModel> renewBook(@FieldMap Map<String, String> params);


    /**
     * The token request is a form post built from the caller's map.
     */
    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/auth/accessToken.json")
    @Headers({"urlname:pep"})
    Call<AccessTokenModel> getAccessToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/resuser/list.json")
    @Headers({"urlname:pep"})
    Call<ResListModel> getResList(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/textbook/activeBook.json")
    @Headers({"urlname:pep"})
    Call<JsonObject> activateBook(@FieldMap Map<String, Object> params);

    /**
     * Returns the raw ResponseBody without parsing it into a model; as with any OkHttp body, the
     * caller must close it.
     */
    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/statistic/readingTime.json")
    @Headers({"urlname:pep"})
    Call<ResponseBody> addReadingTime(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/resuser/save.json")
    @Headers({"urlname:pep"})
    Call<ResourceSaveModel> saveResource(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/statistic/addOnlineTime.json")
    @Headers({"urlname:pep"})
    Call<ResponseBody> addOnlineTime(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/statistic/addActiveDetail.json")
    @Headers({"urlname:pep"})
    Call<ResponseBody> addActiveDetail(@FieldMap Map<String, Object> map);

    /**
     * Removal answers with the same list model that getResList uses.
     */
    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/resuser/remove.json")
    @Headers({"urlname:pep"})
    Call<ResListModel> removeResource(@FieldMap Map<String, Object> maps);

    /**
     * A different endpoint from getBookDetail, though both take a single id form field.
     */
    @FormUrlEncoded
    @POST("jxw-sdk-web/saas/textbook/detail.json")
    @Headers({"urlname:pep"})
    Call<BookDetailInfoModel> getBookInfo(@Field("id") String tbid);


    @GET
    @Headers({"urlname:pep"})
    Call<ResponseBody> downloadUrl(@Url String downloadUrl);

    /**
     * The response is parsed as a JSON array into a list.
     */
    @GET
    Call<List<FdfModel>> getFdfList(@Url String url);

    /**
     * Like putFile, but it sends a POST.
     */
    @POST
    Call<ResponseBody> postFile(@HeaderMap Map<String, String> headerMaps, @Url String uploadUrl, @Body RequestBody body);

    @GET()
    @Headers({"urlname:pep"})
    Call<SignModel> getSign(@Url String signurl);

    /**
     * 获取笔记
     **/
    @GET
    Call<List<Mark>> getMarks(@Url String url);

    /**
     * Takes a full URL and expects a JSON array in reply.
     */
    @GET()
    @Headers({"urlname:pep"})
    Call<List<PeriodicalSectionModel>> getPeriodicalSections(@Url String url);

    @GET()
    @Headers({"urlname:pep"})
    Call<List<CenterPeriodicalModel>> getCenterPeriodicals(@Url String url);
}
