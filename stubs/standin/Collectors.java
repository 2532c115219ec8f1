/*
 * Stand-in back end, part one: the analytics collector (token and upload) and the log collector
 * that XLog pushes to. Tokens are issued per app key and checked on upload.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Collectors {

    /** The analytics answer code that means accepted. */
    public static final String ACCEPTED = "500110";
    public static final String TOKEN_PATH = "/data_collect/collect/service/token.json";
    public static final String UPLOAD_PATH = "/data_collect/collect/service/upload.json";
    public static final String XLOG_PATH = "/common/logs";

    public static void register(StubServer server) {
        Map<String, String> tokens = new ConcurrentHashMap<>();

        server.handle(TOKEN_PATH, exchange -> {
            String key = StubServer.params(exchange).getOrDefault("key", "");
            if (key.isEmpty()) {
                StubServer.sendJson(exchange, reply("500111", "missing key", null));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, key);
            JSONObject result = new JSONObject();
            result.put("access_token", token);
            result.put("active_time", System.currentTimeMillis() + 60 * 60 * 1000L);
            result.put("uploadInterval", 1);
            result.put("acks", 1);
            result.put("batchCount", 300);
            result.put("url", server.baseUrl() + UPLOAD_PATH);
            StubServer.sendJson(exchange, reply(ACCEPTED, "ok", result));
        });

        server.handle(UPLOAD_PATH, exchange -> {
            Map<String, String> form = StubServer.params(exchange);
            String key = form.getOrDefault("key", "");
            if (key.isEmpty() || !key.equals(tokens.get(form.getOrDefault("token", "")))) {
                StubServer.sendJson(exchange, reply("500112", "invalid token", null));
                return;
            }
            // Records are joined by the four characters \r\n.
            for (String line : form.getOrDefault("data", "").split("\\\\r\\\\n")) {
                if (!line.isEmpty()) server.record("analytics", line);
            }
            StubServer.sendJson(exchange, reply(ACCEPTED, "ok", null));
        });

        server.handle(XLOG_PATH, exchange -> {
            JSONArray records = JSON.parseArray(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            for (Object record : records) server.record("xlog", JSON.toJSONString(record));
            StubServer.sendJson(exchange, reply("0", "ok", null));
        });
    }

    private static JSONObject reply(String code, String msg, JSONObject result) {
        JSONObject json = new JSONObject();
        json.put("errcode", code);
        json.put("errmsg", msg);
        json.put("result", result == null ? new JSONObject() : result);
        return json;
    }
}
