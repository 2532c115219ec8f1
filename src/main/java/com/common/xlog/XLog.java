/*
 * Singleton that queues log records in a DataReporter kept under the app cache directory and posts
 * them in batches over HTTP. init builds the reporter with ReportImp as its uploader, startReport
 * configures and starts it, addParam completes an XLogParam and pushes its JSON bytes, and
 * stopReport releases the reporter. Errors and sent batches reach the app only through the
 * optional XLogCallback.
 */
package com.common.xlog;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.iget.datareporter.DataReporter;
import com.iget.datareporter.IReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 数据上报工具类
 */
public class XLog {

    /**
     * volatile so the double-checked locking in getInstance does not publish a partly built
     * instance.
     */
    private volatile static XLog mInstance;

    private Context mApplication;

    private String mAppKey;
    private boolean mIsDebug;

    private String mPushDomain;

    /**
     * Null until init succeeds and again after stopReport; the public methods test it through
     * checkInit, and the upload callbacks null-check a local copy.
     */
    private DataReporter mDataReporter;

    private XLogCallback mCallback;

    public static XLog getInstance() {
        if (mInstance == null) {
            synchronized (XLog.class) {
                // The second check stops two threads that both saw null from each creating an
                // instance.
                if (mInstance == null) {
                    mInstance = new XLog();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before addParam, which reads the package name from mApplication. If creating the
     * reporter throws, only the callback hears of it and mDataReporter keeps its previous value.
     */
    public void init(Application application, String appKey, boolean isDebug) {
        mApplication = application;
        if (Judge.isEmpty(mApplication)) {
            throw new NullPointerException("app is null!");
        }
        mAppKey = appKey;
        mIsDebug = isDebug;
        ReportImp reportImp = new ReportImp();
        try {
            // Each call uses a new random id. The cache path is appKey inside the app cache
            // directory.
            mDataReporter = DataReporter.makeDataReporter(UUID.randomUUID().toString(),
                    mApplication.getCacheDir().getPath() + File.separator + appKey, appKey, reportImp);
        } catch (Exception e) {
            callbackError(e.getMessage());
        }
    }

    /**
     * When there is no reporter it also sends an error to the callback, so callers only need to
     * return or skip.
     */
    private boolean checkInit() {
        if (mDataReporter == null) {
            callbackError("Please call method startReport first!");
            return false;
        }
        return true;
    }


    public String getPushDomain() {
        // An empty stored domain falls back to the constant and keeps it; after
        // setPushDomain(null) the next call returns the constant.
        if (Judge.isEmpty(mPushDomain)) {
            mPushDomain = XLogConstants.XLOG_PUSH_DOMAIN;
        }
        return mPushDomain;
    }

    public void setPushDomain(String pushDomain) {
        mPushDomain = pushDomain;
    }

    public void setCallback(XLogCallback callback) {
        mCallback = callback;
    }

    public void cleanData() {
    }

    /**
     * 开始上报 建议在Application 中调用
     *
     * @param pushTime  推送时间间隔
     * @param pushCount 推送的数据条数
     */
    public void startReport(int pushTime, int pushCount) {
        // Requires a successful init (again after stopReport): without a reporter only the error
        // callback hears of it. All settings are applied before start() so they are in force from
        // the first cycle.
        if (!checkInit())
            return;
        mDataReporter.setReportCount(pushCount);
        mDataReporter.setExpiredTime(0);
        mDataReporter.setReportingInterval(pushTime);
        // pushCount and pushTime pass through unchanged; the file size is 20 * 1024 = 20480 and
        // the retry interval 5, in the reporter's own units.
        mDataReporter.setFileMaxSize(20 * 1024);
        mDataReporter.setRetryInterval(5);
        mDataReporter.start();
    }

    /**
     * Changes the caller's record in place: null becomes a fresh default, the app key is always
     * overwritten, and an empty category becomes DEBUG or RELEASE by the init flag.
     */
    public void addParam(XLogParam xLogParam) {
        if (Judge.isEmpty(xLogParam)) {
            xLogParam = XLogParam.getDefaultParam();
        }
        if (Judge.isEmpty(mAppKey)) {
            // An empty init key is replaced by the package name and kept for later calls.
            mAppKey = mApplication.getPackageName();
        }
        xLogParam.setAppKey(mAppKey);
        if (Judge.isEmpty(xLogParam.getCategory())) {
            xLogParam.setCategory(mIsDebug ? "DEBUG" : "RELEASE");
        }
        // A non-empty msgMap replaces msg with its JSON text.
        if (Judge.isNotEmpty(xLogParam.getMsgMap())) {
            xLogParam.setMsg(JSON.toJSONString(xLogParam.getMsgMap()));
        }
        String data = JSON.toJSONString(xLogParam).replaceAll("\\\"", "\"");
        // Without a reporter the record is dropped after the error callback, not queued.
        if (checkInit())
            mDataReporter.push(data.getBytes());
    }

    /**
     * 和startReport对应 建议在Application中调用
     */
    public void stopReport() {
        if (checkInit()) {
            DataReporter.releaseDataReporter(mDataReporter);
            // The released reporter is not used again; init makes a new one.
            mDataReporter = null;
        }
    }

    /**
     * Inner class so uploads use the outer instance's push domain, callback and current reporter.
     */
    public class ReportImp implements IReport {

        @Override
        public void upload(long key, byte[][] data) {
            MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
            // Records are decoded with the platform charset and List.toString joins them as [a,
            // b], so records {"x":1} and {"y":2} become the JSON array body [{"x":1}, {"y":2}].
            List<String> result = new ArrayList<String>();
            for (int i = 0; i < data.length; i++) {
                result.add(new String(data[i]));
            }
            Request request = new Request.Builder()
                    .url(getPushDomain())
                    .post(RequestBody.create(mediaType, result.toString()))
                    .build();
            OkHttpClient client = new OkHttpClient();
            // enqueue returns at once; these callbacks run later on OkHttp threads, so they copy
            // mDataReporter before checking it, since stopReport may null the field in between.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //Update failed
                    callbackError(e.getMessage());
                    // Hands the key back to the reporter so the batch can be retried. After
                    // stopReport there is no reporter and nothing to retry.
                    DataReporter reporter = mDataReporter;
                    if (reporter != null)
                        reporter.uploadFailed(key);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        response.close();
                        callbackData(result.toString());
                        // Only a successful response confirms the key, to a reporter not yet
                        // released.
                        DataReporter reporter = mDataReporter;
                        if (reporter != null)
                            reporter.uploadSucess(key);
                    } else {
                        // A non-2xx response only reports status code, body and batch to the
                        // callback; the key is not passed back to the reporter here.
                        callbackError(response.code() + response.body().string() + "\ndata:" + result);
                    }
                }
            });
        }
    }

    private void callbackError(String data) {
        if (mCallback != null)
            mCallback.error(data);
    }

    private void callbackData(String data) {
        if (mCallback != null)
            mCallback.data(data);
    }

}
