/*
 * OkHttp interceptor that lets a request choose its host through a urlname header. When the header
 * is present it is stripped, and the scheme, host and port are swapped for the base url when the
 * name is pep and the request is https. After the call the body is peeked for a statusCode that
 * reports an expired token to PepApp. Requests without the header pass through unchanged.
 */
package pep.net.interceptor;

import com.dorlavio.core.foxitpep.PepApp;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public class HostRedirectInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        Request.Builder builder = request.newBuilder();
        String hostName = "";
        List<String> headerValues = request.headers("urlname");
        if (headerValues != null && headerValues.size() > 0) {
            //移除
            builder.removeHeader("urlname");
            // Only the first urlname value counts.
            hostName = headerValues.get(0);
            //优先判断hostName是否匹配
            HttpUrl newUrl = httpUrl;
            // For any other name, or for a plain http url, newUrl stays the original, so the
            // rebuilt url is identical and only the header is removed.
            if("pep".equals(hostName) && httpUrl.isHttps()){
                newUrl = HttpUrl.parse(PepApp.getBaseUrl());
            }
            //重建新的HttpUrl，并替换原请求对应属性
            HttpUrl redirectedUrl = httpUrl.newBuilder()
                    //更换请求协议
                    .scheme(newUrl.scheme())
                    //更换主机名
                    .host(newUrl.host())
                    //更换端口
                    .port(newUrl.port())
                    .build();
            builder.url(redirectedUrl);
            Response response =  chain.proceed(builder.build());
            try {
                ResponseBody responseBody = response.body();
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                // Reading a clone leaves the buffered bytes in place, so the caller can still read
                // the full body.
                Buffer clone = buffer.clone();
                Charset UTF8 = Charset.forName("UTF-8");
                String result = clone.readString(UTF8);
                JSONObject json = new JSONObject(result);
                // A non-string statusCode, a body that is not JSON or a missing body all throw and
                // are ignored; the response is returned either way.
                String statusCode = (String) json.get("statusCode");
                if("501095".equals(statusCode) || "501096".equals(statusCode)){
                    PepApp.tokenExpired();
                }
            }catch (Exception ex){
            }
            return response;
        }
        return chain.proceed(request);
    }
}
