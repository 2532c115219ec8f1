/*
 * OkHttp interceptor that signs requests to the two sdk path groups. Each signed request gets
 * clientId from the app key, a fresh request id sent as appId, a sign derived from that id and,
 * when logged in, the access token. GET requests carry these in the query string through
 * appendAuth, and POST requests carry them in a rebuilt form body. Other urls pass through
 * untouched.
 */
package pep.net.interceptor;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.libcommon.MD5Util;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // Matching is a plain substring test on the whole url, query string included.
        if(url.contains("/jxw-sdk-web/") || url.contains("/jxw-sdk-access-demo/")){
            if("GET".equals(request.method())){
                String urlStr = appendAuth(url);
                Request.Builder requestBuilder = request.newBuilder();
                // The method stays GET; only the url gains the auth parameters.
                requestBuilder.get().url(urlStr);
                return chain.proceed(requestBuilder.build());
            }
            FormBody.Builder bodyBuilder = new okhttp3.FormBody.Builder();
            RequestBody body = request.body();
            // Only a FormBody is copied and extended. Any other body leaves bodyBuilder empty, so
            // the request goes out with an empty form.
            if(body instanceof FormBody){
                FormBody fbody = (FormBody)body;
                for(int i=0; i<fbody.size(); i++){
                    bodyBuilder.add(fbody.name(i), fbody.value(i));
                }
                if(PepApp.isLogin()){
                    bodyBuilder.add("access_token", PepApp.getAccessTokenModel().dataMap.access_token.access_token);
                }
                // One id feeds both appId and sign, so both must come from the same
                // generateRequestId call.
                String requestId = generateRequestId();
                bodyBuilder.add("clientId", PepApp.getAppKey());
                bodyBuilder.add("appId", requestId);
                bodyBuilder.add("sign", signParams(requestId));
            }
            // The url is kept as it is, so unlike GET the auth fields travel only in the body.
            Request signedRequest = request.newBuilder()
                    .url(url)
                    .post(bodyBuilder.build())
                    .build();
            return chain.proceed(signedRequest);
        }
        return chain.proceed(chain.request());
    }

    /**
     * A query string already present ("?") decides whether the fields are joined with "&" or start a query with
     * "?". Example when not logged in: "/x.json" becomes "/x.json?clientId=K&appId=ID&sign=S".
     */
    public static String appendAuth(String inputUrl) {
        String url = "";
        if(inputUrl.contains("?")){
            url = inputUrl;
            if(PepApp.isLogin()){
                // The access token endpoint itself never gets an access_token parameter.
                if(!inputUrl.contains("/jxw-sdk-web/saas/auth/accessToken.json")){
                    url = inputUrl + "&access_token=" + PepApp.getAccessTokenModel().dataMap.access_token.access_token;
                }
            }
            String requestId = generateRequestId();
            String clientId = PepApp.getAppKey();
            String sign = signParams(requestId);
            url = url + "&clientId=" + clientId + "&appId=" + requestId + "&sign=" + sign;
        }
        else{
            // Example when logged in: "/x.json" becomes
            // "/x.json?access_token=T&clientId=K&appId=ID&sign=S".
            if(PepApp.isLogin() && !inputUrl.contains("/jxw-sdk-web/saas/auth/accessToken.json")){
                url = inputUrl + "?access_token=" + PepApp.getAccessTokenModel().dataMap.access_token.access_token;
                String requestId = generateRequestId();
                String clientId = PepApp.getAppKey();
                String sign = signParams(requestId);
                url = url + "&clientId=" + clientId + "&appId=" + requestId + "&sign=" + sign;
            }
            else{
                String requestId = generateRequestId();
                String clientId = PepApp.getAppKey();
                String sign = signParams(requestId);
                url = inputUrl + "?clientId=" + clientId + "&appId=" + requestId + "&sign=" + sign;
            }
        }
        return url;
    }

    /**
     * Formats the given id into a fixed template and hashes the result with MD5Util.md5. If that
     * throws, the sign is "" and the request is still sent with it.
     */
    public static String signParams(String appId) {
        String sign = "";
        try {
            String str = String.format("appId=%s&secretKey=YOUR_SECRET_KEY", appId);
            sign = MD5Util.md5(str);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return sign;
    }

    /**
     * Builds "a", then the 32 hex digits of a random UUID, then the current time in milliseconds
     * plus the offset stored under timeStamp in the default MMKV store.
     */
    public static String generateRequestId() {
        String id = "";
        try {
            String val = UUID.randomUUID().toString().replace("-", "");
            //时间偏移
            long timeStamp = MMKV.defaultMMKV().getLong("timeStamp", 0);
            // With an offset of 0 this is just currentTimeMillis; a stored offset of 500 moves it
            // 500 ms ahead.
            String now = String.valueOf(System.currentTimeMillis() + timeStamp);
            id = "a" + val + now;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // If anything above throws, the id is "", so appId is sent empty and the sign covers an
        // empty id.
        return id;
    }
}
