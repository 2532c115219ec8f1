/*
 * Keeps two maps keyed by periodical id: the progress entry, whose presence marks a download as in
 * flight, and the listeners, keyed by caller-chosen strings. downLoadPeriodical creates the entry
 * on the calling thread, then runs the detail and download callables on ThreadTool's executors and
 * removes the entry on any failure it sees. The main-looper handler copies each progress message
 * into the listeners and into the entry.
 */
package com.dorlavio.core.foxitpep.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.manager.downloadcallable.PeriodicalDetailCallable;
import com.dorlavio.core.foxitpep.manager.downloadcallable.PeriodicalDownloadCallable;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;
import com.dorlavio.core.foxitpep.model.MessageData;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.NetworkUtils;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libcommon.ThreadTool;

import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * Singleton that tracks in-flight periodical downloads by id, as BookDownLoadManager does for
 * books: PeriodicalDetailCallable stores the issue and its chapters, then PeriodicalDownloadCallable
 * queues its PDF and resource zip. Progress messages (300 loading, 301 complete, 302 error, and the
 * unzip steps 401/402) arrive on the handler and reach the listeners registered per id.
 */
public class PeriodicalDownLoadManager {

    /**
     * id -> (caller key -> listener).
     */
    public HashMap<String, HashMap<String, OnDownloadListener>> onDownloadListenerHashMap = new HashMap<>();
    /**
     * An entry exists from the start of downLoadPeriodical until removeBookDownload; its presence
     * alone blocks a second start for that id.
     */
    public HashMap<String, PeriodicalProgress> periodicalDownloadProgress = new HashMap<>();

    /**
     * Holder class: the single instance is built the first time getInstance touches InnerObject.
     */
    public static class InnerObject {
        public static PeriodicalDownLoadManager single = new PeriodicalDownLoadManager();
    }

    public static PeriodicalDownLoadManager getInstance() {
        return InnerObject.single;
    }

    /**
     * On the main looper: BookUnZipCallable reaches this handler from a worker thread, which may be
     * the first to touch this manager.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message must carry a MessageData in obj; its bookId routes both the listener
            // calls and the progress update.
            MessageData messageData = (MessageData) msg.obj;
            HashMap<String, OnDownloadListener> listeners = onDownloadListenerHashMap.get(messageData.bookId);
            if (listeners != null) {
                for (OnDownloadListener listener : listeners.values()) {
                    // msg.what is passed on as the status, so listeners see the same codes that
                    // are stored in the progress entry.
                    listener.onProgressStatus(messageData.bookId, messageData.progress, messageData.speedStr, msg.what);
                }
            }
            // Messages for an id with no entry, whether removed or never added, still reach
            // listeners but update nothing here.
            PeriodicalProgress p = periodicalDownloadProgress.get(messageData.bookId);
            if (p != null) {
                p.progress = messageData.progress;
                p.speed = messageData.speedStr;
                p.status = msg.what;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /** Adding again with the same key replaces the earlier listener for that id. */
    public void addOnDownloadListener(String bookId, OnDownloadListener onDownloadListener, String key) {
        // Empty ids and null listeners are ignored.
        if (!TextUtils.isEmpty(bookId) && onDownloadListener != null) {
            HashMap<String, OnDownloadListener> listeners = onDownloadListenerHashMap.get(bookId);
            if (listeners == null) {
                listeners = new HashMap<>();
                onDownloadListenerHashMap.put(bookId, listeners);
            }
            listeners.put(key, onDownloadListener);
        }
    }

    public void addBookDownload(String bookId, FileDownloadLargeFileListener downloadListener) {
        PeriodicalProgress p = new PeriodicalProgress();
        p.fileDownloadListener = downloadListener;
        p.speed = "";
        // A new entry starts at progress 0, an empty speed and BOOK_DOWN_LOAD status.
        p.status = PeriodicalDownloadCallable.BOOK_DOWN_LOAD;
        periodicalDownloadProgress.put(bookId, p);
    }

    public PeriodicalProgress getPeriodicalProgress(String bookId) {
        return periodicalDownloadProgress.get(bookId);
    }

    /** Pauses the entry's queue, then drops the entry so the periodical can be started again. */
    public void removeBookDownload(String bookId) {
        PeriodicalProgress p = periodicalDownloadProgress.remove(bookId);
        // downLoadPeriodical adds its entry with a null listener, so removing that entry pauses
        // nothing; the pause applies only to entries given a listener.
        if (p != null && p.fileDownloadListener != null) {
            FileDownloader.getImpl().pause(p.fileDownloadListener);
        }
    }

    /**
     * Stores the issue (PeriodicalDetailCallable must return 1), then queues its files. An update
     * (the shelf's start on an issue whose versions changed) first drops the old files, so the new
     * ones are fetched rather than reused. A second start while the id is in flight is ignored.
     */
    public void downLoadPeriodical(final CenterPeriodicalModel model, final boolean update) {
        final String id = model.id;
        if (periodicalDownloadProgress.get(id) != null) {
            return;
        }
        if (!PepApp.isLogin()) {
            ToastPEP.show("请先登录");
            return;
        }
        // The entry is created before the worker runs, so a start repeated while the details are
        // still loading is already rejected.
        addBookDownload(id, null);
        ThreadTool.executorServiceFixed.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (update) {
                        // The old files are deleted on the worker thread, before the detail fetch.
                        FileUtil.deleteBook(id);
                    }
                    // The detail callable runs on the single-thread executor while this worker
                    // blocks on get(), so it waits behind other work already queued there.
                    Future<Integer> detail = ThreadTool.executorServiceSingle.submit(new PeriodicalDetailCallable(model));
                    if (detail.get() != 1) {
                        PEPLog.e(PeriodicalDownLoadManager.class, "downLoadPeriodical detail error!");
                        removeBookDownload(id);
                        NetworkUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastPEP.show("获取期刊详情失败");
                            }
                        });
                        return;
                    }
                    NetworkUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastPEP.show("已加入到下载队列");
                        }
                    });
                    // The download callable is queued but not awaited, so failures inside it never
                    // reach the catch below.
                    ThreadTool.executorServiceSingle.submit(new PeriodicalDownloadCallable(model));
                } catch (Exception e) {
                    // Any exception, including a failed or interrupted get(), clears the entry so
                    // the id can be started again.
                    removeBookDownload(id);
                    e.printStackTrace();
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onProgressStatus(String bookId, long progress, String speed, int status);
    }

    public class PeriodicalProgress {
        public int progress;
        public String speed;
        /**
         * The last msg.what received, or BOOK_DOWN_LOAD until the first message.
         */
        public int status;
        public FileDownloadLargeFileListener fileDownloadListener;
    }
}
