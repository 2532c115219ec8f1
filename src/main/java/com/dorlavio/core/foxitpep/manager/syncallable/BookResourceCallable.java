/*
 * Synchronises one book's resource records and files between the local database and the server,
 * run as a Callable. call() first uploads rows that were never uploaded, with metadata before
 * file. It then fetches the server list, which also deletes local server-backed rows the server no
 * longer lists, and re-reads the local rows. Timestamps are then compared both ways: server items
 * are queued for serial download through FileDownloader, and local items are re-uploaded. Outcomes
 * reach BookSynManager's handler as messages carrying bookId. The public methods after the marker
 * comment are hooks that subclasses can override for tokens, paths and requests.
 */
package com.dorlavio.core.foxitpep.manager.syncallable;

import app.device.Agent;
import app.pdf.support.PepApiService;

import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.manager.BookSynManager;
import com.dorlavio.core.foxitpep.model.AccessTokenModel;
import com.dorlavio.core.foxitpep.model.DeviceDataMapModel;
import com.dorlavio.core.foxitpep.model.ResListModel;
import com.dorlavio.core.foxitpep.model.ResourceSaveModel;
import com.dorlavio.core.foxitpep.model.SignModel;
import com.dorlavio.core.foxitpep.util.DateUtils;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.SendActionUtil;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Response;

public class BookResourceCallable implements Callable<Integer> {

    /**
     * Serialises the one-element upload list in getUploadResourceJson.
     */
    public Gson gson = new Gson();
    /**
     * Counts download tasks enqueued by the latest updateNetRes pass; it is reset to 0 there, and
     * items skipped for a bad path are not counted.
     */
    public int downloadCount = 0;

    /**
     * One listener is shared by every queued download; each task's tag is the Resource row it
     * fills, so callbacks can write that row back through the DAO.
     */
    public final FileDownloadListener queueTarget = new FileDownloadListener() {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // The cast relies on each task using this listener having been tagged with a Resource,
            // as updateNetRes does.
            Resource tag = (Resource) task.getTag();
            tag.resourceStatus = Resource.ResourceType.STATE_SUCESS;
            getBookDataBase().getResourceDao().updateResource(tag);

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // A failed download is reported to the manager first, then the row is written with the
            // same status that completed uses.
            sendSucessHandlerFailed();
            Resource tag = (Resource) task.getTag();
            tag.resourceStatus = Resource.ResourceType.STATE_SUCESS;
            getBookDataBase().getResourceDao().updateResource(tag);
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    };

    /**
     * Scopes the DAO queries and the list request, and travels as message.obj so the manager knows
     * which book finished.
     */
    public String bookId;

