/*
 * Downloads a book's PDF and its pending section zips as one FileDownloader queue, and reports
 * progress, completion and errors as Messages to the download manager's handler. call() first
 * registers the shared listener with the manager. It then prunes the database sections to those
 * still at status 1, sizes the job, enqueues the book file when its row needs it, enqueues the
 * sections in order, and starts the queue serially. The anonymous listener adds finished bytes to
 * temporaryBookSectionSize and marks rows status 2 as tasks complete. After the final section it
 * reports completion, removes the book from the manager and schedules unzipping and script
 * fetching through unZipJs. URLs carrying signType and access_token are exchanged for signed URLs
 * before they are queued.
 */
package com.dorlavio.core.foxitpep.manager.downloadcallable;

import app.pdf.support.PepApiService;
import app.device.Agent;

import android.app.Application;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Message;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.model.MessageData;
import com.dorlavio.core.foxitpep.model.SignModel;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libcommon.ThreadTool;
import com.dorlavio.core.libnet.PEPHttpManager;
import com.dorlavio.core.uibase.PEPToast;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 下载电子课本及其关联数据
 */
public class BookDownloadCallable implements Callable<Integer> {
    /**
     * Used in file paths, URLs, database queries and every MessageData sent to the manager.
     */
    public String bookId;
    /**
     * These values go into message.what; the manager's handler tells progress, completion and
     * error apart by them.
     */
    public static final int BOOK_DOWN_LOAD = 300;
    public static final int BOOK_DOWN_COMPLETE = 301;
    public static final int BOOK_DOWN_ERROR = 302;

    /**
     * Grows by each completed task's total bytes, so the progress of later tasks starts from the
     * work already finished in this run.
     */
    public long temporaryBookSectionSize = 0; //用于记录已下载完成任务的size

    public long bookSectionSize; //课本及其所有章节size
    public long bookSectionSizeSucess; //课本及其所有已经下载成功章节size

    public String dirPath;

    /**
     * Null until bookSectionData loads it, unless a caller sets it first. After pruning it holds
     * only pending sections, and the index in each "section#i" tag points into this pruned list,
     * so the list must not change once tasks are queued.
     */
    public List<Section> sectionsDb; //数据库所有未下载完成的section

    public Book book; //从本地数据库拿，用于判断book是否需要下载

    /**
     * True only when the book row exists with status 0 or 1; in that case the PDF is enqueued
     * ahead of the sections.
     */
    public boolean isBookDownload;

    /**
     * Set when a file could not be signed and so was never queued; the download then fails
     * before the queue starts.
     */
    public boolean isSignFailed;

    /**
     * Next position in sectionsDb to enqueue; sectionDataDownload advances it until it reaches the
     * list size.
     */
    public int sectionIndex = 0;

    /**
     * One listener serves every task of this book. It is also the key passed to FileDownloader
     * start and pause and to the manager, so both refer to the same queue.
     */
    public final FileDownloadLargeFileListener queueTarget;

    public final long speedTime = 1000L;
    /**
     * Progress messages are throttled to at most one per sleepTime milliseconds.
     */
    public int sleepTime = 1000;
    public int count = 0;

    public long lastTime;        //上次更新界面的时间
    /**
     * Baseline for getSpeed: the byte total and time of the previous speed sample.
     */
    public long lastTimeStamp = 0;
    public long lastTotalRxBytes = 0;

