/*
 * Parses the JSON token reply into an error code and an UploadConfig holding the access token,
 * active time and upload settings. A null or empty string gives an object whose fields stay null.
 */
package pep.bigdata.upload;

import org.json.JSONObject;

public class TokenResult {
    public String errorCode;
    public UploadConfig uploadConfig;
    /**
     * errcode, errmsg, result, access_token and active_time are required and throw JSONException
     * when missing. The other settings use opt reads, so a missing number becomes 0 and a missing
     * url becomes "".
     */
    public TokenResult(String data) throws Exception {
        if(data != null && !data.equalsIgnoreCase("")){
            JSONObject object = new JSONObject(data);
            errorCode = object.getString("errcode");
            String errmsg = object.getString("errmsg");
            JSONObject result = object.getJSONObject("result");
            if(result != null){
                uploadConfig = new UploadConfig();
                UploadConfig.setAccessToken(uploadConfig, result.getString("access_token"));
                UploadConfig.setActiveTime(uploadConfig, result.getLong("active_time"));
                UploadConfig.setUploadInterval(uploadConfig, result.optLong("uploadInterval"));
                UploadConfig.setAcks(uploadConfig, result.optInt("acks"));
                UploadConfig.setBatchSize(uploadConfig, result.optInt("batchSize"));
                UploadConfig.setBatchCount(uploadConfig, result.optInt("batchCount"));
                UploadConfig.setUrl(uploadConfig, result.optString("url"));
            }
        }
    }

    /**
     * Plain holder; each static setter stores its value on the given config and returns that same
     * value. TokenManager compares activeTime with System.currentTimeMillis and reads
     * uploadInterval as seconds.
     */
    public static class UploadConfig {
        public String accessToken;
        public long activeTime;
        public long   uploadInterval;
        public int    acks;
        public int  batchSize;
        public int    batchCount;
        public String url;

        public static String setAccessToken(UploadConfig config, String val) {
            config.accessToken = val;
            return val;
        }

        public static long setActiveTime(UploadConfig config, long val) {
            config.activeTime = val;
            return val;
        }

        public static long setUploadInterval(UploadConfig config, long val) {
            config.uploadInterval = val;
            return val;
        }

        public static int setAcks(UploadConfig config, int val) {
            config.acks = val;
            return val;
        }

        public static int  setBatchSize(UploadConfig config, int val) {
            config.batchSize = val;
            return val;
        }

        public static int setBatchCount(UploadConfig config, int val) {
            config.batchCount = val;
            return val;
        }

        public static String setUrl(UploadConfig config, String val) {
            config.url = val;
            return val;
        }
    }
}