    public BookResourceCallable(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public Integer call() throws Exception {
        // Any exception from the steps is only logged, and the finally block still posts
        // RESOURCE_SUCESS; failures surface separately as SYNC_RESOURCE_ERROR messages. The result
        // is always 0.
        try {
            //统计
            Agent.postEvent("jx200061", bookId);
            //1 获取本地资源列表 未上传
            List<Resource> locaResNoUploadList = getLocaRes(true);

            if (locaResNoUploadList.size() > 0) {
                uploadNewNote(locaResNoUploadList);
            }
            //2 获取云端资源列表
            //3 根据本地资源列表过滤，本地没有下载下来，本地更新时间小于网络获取的时间下载   否则上传
            List<Resource> resourceNetList = getNetRes();
            //4 获取本地资源列表
            //5 根据网络资源列表过滤，如果本地有，则判断本地时间与网络的时间，如果本地时间小于网络的时间，
            //  则更新本地为网络的资源，否则上传
            List<Resource> localList = getLocaRes(false);
            // localList is read after getNetRes has pruned rows the server dropped, so those rows
            // are not re-uploaded. If the server list is null or empty, downloading is skipped but
            // diffLocaRes still runs and treats every local row as an upload candidate.
            if (resourceNetList != null && resourceNetList.size() > 0) {
                diffNetRes(resourceNetList, localList);
            }
            if (localList.size() > 0) {
                diffLocaRes(resourceNetList, localList);
            }

        } catch (Exception e) {
            PEPLog.e("SYN-ERROR", e.toString());
        } finally {
            sendSucessHandler();
        }

        return 0;
    }

    /**
     * Each row's file is uploaded only if its metadata upload succeeded; unlike uploadNewNote, a
     * failure does not stop the remaining rows.
     */
    private void updateLocaRes(ArrayList<Resource> localResources) throws IOException, JSONException {
        for (Resource item : localResources) {
            //1 上传本地资源信息
            boolean isSucess = uploadResourceData(item);
            if (isSucess) {
                //2 上传本地资源文件
                uploadResourceFile(item);
            }

        }
    }

    private void updateNetRes(ArrayList<Resource> netResList) {
        //1 修改sqlite数据
        //2 开线程下载文件
        if (netResList == null || netResList.size() == 0) {
            return;
        }
        // The first loop normalises every item before any download is queued.
        downloadCount = 0;
        for (Resource item : netResList) {
            item.userId = getCurrentUserId();
            // Strips one leading slash so the path is relative when appended to getAppFilePath();
            // for example "/a/b.pdf" becomes "a/b.pdf".
            if(item.filePath.indexOf("/") == 0){
                item.filePath = item.filePath.substring(1);
            }
        }
        //3 下载资源文件
        for (int index = 0; index < netResList.size(); index++) {
            Resource item = netResList.get(index);
            // A path with a ".." segment is logged and skipped: that item is neither queued,
            // inserted nor counted.
            if (containsParentSegment(item.filePath)) {
                PEPLog.e("SYN-ERROR", "invalid resource path: " + item.filePath);
                continue;
            }
            // These fields are set before the insert below, so the stored row starts as not yet
            // downloaded.
            item.resourceStatus = Resource.ResourceType.STATE_NON;
            item.resourceType = Resource.ResourceType.WD_RES;
            item.resourcePosition = Resource.ResourceType.LD_RES;
            item.dzwjlx = "02";
            String url = getUpdateNetResUrl(item);
            // When the URL carries both signType and access_token, everything from the character
            // before "access_token" onward is cut and signType=1 becomes 0. For example
            // "...?signType=1&access_token=T" turns into "...?signType=0", and getSign then
            // returns a signed URL.
            if (url.contains("signType") && url.contains("access_token")) {
                int end = url.indexOf("access_token");
                url = url.substring(0, end - 1);//先去掉access_token这一段字符串
                url = url.replace("signType=1", "signType=0");//把signType改为0
                try {
                    Response<SignModel> signModelResponse = PEPHttpManager.getInstance()
                            .getService(PepApiService.class)
                            .getSign(url).execute();
                    if (signModelResponse.isSuccessful()) {
                        if (signModelResponse.body() != null) {
                            SignModel resModel = signModelResponse.body();
                            // The task is queued only when the sign response code is 110;
                            // otherwise nothing downloads, but the row is still inserted further
                            // down.
                            if (110 == resModel._APP_RESULT_OPT_CODE) {
                                String downloadUrl = signModelResponse.body().RESULT_URL;
                                FileDownloader.getImpl().create(downloadUrl)
                                        .setTag(item)
                                        .setPath(getAppFilePath() + item.filePath)
                                        .setListener(queueTarget)
                                        .asInQueueTask()
                                        .enqueue();
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed sign request is only printed, and the loop moves on to the next
                    // item.
                    e.printStackTrace();
                }
            } else {
                FileDownloader.getImpl().create(url)
                        .setTag(item)
                        .setPath(getAppFilePath() + item.filePath)
                        .setListener(queueTarget)
                        .asInQueueTask()
                        .enqueue();
            }
            SendActionUtil.sendAction("jx200301", "资源下载", item.resourceId,item.resourceType);
            // The row id goes onto the task's tag, so the listener's update reaches this row.
            item.localId = getBookDataBase().getResourceDao().insertResource(item);
            downloadCount++;
        }
        getBookDataBase().getResourceDao().getResourceAll();
        // Queued tasks begin only here, run serially (true), after all rows are inserted, so every
        // tag already holds its localId when a callback fires.
        FileDownloader.getImpl().start(queueTarget, true);
    }

    /**
     * Splits on "/" or "\" and matches whole segments only: "a/../b" is true, "a..b/c" is false,
     * and null is false.
     */
    private static boolean containsParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from all local rows and removes a row when the first server entry with the same id
     * (case-insensitive) gives timeCompare(server, local) <= 0. Rows left over, including rows the
     * server lacks, are re-uploaded.
     */
    public void diffLocaRes(List<Resource> netList, List<Resource> localList) throws IOException, JSONException {
        ArrayList<Resource> netResList = new ArrayList<>();
        netResList.addAll(localList);
        if (netList != null && netList.size() > 0) {
            for (Resource item : netList) {
                for (Resource localItem : localList) {
                    if (item.resourceId.equalsIgnoreCase(localItem.resourceId)) {
                        if (DateUtils.timeCompare(item.sModifyTime, localItem.sModifyTime) <= 0) {
                            netResList.remove(localItem);
                        }
                        break;
                    }
                }
            }
        }

        if (netResList.size() > 0) {
            updateLocaRes(netResList);
        }
    }

    /**
     * Mirrors diffLocaRes: a server item is dropped from the download list only when its local
     * file exists and timeCompare(local, server) <= 0. A missing file is therefore re-downloaded
     * whatever the timestamps say. The method always returns false.
     */
    public boolean diffNetRes(List<Resource> netList, List<Resource> localList) {
        ArrayList<Resource> netResList = new ArrayList<>();
        netResList.addAll(netList);
        if (localList != null && localList.size() > 0) {
            for (Resource item : netList) {
                for (Resource localItem : localList) {
                    if (item.resourceId.equalsIgnoreCase(localItem.resourceId)) {
                        // Only matched items are stripped here; unmatched ones are stripped in
                        // updateNetRes.
                        if(item.filePath.indexOf("/") == 0){
                            item.filePath = item.filePath.substring(1);
                        }
                        if (new File(getAppFilePath() + item.filePath).exists() && DateUtils.timeCompare(localItem.sModifyTime, item.sModifyTime) <= 0) {
                            netResList.remove(item);
                        }
                        break;
                    }
                }
            }
        }
        if (netResList.size() > 0) {
            updateNetRes(netResList);
        }
        return false;
    }


    /**
     * 获取是否有新增的笔记本，需要上传到服务器。
     *
     * @param resourceNetList
     */
    public boolean uploadNewNote(List<Resource> resourceNetList) throws IOException, JSONException {
        // Every row is marked STATE_UPLOAD in the database before any network call.
        for (Resource item : resourceNetList) {
            item.resourceStatus = Resource.ResourceType.STATE_UPLOAD;
            getBookDataBase().getResourceDao().updateResource(item);
        }
        for (Resource item : resourceNetList) {
            // The id and user are cleared on each row just before its metadata is sent.
            item.resourceId = "";
            item.sState = "100";
            item.userId = null;
            //1 上传本地资源信息
            boolean isSucess = uploadResourceData(item);
            if (isSucess) {
                //2 上传本地资源文件
                uploadResourceFile(item);
            } else {
                // Stops at the first failed metadata upload: earlier rows stay uploaded and later
                // rows stay in STATE_UPLOAD. File upload failures do not stop the loop.
                return false;
            }
        }
        return true;
    }

    /**
     * 上传笔记内的资源数据
     *
     * @param resource 资源数据
     */
    public boolean uploadResourceData(Resource resource) {
        // Sends the row as a one-element JSON array under "resList". On code 110 it takes the
        // server id from the first listResult entry when there is one, then stores user, success
        // status and position "3". A null body, any other code or an exception posts a failure
        // message and returns false.
        try {
            String jsonStringResList = getUploadResourceJson(resource);
            HashMap<String, String> paramsMap = new HashMap<>();
            // pvt_biz_type is added only when the hook returns a non-empty value.
            if(!TextUtils.isEmpty(getUploadResourceParamsPvtBizType())){
                paramsMap.put("pvt_biz_type", getUploadResourceParamsPvtBizType());
            }
            paramsMap.put("resList", jsonStringResList);
            Response<ResourceSaveModel> resourceSaveModelResponse =
                    getResourceSaveModelResponse(paramsMap);
            ResourceSaveModel resModel = resourceSaveModelResponse.body();
            if (resModel != null && resModel._APP_RESULT_OPT_CODE == 110) {
                if (resModel.listResult != null && resModel.listResult.size() > 0) {
                    resource.resourceId = resModel.listResult.get(0).id;
                    resource.userId = getCurrentUserId();
                    resource.resourceStatus = Resource.ResourceType.STATE_SUCESS;
                    resource.resourcePosition = "3";
                    getBookDataBase().getResourceDao().updateResource(resource);
                } else {
                    resource.userId = getCurrentUserId();
                    resource.resourceStatus = Resource.ResourceType.STATE_SUCESS;
                    resource.resourcePosition = "3";
                    getBookDataBase().getResourceDao().updateResource(resource);
                }
                return true;
            } else {
                PEPLog.e("ERROR", "资源同步接口请求失败");
                sendSucessHandlerFailed();
                return false;
            }
        } catch (Exception ex) {
            sendSucessHandlerFailed();
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 上传笔记内的资源文件
     *
     * @param resource 资源
     */
    public void uploadResourceFile(Resource resource) throws JSONException, IOException {
        // The target URL comes from getUrlSignature. Service types 2, 5 and 6 use putFile with an
        // octet-stream body and an x-oss-meta-author entry; any other type uses postFile with the
        // token and part metadata. A failure is only reported, not returned.
        String url = getUrlSignature(resource);
        String upPath = getAppFilePath() + resource.filePath;
        File upFile = new File(upPath);
        SendActionUtil.sendAction("jx200302", "资源上传", resource.resourceId,resource.resourceType);
        RequestBody filePartRequestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), upFile);
        HashMap<String, String> params = new HashMap<>();
        deleteCookie();
        if (getServiceType() == 2 || getServiceType() == 6 || getServiceType() == 5) {
            params.put("Content-Type", "application/octet-stream");
            params.put("x-oss-meta-author", getCurrentRegName());
            Response<ResponseBody> objectResponse = PEPHttpManager.getInstance().getService(PepApiService.class)
                    .putFile(params, url, filePartRequestBody).execute();
            if (!objectResponse.isSuccessful()) {
                sendSucessHandlerFailed();
            }
        } else {
            // Removes the file name to leave the destination folder, for example "notes/b1/a.pdf"
            // becomes "notes/b1/". replace removes every occurrence of that name in the path.
            String desPath = resource.filePath.replace(upFile.getName(), "");
            params.put("Connection", "close");
            params.put("access_token", getAccessToken());
            params.put("FileName", FileUtil.getFileNameNoEx(upFile.getName()));
            params.put("FileUploadDestPath", desPath);
            params.put("FileExt", FileUtil.getExtensionName(upFile.getName()));
            params.put("FileLength", String.valueOf(upFile.length()));
            // The whole file goes up as a single part: count 1, index 0, and a part size equal to
            // the file length.
            params.put("FilePartCount", "1");
            params.put("FilePartNum", "0");
            params.put("FilePartSize", String.valueOf(upFile.length()));
            Response<ResponseBody> response = PEPHttpManager.getInstance().getService(PepApiService.class)
                    .postFile(params, url, filePartRequestBody).execute();
            {
                if (!response.isSuccessful()) {
                    sendSucessHandlerFailed();
                }
            }
        }
    }

    /**
     * Posted once per call() run, from its finally block, whatever happened before.
     */
    public void sendSucessHandler() {
        Message message = Message.obtain();
        message.what = BookSynManager.RESOURCE_SUCESS;
        message.obj = bookId;
        BookSynManager.getInstance().handler.sendMessage(message);
    }

    /**
     * This can be posted several times in one run, once per failed upload or download, before the
     * final success message.
     */
    public void sendSucessHandlerFailed() {
        Message message = Message.obtain();
        message.what = BookSynManager.SYNC_RESOURCE_ERROR;
        message.obj = bookId;
        BookSynManager.getInstance().handler.sendMessage(message);
    }

    /**
     * =============可重载方法==============
     */

    // 获取各自应用里的cookie  如果没有就删掉cookie
    public void deleteCookie() {
    }

    public String getAccessToken() {
        AccessTokenModel tokenModel = PepApp.getAccessTokenModel();
        AccessTokenModel.DataMapBean dataMap = tokenModel.dataMap;
        DeviceDataMapModel.DeviceBeanBean deviceBeanBean = dataMap.user_bean.deviceBean;
        return dataMap.access_token.access_token;
    }

    /**
     * Chooses the upload style in uploadResourceFile.
     */
    public int getServiceType() {
        AccessTokenModel tokenModel = PepApp.getAccessTokenModel();
        AccessTokenModel.DataMapBean dataMap = tokenModel.dataMap;
        DeviceDataMapModel.DeviceBeanBean deviceBeanBean = dataMap.user_bean.deviceBean;
        return deviceBeanBean.service_type;
    }


    //获取登录用户id
    public String getCurrentUserId() {
        return PepApp.getCurrentUserId();
    }

    public String getAppFilePath() {
        return PepApp.getAppFilePath();
    }

    public BookDataBase getBookDataBase() {
        return PepApp.getBookDataBase();
    }

    //获取本地资源 notUpload = true 获取未上传的资源
    public List<Resource> getLocaRes(boolean notUpload) {
        // true selects rows not yet uploaded; false selects all of this user's rows for the book.
        if (notUpload) {
            return getBookDataBase().getResourceDao().getMyResourceNoUploadList(getCurrentUserId(), bookId);
        } else {
            return getBookDataBase().getResourceDao().getMyeResourceList(getCurrentUserId(), bookId);
        }

    }

    //获取网络资源
    public List<Resource> getNetRes() throws IOException {
        // On code 110, the local server-backed rows are matched to the server list by id
        // (case-insensitive) and matched ones are marked "4". This mark is only in memory, and
        // unmatched rows are deleted. If the server list is null or empty, all those rows are
        // deleted. Example: local A and B with server "a" keeps A and deletes B. The server list
        // is returned whatever the code is.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("tbId", bookId);
        paramsMap.put("userId", getCurrentUserId());
        Response<ResListModel> resListModelResponse = getNetResList(paramsMap);
        ResListModel resModel = resListModelResponse.body();
        List<Resource> resourceNetList = resModel.resList;
        if (110 == resModel._APP_RESULT_OPT_CODE) {
            List<Resource> myResourceNetList = getBookDataBase().getResourceDao().getMyeResourceListNet(getCurrentUserId(), bookId);
            if (myResourceNetList != null && myResourceNetList.size() > 0) {
                if (resourceNetList != null && resourceNetList.size() > 0) {
                    for (int index = 0; index < myResourceNetList.size(); index++) {
                        for (int i = 0; i < resourceNetList.size(); i++) {
                            Resource item = myResourceNetList.get(index);
                            if (item.resourceId.equalsIgnoreCase(resourceNetList.get(i).resourceId)) {
                                item.resourcePosition = "4";
                            }
                        }
                    }
                    for (int index = 0; index < myResourceNetList.size(); index++) {
                        Resource item = myResourceNetList.get(index);
                        if (!"4".equals(item.resourcePosition)) {
                            getBookDataBase().getResourceDao().deleteResource(item);
                        }
                    }
                } else {
                    for (int i = 0; i < myResourceNetList.size(); i++) {
                        getBookDataBase().getResourceDao().deleteResource(myResourceNetList.get(i));
                    }
                }
            }
        }
        return resourceNetList;
    }

    public Response<ResListModel> getNetResList(HashMap<String, Object> paramsMap) throws IOException {
        return PEPHttpManager.getInstance().getService(PepApiService.class)
                .getResList(paramsMap).execute();
    }

    /**
     * By default the author entry for uploads is the current user id.
     */
    public String getCurrentRegName() {
        return PepApp.getCurrentUserId();
    }

    /**
     * Builds the download URL through HostsConfig from the item's relative path.
     */
    public String getUpdateNetResUrl(Resource item) {
        return HostsConfig.getHostThread("10002", item.filePath);
    }

    /**
     * The default is "1"; an override returning an empty value leaves the parameter out.
     */
    public String getUploadResourceParamsPvtBizType(){
        return "1";
    }

    public String getUploadResourceJson(Resource resource){
        ArrayList<Resource> jsonResources = new ArrayList<>();
        jsonResources.add(resource);
        return gson.toJson(jsonResources);
    }

    public String getUrlSignature(Resource resource) throws IOException, JSONException {
        return HostsConfig.getUrlSignature(resource.filePath);
    }

    public Response<ResourceSaveModel> getResourceSaveModelResponse(HashMap<String, String> paramsMap) throws IOException {
        return PEPHttpManager.getInstance().getService(PepApiService.class)
                .saveResource(paramsMap).execute();
    }
}
