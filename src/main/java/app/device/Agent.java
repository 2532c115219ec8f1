/*
 * Static entry point for event reporting. init stores the context, can turn on page tracking, and
 * writes the start time, app key and a group id to preferences. It then posts the upload task once
 * to the worker handler. The static initializer starts that handler thread when the class is first
 * used, so workerHandler is ready for init and for the event methods. onEvent and postEvent wrap
 * an event in a ReportTask that runs on the worker thread. onEvent also sends message 2, whose
 * handler restarts the upload timer with no delay. Both methods drop events until initialized is
 * true.
 */
package app.device;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.report.ReportTask;
import pep.bigdata.upload.TokenManager;
import pep.bigdata.upload.UploadThread;

import com.rjsz.frame.hook.InteractionConfig;
import com.rjsz.frame.hook.InteractionHook;

import java.util.Timer;

public class Agent {

    /**
     * Set by init only after the app key check and the start-time write. onEvent and postEvent
     * return at once while it is false.
     */
    public static boolean initialized = false;

    public static String lineSeparator = "\\r\\n";

    /**
     * Set by init and returned by getContext. scheduleUpload and ReportTask read it.
     */
    public static Context appContext = null;

    //更新间隔
    public static long uploadInterval = 0L;

    //定时器管理
    public static Timer uploadTimer;
    //上传线程
    public static UploadThread uploadTask;

    /**
     * Started in the static initializer. ensureWorker replaces it only if it is null.
     */
    public static HandlerThread workerThread;
    //处理器（与工作线程通信）
    public static Handler workerHandler;