    public BookDownloadCallable(String bookId) {

        queueTarget = new FileDownloadLargeFileListener() {

            @Override
            public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            }

            @Override
            public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    // Example: 2 MB of sections finished earlier, a 5 MB book completed this run
                    // and 1 MB of the current task give 8 MB.
                    long currentBytes = temporaryBookSectionSize + bookSectionSizeSucess + soFarBytes;

                    // With the 8 MB above and a 20 MB total, percent is 40.
                    int percent = (int) ((1.0 * currentBytes / bookSectionSize) * 100);

                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTime > sleepTime) {
                        lastTime = currentTime;
                        String speedStr = getSpeed(currentBytes);
                        PEPLog.d("PEPDownload", "progress->" + percent + " speedStr->" + speedStr);

                        // Recorded sizes plus actual bytes can add up to more than the total, so
                        // the value is capped before it is sent.
                        if(percent > 100){
                            percent = 100;
                        }

                        sendMessage(percent, speedStr, BOOK_DOWN_LOAD, bookSectionSize, null);

                    }
            }

            @Override
            public void blockComplete(BaseDownloadTask task) {
            }

            @Override
            public void completed(BaseDownloadTask task) {
                // This runs before the tag check, so every finished task counts toward later
                // progress.
                temporaryBookSectionSize += task.getLargeFileTotalBytes();
                // The book task finishes the job on its own only when no section is pending. In
                // that case it marks the book status 2 and ends the job without calling unZipJs.
                if ("book".equals(task.getTag())) {

                    PEPLog.d(BookDownloadCallable.class, "downLoad sucess!");
                    if (sectionsDb.size() == 0) {
                        sendMessage(100, "", BOOK_DOWN_COMPLETE, bookSectionSize, null);
                        book.status = 2;
                        getBookDataBase().getBookDao().updateBook(book);
                        getBookDownManagerInstance().removeBookDownload(bookId);
                        return;
                    }

                } else if (((String) task.getTag()).contains("section")) {
                    // The tag has the form "section#i", and i indexes sectionsDb.
                    String[] split = ((String) task.getTag()).split("#");
                    Section section = sectionsDb.get(Integer.parseInt(split[1]));
                    section.status = 2;
                    getBookDataBase().getSectionDao().updateSection(section);
                    PEPLog.d(BookDownloadCallable.class, "downLoad sucess Section:" + section.name);
                    //上报章节下载成功事件
                    Agent.postEvent("jx200062", section.id);
                    // The queue is serial and sections are enqueued in index order, so the last
                    // index means every queued task has finished.
                    if (Integer.parseInt(split[1]) >= sectionsDb.size() - 1) {
                        // A book without its row (see isBookDownload) fetched sections only.
                        if (book != null) {
                            book.status = 2;
                            book.statusDownload = false;
                            getBookDataBase().getBookDao().updateBook(book);
                        }
                        sendMessage(100, "", BOOK_DOWN_COMPLETE, bookSectionSize, null);
                        getBookDownManagerInstance().removeBookDownload(bookId);
                        // Re-reads all of the book's sections, not just the pruned ones, and
                        // clears statusDownload on each so they drop out of future size counts.
                        List<Section> sections = getBookDataBase().getSectionDao().getSections(bookId);
                        for (int i = 0; i < sections.size(); i++) {
                            sections.get(i).statusDownload = false;
                        }
                        Section[] sectionsArr = sections.toArray(new Section[0]);
                        try {
                            getBookDataBase().getSectionDao().updateSection(sectionsArr);
                        } catch (SQLiteFullException e) {
                            e.printStackTrace();
                            PEPToast.show(getApplication(), "磁盘已满，下载失败");
                            return;
                        }

                            // The Handler is bound to the Looper of the thread running this
                            // callback. After a 1000 ms delay it hands unZipJs to the fixed pool.
                            Handler handler = new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    ThreadTool.executorServiceFixed.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            unZipJs(bookId);
                                        }
                                    });
                                    // Returning false lets the Handler's own handleMessage run as
                                    // well.
                                    return false;
                                }
                            });
                            handler.sendEmptyMessageDelayed(0, 1000);


                    }
                }
            }

            @Override
            public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                PEPLog.d("PEPDownload", "paused");
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                PEPLog.e("PEPDownload", e.getMessage());
                // Out of space pauses every task queued under this listener; other errors only
                // show a toast. Both cases send BOOK_DOWN_ERROR with progress -1.
                if (e instanceof FileDownloadOutOfSpaceException) {
                    PEPToast.show(getApplication(), "您的设备空间不足，无法下载");
                    FileDownloader.getImpl().pause(queueTarget);
                } else {
                    PEPToast.show(getApplication(), "下载失败");
                }
                sendMessage(-1, "", BOOK_DOWN_ERROR, bookSectionSize, e);
            }

            @Override
            public void warn(BaseDownloadTask task) {
                PEPLog.d("PEPDownload", "warn");
            }

            @Override
            public void started(BaseDownloadTask task) {
                super.started(task);
            }

        };
        this.bookId = bookId;
    }

    @Override
    public Integer call() {
        bookSectionData();
        // The return value is constant; the outcome reaches callers only through the messages.
        return 0;
    }

    private void bookSectionData() {
        PEPLog.d(BookDownloadCallable.class, "BookDownloadCallable bookSectionData");
        // Registration comes before any queuing, so the manager holds the listener and can act on
        // this download while tasks are being added.
        getBookDownManagerInstance().addBookDownload(bookId, queueTarget);

        if (sectionsDb == null) {
            sectionsDb = getBookDataBase().getSectionDao().getSections(bookId);
        }

        // Iterator.remove prunes the list while it is traversed. Example: statuses [2, 1 with size
        // 0, 1] leave only the third section, and the second is saved as status 2.
        Iterator<Section> sectionIterator = sectionsDb.iterator();
        while (sectionIterator.hasNext()) {
            Section section = sectionIterator.next();
            // 大小为0的待下载章节直接标记为完成，不再下载
            if (section.zipSize == 0 && 1 == section.status) {
                section.status = 2;
                getBookDataBase().getSectionDao().updateSection(section);
                sectionIterator.remove();
                continue;
            }

            if (1 != section.status) {
                sectionIterator.remove();
            }
        }


        // The book row is looked up for the current user.
        book = getBookDataBase().getBookDao().getBook(getCurrentUserId(), bookId);

        isBookDownload = book != null && (book.status == 1 || book.status == 0);
        // The book must be loaded before the sizes are counted, because both counts add bookSize
        // depending on its status.
        bookSectionSize = countBookSectionSize();
        bookSectionSizeSucess = countBookSectionSucessSize();

        if (isBookDownload) {
            bookDataDownload();
        }

        // With nothing to fetch, unzipping starts at once and completion is reported without
        // starting a queue.
        if (!isBookDownload && sectionsDb.size() == 0) {
            unZipJs(bookId);
            sendMessage(100, "", BOOK_DOWN_COMPLETE, bookSectionSize, null);

            getBookDownManagerInstance().removeBookDownload(bookId);
            return;
        }

        // Sections are enqueued after the book, so the book task runs first in the serial queue.
        sectionDataDownload();

        // A file left unqueued fails the download, reported as a failed file is (progress -1).
        if (isSignFailed) {
            sendMessage(-1, "", BOOK_DOWN_ERROR, bookSectionSize, null);
            return;
        }

        // true makes the queue serial, so tasks run one at a time in the order they were enqueued.
        FileDownloader.getImpl().start(queueTarget, true);
    }

    /**
     * 下载book
     */
    private void bookDataDownload() {
        PEPLog.d(BookDownloadCallable.class, "BookDownloadCallable downLoad Book");
        String dirPath = getRootPath() + "/resource/pub_cloud/51/";
        String filename = bookId + ".pdf";
        String url = "/pub_cloud/51/" + bookId + "/" + filename;
        addDownBookAndSection(getBookUrl(url), dirPath, filename, "book");
    }

    public String getBookUrl(String url){
        return HostsConfig.getHostThread("10000",url);
    }

    private void addDownBookAndSection(String url, String dirPath, String filename, String tag) {
        PEPLog.d(BookDownloadCallable.class, "BookDownloadCallable downLoadBook url ===>>> " + stripToken(url));
        PEPLog.d(BookDownloadCallable.class, "BookDownloadCallable downLoadBook dirPath ===>>> " + dirPath + filename);
        PEPLog.d(BookDownloadCallable.class, "BookDownloadCallable resetInit run!");


        /**
         * 区分绕过中间件的校验
         */
        if(url.contains("signType") && url.contains("access_token")){
            int index = url.indexOf("access_token")-1;//去除&符号
            String unsignedUrl = url.substring(0, index);

            url = unsignedUrl.replace("signType=1","signType=0");

            try {
                Call<SignModel> signCall = PEPHttpManager.getInstance()
                        .getService(PepApiService.class)
                        .getSign(url);
                // execute() is synchronous and blocks the thread running call().
                Response<SignModel> response = signCall.execute();
                if(response.isSuccessful()) {
                    SignModel signModel = response.body();

                    // Unless the result code is 110, or on IOException, no task is enqueued for
                    // this file and isSignFailed is set below.
                    if (signModel != null &&
                            110 == signModel._APP_RESULT_OPT_CODE) {
                        //拿到带签名的链接
                        url = signModel.RESULT_URL;

                        FileDownloader.getImpl().create(url)
                                .setTag(tag)
                                .setPath(dirPath + "/" + filename)
                                .setListener(queueTarget).asInQueueTask().enqueue();
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached when the response is unsuccessful, the body is null, the code is not 110, or
            // an IOException was thrown.
            isSignFailed = true;

        }else{
            FileDownloader.getImpl().create(url)
                    .setTag(tag)
                    .setPath(dirPath + "/" + filename)
                    .setListener(queueTarget).asInQueueTask().enqueue();
        }
    }

    /**
     * 去掉链接中的access_token，避免写入日志
     */
    private static String stripToken(String url) {
        // A null URL comes back unchanged. Otherwise the URL is cut just before access_token,
        // keeping the separator in front of it.
        int index = url == null ? -1 : url.indexOf("access_token");
        return index < 0 ? url : url.substring(0, index);
    }


    /**
     * 计算book下所有章节总大小
     *
     * @return 总大小
     */
    private long countBookSectionSize() {
        // Counts every section whose statusDownload flag is set, whatever its status. Example:
        // sections of 3 MB and 4 MB plus a status-1 book of 10 MB give 17 MB.
        List<Section> sections = getBookDataBase().getSectionDao().getSections(bookId);
        long result = 0;
        if (sections != null && sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).statusDownload) {
                    result += sections.get(i).zipSize;
                }
            }
        }

        if (book != null && book.status == 1) {
            result += book.bookSize;
        }

        return result;
    }

    /**
     * 计算book下所有已经成功章节总大小
     *
     * @return 总大小
     */
    private long countBookSectionSucessSize() {
        // Counts only sections that are both status 2 and flagged; the book counts only at status
        // 2 with its flag set.
        List<Section> sections = getBookDataBase().getSectionDao().getSections(bookId);
        long result = 0;
        if (sections != null && sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).status == 2 &&
                        sections.get(i).statusDownload) {
                    result += sections.get(i).zipSize;
                }
            }
        }

        if (book != null && book.status == 2 && book.statusDownload) {
            result += book.bookSize;
        }
        return result;
    }

    private String getSpeed(long totalRxBytes) {
        String speedStr;
        long nowTimeStamp = System.currentTimeMillis();  // 毫秒时间戳
        // Bytes times 1000 over milliseconds gives bytes per second, and dividing by 1000 gives
        // kilobytes per second in integer math. Example: 2,048,000 bytes in 1000 ms gives 2048,
        // shown as "2.00 mb/s". On the first call lastTimeStamp is 0, so the interval is huge and
        // the speed comes out near 0.
        long speed = ((totalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp)) / 1000;//毫秒转换

        // Above 1000 kb/s the value is shown in mb/s, divided by 1024 and formatted to two
        // decimals.
        if (speed > 1000) {
            DecimalFormat df = new DecimalFormat("0.00");
            speedStr = df.format(speed / 1024.0f) + " mb/s";
        } else {
            speedStr = speed + " kb/s";
        }

        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = totalRxBytes;

        return speedStr;
    }

    /**
     * 下载章节
     */
    private void sectionDataDownload() {
        PEPLog.d(BookDownloadCallable.class, "BookDownloadCallable downLoad sectionDataDownload");
        // This is the base case of the recursion, which goes one call deeper per pending section.
        if (sectionIndex >= sectionsDb.size()) {
            return;
        }
        Section section = sectionsDb.get(sectionIndex);
        dirPath = getRootPath() + "/resource/pub_cloud/30/" + bookId;

        String filename = section.id + ".zip";
        String url = "/pub_cloud/30/" + bookId + "/" + filename;
        // The index in the tag lets completed() find this section again in sectionsDb.
        String tag = "section#" + sectionIndex;
        String bookUrl = getBookUrl(url);

        PEPLog.d(BookDownloadCallable.class, "section name : " + section.name + " --->>> url : " + stripToken(bookUrl));

        addDownBookAndSection(bookUrl, dirPath, filename, tag);

        sectionIndex++;

        sectionDataDownload();
    }


    /**
     * 发送message
     *
     * @param progress    当前进度
     * @param speed       网络速度
     * @param status      任务类型
     * @param totalSize   总数
     * @param e           异常
     */
    private void sendMessage(int progress, String speed, int status, long totalSize, Throwable e) {
        // Message.obtain reuses a pooled Message instead of allocating a new one.
        Message message = Message.obtain();
        message.what = status;
        message.obj = new MessageData(bookId, progress, speed, totalSize, e);
        getBookDownManagerInstance().handler.sendMessage(message);
    }

    public String getRootPath(){
        return PepApp.getRootPath();
    }


    public Application getApplication(){
        return PepApp.getApplication();
    }

    public BookDataBase getBookDataBase(){
        return PepApp.getBookDataBase();
    }

    public String getCurrentUserId(){
        return PepApp.getCurrentUserId();
    }

    public File getDirPath(){
        return getApplication().getFilesDir();
    }

    public BookDownLoadManager getBookDownManagerInstance(){
        return BookDownLoadManager.getInstance();
    }

    /**
     * Both tasks go to the single-thread executor, so unzipping finishes before BookJsCallable
     * starts.
     */
    public void unZipJs(String bookId){
        ThreadTool.executorServiceSingle.submit(new BookUnZipCallable(bookId));
        ThreadTool.executorServiceSingle.submit(new BookJsCallable(bookId));
    }

}
