/*
 * Fetches the static cascade lists once and keeps them in a static field for the life of the
 * process. Every call goes through the shared fixed pool. A model that is already kept is posted
 * straight to the listener on the main thread. Otherwise the service is called synchronously, and
 * only a reply with code 110 and non-null static_metadata is kept and posted.
 */
package com.dorlavio.core.foxitpep.config;

import android.os.Handler;
import android.os.Looper;

import app.pdf.support.PepApiService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorlavio.core.foxitpep.model.StaticCascadeModel;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libcommon.ThreadTool;
import com.dorlavio.core.libnet.PEPHttpManager;

/**
 * The static cascade lists (constant/static_cascade.json), fetched once and kept: the answer
 * comes on the main thread; a failed fetch answers nothing and is tried again on the next call.
 */
public class StaticCascadeConfig {

    public interface OnStaticCascadeListener {
        void onData(StaticCascadeModel staticCascadeModel);
    }

    /**
     * volatile, so a model written on one pool thread is seen by the others. Two early calls may
     * both fetch, and the later write wins.
     */
    private static volatile StaticCascadeModel model;

    public static void getStaticMetadataBean(final OnStaticCascadeListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadTool.executorServiceFixed.execute(new Runnable() {
            @Override
            public void run() {
                StaticCascadeModel data = model;
                if (data == null) {
                    try {
                        JsonObject json = PEPHttpManager.getInstance().getService(PepApiService.class)
                                .getStaticCascade().execute().body();
                        data = json == null ? null : new Gson().fromJson(json, StaticCascadeModel.class);
                    } catch (Exception e) {
                        PEPLog.e(StaticCascadeConfig.class, "static cascade: " + e);
                    }
                    // A thrown error, a refused code or missing metadata all return without
                    // posting. The listener is then never called, and model stays null so the next
                    // call tries again.
                    if (data == null || data._APP_RESULT_OPT_CODE != 110 || data.static_metadata == null) {
                        return;
                    }
                    model = data;
                }
                final StaticCascadeModel answer = data;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onData(answer);
                    }
                });
            }
        });
    }
}