    /**
     * Description:初始化统计
     *
     * @param context       应用上下文
     * @param appKey        自定义应用的唯一标识，为空时不初始化
     * @param appChannel    应用上传包的渠道信息
     * @param appVersion    自定义程序app包的版本信息
     * @param bIsDebug      true表示开启页面交互监控
     */
    public static void init(Application context, final String appKey, final String appChannel, final String appVersion, final boolean bIsDebug) {
        // This is set first, outside the main try, so DeviceIds has a context even when init later
        // returns early for an empty key.
        DeviceIds.appContext=context;
        // The service lookups have their own try, so a failure here does not stop the rest of
        // init. The location manager and Bluetooth adapter stay local and are not kept.
        try {
            // TelephonyManager required
            DeviceIds.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Bluetooth required
            BluetoothAdapter bluetoothAdapter;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        catch (Exception e) {
            e.toString();
        }

        try {

            appContext = context;
            // An empty key ends init here, so initialized stays false and every event is ignored.
            // A null key throws here, and the outer catch swallows it with the same result.
            if(appKey.length()==0){return;}

            // 如果是开发模式 则开启监控
           // Debug mode turns on page interaction tracking. PageTracker is created once, using
           // double-checked locking.
           if (bIsDebug) {
               //获取到配置
               InteractionConfig config = InteractionHook.getConfig();
               config.installFocusHandler = true;
               config.handleFocusEnable = true;
               InteractionConfig.isDevMode = true;
               InteractionConfig.isHandleAccess = true;
               if (PageTracker.instance == null) {
                   synchronized (PageTracker.class) {
                       if (PageTracker.instance == null) {
                           PageTracker.instance = new PageTracker();
                       }
                   }
               }
               // 跳转信息注册
               PageTracker.instance.register(context, config);
           }
            // update APP channel info
            if (!TextUtils.isEmpty(appChannel)) {
                // Only a non-empty channel replaces the value held by AppConfig.
                AppConfig.getInstance(appContext).channel = appChannel;
            }

            if (!TextUtils.isEmpty(null)) {
                TokenManager.getInstance().token = null;
            }
            // 初始化系统启动时间
            SharedPreferences.Editor editor = appContext.getSharedPreferences("CobubRazor_SharedPref",
                    Context.MODE_PRIVATE).edit();
            // The init time is stored under system_start_time in the same preferences file that
            // PrefsStore opens.
            editor.putLong("system_start_time", System.currentTimeMillis());
            editor.commit();

            // This is set before the key and group id are written, so events are accepted even if
            // those writes throw.
            initialized = true;

            PrefsStore keyStore = AppConfig.getInstance(appContext).prefsStore;
            keyStore.editor.putString("pre_info_key", appKey);
            keyStore.editor.commit();
            AppConfig appConfig = AppConfig.getInstance(appContext);
            // The group id is the init time in milliseconds as text. Every DeviceInfo built
            // afterwards reads it from pre_info_group, so records share it until the next init.
            String groupId = "" + System.currentTimeMillis();
            PrefsStore groupStore = appConfig.prefsStore;
            groupStore.editor.putString("pre_info_group", groupId);
            groupStore.editor.commit();

            // The upload task is created and posted to the worker thread only when none exists, so
            // a repeated init reuses the first task.
            if (uploadTask == null) {
                uploadTask = new UploadThread( appContext, workerHandler);
                try {
                    uploadTask = new UploadThread( appContext, workerHandler);
                    workerHandler.post(uploadTask);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 记录事件并立即触发上传
     *
     * @param eventId    事件ID
     * @param eventValue 事件值
     */
    public static void onEvent(String eventId, String eventValue) {
        try {
            if (!initialized) return;
            // The empty strings leave the session, page, channel, extra data and activity label
            // empty in the stored record.
            ReportTask mReportTask = new ReportTask(eventId, eventValue, "", "", "", "", "");
            try {
                ensureWorker();
                workerHandler.post(mReportTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The handler queue runs the report task before message 2. The event is therefore
            // stored before scheduleUpload(true) restarts the timer, whose first tick posts the
            // upload task behind it.
            workerHandler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before init has run.
     */
    public static Context getContext(){
        if(appContext!=null)
            return appContext;
        else
            return null;
    }

    // 定时上传，uploading 为 true 时立即上传
    public static void scheduleUpload(boolean uploading) {
        try {
            // The interval is read in milliseconds and defaults to 5 * 60 * 1000 = 300000, so one
            // upload every five minutes.
            uploadInterval = AppConfig.getInstance(appContext).prefsStore.prefs.getLong("sp_uploadInterval", 5 * 60 * 1000);
            // Any stored value up to 1000 ms, including zero or a negative value, becomes 1000.
            // Timer.schedule rejects a period that is not positive.
            if (uploadInterval <= 1000) { //基础设置为1秒
                uploadInterval = 1000;
            }
            // The old timer is cancelled before a new one is made, so only one periodic upload
            // keeps running.
            if (uploadTimer != null) {
                uploadTimer.cancel();
            }
            uploadTimer = new Timer();
            if (uploadTask == null) {
                uploadTask = new UploadThread(appContext, workerHandler);
            }

            uploadTask.uploading = uploading;
            // With uploading true the first tick is immediate, then one tick every interval (every
            // 300000 ms by default). With false the first tick waits a full interval.
            uploadTimer.schedule(new UploadTimerTask(), uploading ? 0L : uploadInterval, uploadInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the id under pre_info_userid. DeviceInfo.init reads it into userId for every record
     * built later.
     */
    public static void setUserId(String userId) {
        try {
            PrefsStore prefsStore = AppConfig.getInstance(appContext).prefsStore;
            prefsStore.editor.putString("pre_info_userid", userId);
            prefsStore.editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 创建异步线程 并处理上传消息
    static {
        // Runs once when the class is first used, before init, so posts and messages from init and
        // the event methods always have a live looper.
        workerThread = new HandlerThread("UmsAgent");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // Both cases go through scheduleUpload and differ only in the immediate start. Any
                // other message value is ignored.
                switch (msg.what) {
                    case 1:
                        scheduleUpload(false);
                        break;
                    case 2:
                        scheduleUpload(true);
                        break;
                }
            }

        };
    }

    // 记录事件，不触发上传
    public static void postEvent(String eventId, String eventValue) {
        // Works like onEvent but sends no message, so the stored event waits for the next timer
        // tick.
        try {
            if (!initialized) return;
           ReportTask mReportTask = new ReportTask(eventId, eventValue, "", "", "", "", "");
            try {
                ensureWorker();
                workerHandler.post(mReportTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 确保异步线程正确运行
    public static void ensureWorker() {
        // The second null check under the class lock keeps two threads from each starting a new
        // handler thread.
        if (workerThread == null) {
            synchronized (Agent.class) {
                if (workerThread == null) {
                    workerThread = new HandlerThread("UmsAgent");
                    workerThread.start();
                }
            }
        }
        if (workerHandler == null) {
            // Unlike the handler built in the static initializer, this one only runs posted
            // runnables. It does not act on messages 1 and 2.
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

}
