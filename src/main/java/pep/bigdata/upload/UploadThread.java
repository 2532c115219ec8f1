/*
 * Performs one upload pass over queued log rows. On its first run it force-fetches a token and
 * signals the handler. It then reads a batch from LogStore, gets a token (the cached one while it
 * is still active) and posts key, token and data to the configured upload url. It deletes the
 * batch when the reply accepts it or when acknowledgements are turned off.
 */
package pep.bigdata.upload;

import app.device.AppConfig;
import pep.bigdata.db.LogStore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadThread extends Thread {

    public  boolean        ready              = true;
    public  Context        context            = null;
    public  boolean        tokenFetched       = false;
    public  Handler        handler            = null;
    public  boolean        uploading          = false;
    public  TokenResult    tokenInfo          = null;
    public  AppConfig configStore    = null;

    /**
     * If AppConfig cannot be obtained, ready is cleared and run returns at once.
     */
    public UploadThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        try {
            configStore = AppConfig.getInstance(context);
        }catch(Exception exc) {
            exc.printStackTrace();
            ready = false;
        }
    }
    @Override
    public void run() {
        String param = "";

        if(ready == false) return;
        try {
            // tokenFetched belongs to each thread object, so every new UploadThread forces one
            // remote token fetch before its first batch.
            if(tokenFetched == false) {
                TokenManager.getInstance().fetchToken(context, true);
                tokenFetched = true;
                Message msg = new Message();
                // Two messages go to the handler: one with what = 1, then a blank Message whose
                // what is 0.
                handler.sendEmptyMessage(1);
                handler.sendMessage(msg);
            }
            String data = LogStore.getInstance(context).readBatch();
            uploading = false;
            // An empty queue or a read failure ends the pass before any token or network work.
            if(data.equalsIgnoreCase("")) return;

            tokenInfo = TokenManager.getInstance().fetchToken(context, false);
            try {
                // If tokenInfo is null the encoding throws, the catch logs it, and param stays
                // empty.
                param = "key=" + URLEncoder.encode(configStore.getKey(), "UTF-8") +
                        "&token=" + URLEncoder.encode(tokenInfo.uploadConfig.accessToken, "UTF-8") +
                        "&data=" + URLEncoder.encode(data, "UTF-8");
            }catch(Exception exc) {
                exc.printStackTrace();
            }

            //upload device info
            boolean checkAck = false;
            // Posts to sp_url, falling back to AppConfig.defaultUploadUrl, with the same 8000 ms
            // floor on sp_timeout as the token request.
            data = HttpPoster.instance.post(configStore.prefsStore.prefs.getString("sp_url", AppConfig.defaultUploadUrl),
                                            param,
                                            configStore.prefsStore.prefs.getInt("sp_timeout", 15000) < 8000 ? 8000: configStore.prefsStore.prefs.getInt("sp_timeout", 15000));
            try {
                JSONObject object = new JSONObject(data);
                String errCode    = object.getString("errcode");
                String errMsg     = object.getString("errmsg");
                // The batch is removed on errcode 500110, or always when sp_acks is 0; any other
                // code keeps the rows for the next pass. A non-200 reply arrives as "", which
                // throws JSONException.
                if(errCode.equalsIgnoreCase("500110") || configStore.prefsStore.prefs.getInt("sp_acks", 1) == 0) {
                    checkAck = true;
                    LogStore.getInstance(context).deleteBatch();
                }
            }catch(JSONException exc) {
                exc.printStackTrace();
                // A reply that is not JSON accepts nothing: the batch stays unless sp_acks is 0.
                if(configStore.prefsStore.prefs.getInt("sp_acks", 1) == 0) {
                    LogStore.getInstance(context).deleteBatch();
                }
            }
        }catch(Exception exc) {
            exc.printStackTrace();
        }
    }
}
