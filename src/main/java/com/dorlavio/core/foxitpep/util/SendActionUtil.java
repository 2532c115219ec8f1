/*
 * Reports user activity to the server through PepApiService. sendAction posts one action record
 * asynchronously and ignores the reply. sendOnlineTime and sendReadingTime post timing data
 * synchronously, and only when isNeedSendTime allows it. Every request carries the current user id
 * from PepApp.
 */
package com.dorlavio.core.foxitpep.util;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendActionUtil {
    /**
     * When set to true, time reporting runs for every app key, not only the one compared in
     * isNeedSendTime.
     */
    public static boolean setUpdate = false;

    public static boolean isNeedSendTime() {
        // The literal is compared with the current app key; putting the constant first means a
        // null key simply fails the check.
        if ("110000006".equals(PepApp.getAppKey()) || setUpdate) {
            return true;
        }
        return false;
    }

    public static void sendAction(String action_title, String action_type, String passive_obj, String passive_type) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("action_title", action_title);
            map.put("action_type", action_type);
            map.put("active_user", PepApp.getCurrentUserId());
            map.put("client_id", PepApp.getAppKey());
            map.put("passive_obj", passive_obj);
            map.put("passive_type", passive_type);

            Call<ResponseBody> cd = PEPHttpManager.getInstance().getService(PepApiService.class).addActiveDetail(map);
            // Both callbacks are empty and the outer catch swallows errors, so the caller never
            // learns whether the report succeeded.
            cd.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } catch (Exception e) {

        }

    }

    public static void sendOnlineTime(String time) {
        if (isNeedSendTime() == false) return;

        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("time", time);
            map.put("userId", PepApp.getCurrentUserId());

            // execute blocks until the server replies, so these methods must run off the main
            // thread. On Android a call there throws NetworkOnMainThreadException, which this
            // catch only prints.
            PEPHttpManager.getInstance().getService(PepApiService.class).addOnlineTime(map).execute();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void sendReadingTime(String bookid, String readingTime) {
        if (isNeedSendTime() == false) return;

        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("tbId", bookid);
            map.put("time", readingTime);
            map.put("userId", PepApp.getCurrentUserId());

            PEPHttpManager.getInstance().getService(PepApiService.class).addReadingTime(map).execute();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
