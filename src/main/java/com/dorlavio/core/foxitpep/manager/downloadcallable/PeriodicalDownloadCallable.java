/*
 * Downloads one periodical as two files, its PDF and its resource zip, through a FileDownloader
 * queue, and reports progress, speed, completion and failure as Messages to
 * PeriodicalDownLoadManager's handler. call() runs downloadPdfAndRes, which registers the shared
 * queueTarget listener with the manager and queues both files. A link carrying signType and
 * access_token is first exchanged for a signed URL. It then starts the queue serially. queueTarget
 * adds each finished file's size to temporaryBookSectionSize to compute overall progress. When the
 * zip completes after the PDF, it marks the book row done and schedules the unzip and JS
 * callables.
 */
package com.dorlavio.core.foxitpep.manager.downloadcallable;

import app.pdf.support.PepApiService;

import android.os.Handler;
import android.os.Message;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.manager.PeriodicalDownLoadManager;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;
import com.dorlavio.core.foxitpep.model.MessageData;
import com.dorlavio.core.foxitpep.model.SignModel;
import com.dorlavio.core.libcommon.ThreadTool;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One instance serves one periodical. Its progress, speed and flag fields are shared by every
 * queueTarget callback and nothing resets them, so a second call() would start from the first
 * run's totals.
 */
public class PeriodicalDownloadCallable implements Callable<Integer> {
    /**
     * Message.what values sent through sendMessage: progress updates, completion and failure. A
     * failure carries progress -1.
     */
    public static final int BOOK_DOWN_LOAD = 300;
    public static final int BOOK_DOWN_COMPLETE = 301;
    public static final int BOOK_DOWN_ERROR = 302;

    public String periodicalModelId;
    //book和section的累加临时值
    public long temporaryBookSectionSize = 0;

    //上一次的时间戳
    public long lastTimeStamp;
    //上一次接收的总的流量
    public long lastTotalRxBytes;
    //计算
    public final long speedTime = 1000;
    //下载时间差，多久 刷一次
    public int sleepTime = 1000;
    //book和section总的大小
    public long bookSectionSize;
    /**
     * Time of the last progress Message; progress() sends at most one every sleepTime
     * milliseconds.
     */
    public long lastTime;
    public CenterPeriodicalModel centerPeriodicalModel;
    /**
     * Set when a file could not be signed and so was never queued; the download then fails before
     * the queue starts.
     */
    public boolean isSignFailed;
    /** Set when the PDF completed in this run; only then does the resource zip end the download. */
    public boolean isPdfComplete;

    public PeriodicalDownloadCallable(CenterPeriodicalModel centerPeriodicalModel) {
        this.centerPeriodicalModel = centerPeriodicalModel;
    }

