/*
 * Obtains the upload access token and the upload settings that come with it. fetchToken first
 * reuses the token reply cached in preferences while its active time lies ahead, unless a remote
 * fetch is forced. Otherwise it posts the app key, parses the reply with TokenResult and writes
 * any interval, acks, batch and url settings it carries into preferences. It then caches the raw
 * reply when that reply qualifies.
 */
package pep.bigdata.upload;

import app.device.AppConfig;
import app.device.PrefsStore;

import android.content.Context;

import java.net.URLEncoder;

public class TokenManager {

    public static TokenManager instance = null;
    public String tokenUrl = "https://collect.example/data_collect/collect/service/token.json";
    public String token;

    public TokenManager() { }

    public synchronized static TokenManager getInstance() {
        if(instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    /**
     * Returns null when the reply cannot be parsed, which includes an empty reply, since its
     * TokenResult has no uploadConfig.
     */
    public TokenResult fetchToken(Context context, boolean mustRemoteFetch) {
        AppConfig config = AppConfig.getInstance(context);
        String keystr = "";
        String data = "";
        TokenResult result = null;
        String storedToken = config.prefsStore.prefs.getString("pre_info_token", "");
        // A cached reply that fails to parse is only logged, and the remote fetch below replaces
        // it.
        if(storedToken != null && !storedToken.equalsIgnoreCase("")){
            try {
                result = new TokenResult(storedToken);
                // Example: a cached active_time one hour ahead with mustRemoteFetch false returns
                // at once, while true always falls through to the network.
                if(result.uploadConfig.activeTime > System.currentTimeMillis() && (mustRemoteFetch != true)) {
                    return result;
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }
        }
        try {
            // If encoding fails, keystr stays empty and the post is sent without a key field.
            keystr = "key=" + URLEncoder.encode(config.getKey(), "UTF-8");
        }catch(Exception exc) {
            exc.printStackTrace();
        }

        //get token
        data = HttpPoster.instance.post(tokenUrl, keystr, AppConfig.getInstance(context).prefsStore.prefs.getInt("sp_timeout", 15000) < 8000 ? 8000: AppConfig.getInstance(context).prefsStore.prefs.getInt("sp_timeout", 15000));

        // The post above waits sp_timeout milliseconds, default 15000, but never less than 8000,
        // so a stored 5000 becomes 8000. Any exception while applying the reply here, such as a
        // missing field, leaves result null.
        try {
            result = new TokenResult(data);
            AppConfig intervalConfig = AppConfig.getInstance(context);
            // The reply gives the interval in seconds, so 60 becomes 60000 ms. A value of 0, which
            // is what a missing field gives, keeps the current setting.
            long uploadInterval = result.uploadConfig.uploadInterval * 1000;
            if(uploadInterval > 0 && uploadInterval != AppConfig.uploadInterval) {
                AppConfig.uploadInterval = uploadInterval;
                PrefsStore store = intervalConfig.prefsStore;
                store.editor.putLong("sp_uploadInterval", uploadInterval);
                store.editor.commit();
            }
            AppConfig acksConfig = AppConfig.getInstance(context);
            //acks 不为 1 时，本地记为 1
            if(result.uploadConfig.acks != 1) {
                PrefsStore store = acksConfig.prefsStore;
                store.editor.putInt("sp_acks", 1);
                store.editor.commit();
            }
            AppConfig batchConfig = AppConfig.getInstance(context);
            int batchCount = result.uploadConfig.batchCount;
            // Only a positive count that differs from the current one is written; sp_batchCount is
            // the value LogStore.readBatch reads for its limit.
            if(batchCount > 0 && batchCount != AppConfig.batchCount) {
                AppConfig.batchCount = batchCount;
                PrefsStore store = batchConfig.prefsStore;
                store.editor.putInt("sp_batchCount", batchCount);
                store.editor.commit();
            }
            AppConfig urlConfig = AppConfig.getInstance(context);
            String url = result.uploadConfig.url;
            // An absent url parses as "", so the stored sp_url is kept.
            if(url != null && url.length() != 0) {
                PrefsStore store = urlConfig.prefsStore;
                store.editor.putString("sp_url", url);
                store.editor.commit();
            }
        }catch (Exception exc){
            exc.printStackTrace();
            result = null;
        }

        // A reply is cached, as raw text, only when its errcode is 500110 and its active time is
        // still ahead; the early return above reads that cache.
        if((result != null) && result.errorCode.equalsIgnoreCase("500110") && result.uploadConfig.activeTime > System.currentTimeMillis()) {
            PrefsStore store = config.prefsStore;
            store.editor.putString("pre_info_token", data);
            store.editor.commit();
        }

        return result;
    }
}