    /**
     * Queues one file at path/fileName, tagged with tag, on queueTarget. A link with both signType
     * and access_token is cut just before access_token, which also drops the separator before it.
     * It is then switched from signType=1 to signType=0 and sent to getSign; for example,
     * ...?id=1&signType=1&access_token=T becomes ...?id=1&signType=0.
     */
    private void addDownBookAndSection(String url, String path, String fileName, final String tag) {
        String shortUrl;
        if (url.contains("signType") && url.contains("access_token")) {
            shortUrl = url.substring(0, url.indexOf("access_token") - 1);
            shortUrl = shortUrl.replace("signType=1", "signType=0");
            Call<SignModel> call = PEPHttpManager.getInstance().getService(PepApiService.class).getSign(shortUrl);
            // This is a blocking call. The file is queued only on a successful response with code
            // 110; otherwise nothing is queued and isSignFailed is set below.
            try {
                Response<SignModel> response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    if (110 == response.body()._APP_RESULT_OPT_CODE) {
                        // The file is fetched from the URL the sign service returns, not from the
                        // original link.
                        shortUrl = response.body().RESULT_URL;
                        FileDownloader.getImpl().create(shortUrl).setTag(tag).setPath(path + "/" + fileName).setListener(queueTarget).asInQueueTask().enqueue();
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            isSignFailed = true;
        } else {
            // Links without both parameters are queued as they are.
            FileDownloader.getImpl().create(url).setTag(tag).setPath(path + "/" + fileName).setListener(queueTarget).asInQueueTask().enqueue();
        }
    }

    /**
     * 添加Pdf
     */
    private void addPdfDownLoad() {
        // The PDF is saved as <root>/resource/pub_cloud/51/<id>.pdf, and completed() checks the
        // tag "book" to mark the PDF as done.
        String savePath = PepApp.getRootPath() + "/resource/pub_cloud/51/";
        String fileName = periodicalModelId + ".pdf";
        String path = "/pub_cloud/100/51/" + periodicalModelId + "/" + fileName;
        String url = HostsConfig.getHostThread("10000", path);
        addDownBookAndSection(url, savePath, fileName, "book");
    }

    /**
     * 添加res
     */
    private void addResDownLoad() {
        String fileName = periodicalModelId + ".zip";
        String path = "/pub_cloud/100/21/" + periodicalModelId + "/" + fileName;
        // Unlike the PDF, the zip goes into a folder named after the periodical id, and it is
        // tagged "res".
        String savePath = PepApp.getRootPath() + "/resource/pub_cloud/30/" + periodicalModelId;
        String url = HostsConfig.getHostThread("10000", path);
        addDownBookAndSection(url, savePath, fileName, "res");
    }

    /**
     * 统计book和section的总大小
     */
    private long countBookSectionSize() {
        // Taken from the model's bookSize and resZipSize rather than from the downloads, and used
        // as the denominator of the progress percentage.
        return centerPeriodicalModel.bookSize + centerPeriodicalModel.resZipSize;
    }


    private void downloadPdfAndRes() {
        // periodicalModelId must be set first, because file names, the manager key and every
        // Message use it.
        periodicalModelId = centerPeriodicalModel.id;
        // Registers queueTarget with the manager under this id before anything is queued;
        // downloadComplete removes it again.
        PeriodicalDownLoadManager.getInstance().addBookDownload(periodicalModelId, queueTarget);
        bookSectionSize = countBookSectionSize();
        addPdfDownLoad();
        addResDownLoad();
        // A file left unqueued fails the download, reported as a failed file is (progress -1).
        if (isSignFailed) {
            sendMessage(-1, "", BOOK_DOWN_ERROR);
            return;
        }
        // Passing true runs the tasks one after another, so the PDF, queued first, downloads
        // before the zip.
        FileDownloader.getImpl().start(queueTarget, true);
    }

    /**
     * 多任务监听
     */
    public final FileDownloadLargeFileListener queueTarget = new FileDownloadLargeFileListener() {
        @Override
        public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        }

        @Override
        public void started(BaseDownloadTask task) {
            super.started(task);
        }

        @Override
        public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            // Adds the bytes of files already completed to this file's bytes. Example: with
            // bookSize 60 MB and resZipSize 40 MB, a finished 60 MB PDF plus 20 MB of the zip
            // gives 80/100, which is progress 80.
            long soFarAllBytes = temporaryBookSectionSize + soFarBytes;
            int progress = ((int) (((double) soFarAllBytes / (double) bookSectionSize) * 100));
            long nowTime = System.currentTimeMillis();
            // With sleepTime 1000, updates closer than a second apart are dropped, though the
            // percentage is still computed.
            if (nowTime - lastTime > sleepTime) {
                lastTime = nowTime;
                String speed = getSpeed(soFarAllBytes);
                sendMessage(progress, speed, BOOK_DOWN_LOAD);
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // This file's total becomes part of the base that the next file's progress is added
            // to.
            temporaryBookSectionSize = temporaryBookSectionSize + task.getLargeFileTotalBytes();
            if ("book".equals(task.getTag())) {
                isPdfComplete = true;
                // With no resource zip, the PDF is the last file. Otherwise the zip, queued last,
                // ends the download, once the PDF before it has completed (a failed PDF has
                // already been reported).
                if (centerPeriodicalModel.resZipSize == 0) {
                    downloadComplete();
                }
            } else if ("res".equals(task.getTag()) && isPdfComplete) {
                downloadComplete();
                // After a one-second delay, posts a job to the fixed pool. That job submits the
                // unzip callable and then the JS callable to ThreadTool.executorServiceSingle, in
                // that order.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        ThreadTool.executorServiceFixed.execute(new Runnable() {
                            @Override
                            public void run() {
                                ThreadTool.executorServiceSingle.submit(new BookUnZipCallable(periodicalModelId));
                                ThreadTool.executorServiceSingle.submit(new BookJsCallable(periodicalModelId));

                            }
                        });
                        return false;
                    }
                });
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        @Override
        public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // Any task error is reported as a failure with progress -1, and the manager entry
            // stays registered.
            sendMessage(-1, "", BOOK_DOWN_ERROR);
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }
    };


    /**
     * Sets the current user's Book row for this periodical to status 2 and saves it. It then sends
     * completion at 100 and unregisters the listener from the manager.
     */
    private void downloadComplete() {
        Book book = PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), periodicalModelId);
        book.status = 2;
        PepApp.getBookDataBase().getBookDao().updateBook(book);
        sendMessage(100, "", BOOK_DOWN_COMPLETE);
        PeriodicalDownLoadManager.getInstance().removeBookDownload(periodicalModelId);
    }

    /**
     * Divides the bytes since the last call by the milliseconds since the last call; bytes per
     * millisecond is shown as kb/s. Example: 500,000 bytes in 1,000 ms gives 500, shown as "500
     * kb/s". 2,048,000 bytes in 1,000 ms gives 2048, which is above 1000, so 2048/1024 is shown as
     * "2.00 mb/s".
     */
    private String getSpeed(long soFarTotal) {
        long nowTimeStamp = System.currentTimeMillis();
        long time = nowTimeStamp - lastTimeStamp;
        long speed = (soFarTotal - lastTotalRxBytes) * 1000 / time / 1000;
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = soFarTotal;
        if (speed > 1000) {
            float mbSize = speed / 1024f;
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(mbSize) + " mb/s";
        } else {
            return speed + " kb/s";
        }

    }

    /**
     * 发送消息
     */
    private void sendMessage(int progress, String speed, int status) {
        Message message = Message.obtain();
        message.what = status;
        // The handler receives the periodical id, progress and speed together in one MessageData.
        message.obj = new MessageData(periodicalModelId, progress, speed);
        PeriodicalDownLoadManager.getInstance().handler.sendMessage(message);

    }

    @Override
    public Integer call() throws Exception {
        // Queues and starts the downloads, then returns 0 at once; results arrive later only
        // through Messages.
        downloadPdfAndRes();
        return 0;
    }
}
