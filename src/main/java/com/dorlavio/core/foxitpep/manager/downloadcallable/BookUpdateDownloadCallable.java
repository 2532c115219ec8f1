/*
 * Re-downloads a book after a version update. call asks the server which files changed since the
 * stored versions, queues the book PDF and each changed resource with FileDownloader under one
 * shared listener, and starts that queue serially. The listener adds each finished file's size to
 * a running total and reports progress against the expected size of all files. On the last file it
 * saves the new versions to the book row and submits the unzip and JS jobs. Messages go to the
 * book download manager's handler, where the listener is registered for the run.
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
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.model.BookDetailModel;
import com.dorlavio.core.foxitpep.model.BookUpdateModel;
import com.dorlavio.core.foxitpep.model.MessageData;
import com.dorlavio.core.foxitpep.model.SignModel;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libcommon.ThreadTool;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * 版本更新的时后的二次下载
 */
public class BookUpdateDownloadCallable implements Callable<Integer> {

    public static final int BOOK_DOWN_LOAD = 300;
    public static final int BOOK_DOWN_COMPLETE = 301;
    public static final int BOOK_DOWN_ERROR = 302;
    public String bookId;
    public Book book;
    /**
     * Expected total bytes for progress: the book size from the detail call or the stored book,
     * plus the sizes of all listed resources unless only the book is fetched.
     */
    public long bookResourceSize = 0;
    public Response<BookUpdateModel> bookUpdateModelResponse;
    public String dirPath;
    public BookUpdateModel bookUpdateModel;
    /**
     * Sum of the full sizes of files already completed in this run. It is added to the running
     * task's bytes so progress and speed count over the whole queue.
     */
    public long temporaryBookSectionSize = 0;
    public List<Section> sectionsDb;
    public int sectionIndex = 0;

    public BookUpdateDownloadCallable(String bookId) {
        this.bookId = bookId;
    }

    public BookDataBase getBookDataBase(){
        return PepApp.getBookDataBase();
    }

    public Response<BookDetailModel> getBookDetailModel(String bookId) throws IOException {
        return PEPHttpManager.getInstance().getService(PepApiService.class).getBookDetail(bookId).execute();
    }

    public BookDownLoadManager getBookDownManagerInstance(){
        return BookDownLoadManager.getInstance();
    }

    /**
     * lastTimeStamp and lastTotalRxBytes hold the previous speed sample; lastTime limits progress
     * messages to one per more than sleepTime milliseconds.
     */
    public long lastTimeStamp;
    public long lastTotalRxBytes;
    public final long speedTime = 1000;
    public long lastTime;
    public int sleepTime = 1000;
    /**
     * True when no section ids were sent to the server, so only the PDF is fetched and its
     * completion ends the update.
     */
    public boolean isOnlyBook = false;
    /**
     * Set when a file could not be signed and so was never queued; the update then fails before
     * the queue starts.
     */
    public boolean isSignFailed = false;

    public String getBookUrl(String filePath) {
        return HostsConfig.getHostThread("10000", filePath);
    }

    public String getCurrentUserId(){
        return PepApp.getCurrentUserId();
    }

    public String getRootPath(){
        return PepApp.getRootPath();
    }

    /**
     * Joins the section ids the DAO returns into a comma list (ids 11 and 12 give "11,12") and
     * asks renewBook for changes since one below the stored versions, so a stored tb version of 5
     * is sent as 4. It reads book, so bookSectionData must load the book first. An IOException
     * leaves the response field unchanged, and the caller stops if it is null.
     */
    public void getUpdateBookResData() {
        List<Section> sectionsDb = getBookDataBase().getSectionDao().getSectionsStatusSucess(book.bookId);
        StringBuilder sb = new StringBuilder();
        for (int w = 0; w < sectionsDb.size(); w++) {
            if(sb.length() > 0) {
                sb.append(",");
            }
            sb.append(sectionsDb.get(w).id);
        }
        if(sb.toString().isEmpty()){
            isOnlyBook = true;
        }
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("tb_id", book.bookId);
        params.put("chapter_ids", sb.toString());
        params.put("tb_version", String.valueOf(book.tbVersion - 1));
        params.put("res_version", String.valueOf(book.resVersion - 1));
        try {
            bookUpdateModelResponse = PEPHttpManager.getInstance().getService(PepApiService.class).renewBook(params).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void bookSectionData(){
        PEPLog.d(BookUpdateDownloadCallable.class,"BookDownloadCallable bookSectionData");
        // The listener is registered before the server check, and the server check's early return
        // removes it again. A file left unsigned leaves it to the receiver of the error message.
        getBookDownManagerInstance().addBookDownload(bookId, queueTarget);
        book = getBookDataBase().getBookDao().getBook(getCurrentUserId(),bookId);

        // 先从网络拿结果集，先根据网络结果集去更新版本
        getUpdateBookResData();
        // Only a body with result code 110 lets the update go on; otherwise the listener is
        // unregistered and nothing is queued.
        if (bookUpdateModelResponse == null || bookUpdateModelResponse.body() == null || bookUpdateModelResponse.body()._APP_RESULT_OPT_CODE != 110 ) {
            getBookDownManagerInstance().removeBookDownload(bookId);
            return;
        }
        bookUpdateModel = bookUpdateModelResponse.body();
        // A reply without a resource list has no resources to fetch.
        if (bookUpdateModel.res_list == null) {
            bookUpdateModel.res_list = new ArrayList<>();
        }
        // Status 1 is stored before queuing; completed later sets status 2 together with the new
        // versions.
        book.status = 1;
        getBookDataBase().getBookDao().updateBook(book);
        // The PDF is queued first, so in the serial queue it finishes before any resource.
        bookDataDownload();
        try {
            // Runs before start, so the total size is known before any progress callback. A failed
            // or empty detail reply falls back to the stored book size.
            BookDetailModel bookDetailModel = getBookDetailModel(bookId).body();
            if (bookDetailModel != null && null != bookDetailModel.textbook) {
                bookResourceSize = bookDetailModel.textbook.bookSize;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(0 == bookResourceSize) {
            bookResourceSize = book.bookSize;
        }

        if (!isOnlyBook) {
            long resDownloadSize = 0;

            List<Resource> list = bookUpdateModel.res_list;
            if (null != bookUpdateModel && null != list && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Long.parseLong throws on a non-numeric fileSize, and that exception is not
                    // caught here.
                    resDownloadSize += Long.parseLong(list.get(i).fileSize);
                }
            }
            bookResourceSize += resDownloadSize;
            resDataDownload(bookUpdateModel);
        }
        // A file left unqueued fails the update, reported as a failed file is (progress -1).
        if (isSignFailed) {
            sendMessage(-1, "", BOOK_DOWN_ERROR);
            return;
        }
        // start with isSerial true runs the tasks queued for queueTarget one after another; no
        // queued file downloads before this line.
        FileDownloader.getImpl().start(queueTarget, true);
    }


    private void bookDataDownload(){
        PEPLog.d(BookUpdateDownloadCallable.class,"BookDownloadCallable downLoad Book");
        // Deletes any existing PDF at the target so the new version is written in its place.
        String path = getRootPath()+"/resource/pub_cloud/51/";
        String bookPath = bookId+".pdf";
        String url = getBookUrl("/pub_cloud/51/"+bookId+"/"+bookPath);
        File file = new File(path+bookPath);
        if (file.exists()){
            file.delete();
        }
        addDownBookAndRes(url, path, bookPath, "book");
    }

    /**
     * Queues one file under the shared listener with the given tag, which completed uses to tell
     * the PDF from resources.
     */
    private void addDownBookAndRes(String url, String path, String fileName, String mTag) {
        PEPLog.d(BookUpdateDownloadCallable.class, "BookDownloadCallable downLoadBook url ===>>> "+url);
        PEPLog.d(BookUpdateDownloadCallable.class, "BookDownloadCallable downLoadBook dirPath ===>>> "+path+fileName);
        PEPLog.d(BookUpdateDownloadCallable.class, "BookDownloadCallable resetInit run!");
        // 带签名的地址先重新获取下载地址
       if(url.contains("signType") && url.contains("access_token")) {
            int index = url.indexOf("access_token") - 1;
            String unsignedUrl = url.substring(0, index);
            String signRequestUrl = unsignedUrl.replace("signType=1", "signType=0");
            Response<SignModel> signModelResponse;
            try {
                signModelResponse = PEPHttpManager.getInstance().getService(PepApiService.class).getSign(signRequestUrl).execute();
                if (signModelResponse.isSuccessful() && null != signModelResponse.body() && 110 == signModelResponse.body()._APP_RESULT_OPT_CODE) {
                    String signModelUrl = signModelResponse.body().RESULT_URL;
                    // asInQueueTask().enqueue() only adds the task to the listener's queue; it
                    // runs once start is called in bookSectionData.
                    FileDownloader.getImpl().create(signModelUrl)
                            .setTag(mTag)
                            .setPath(path + "/" + fileName)
                            .setListener(queueTarget).asInQueueTask().enqueue();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            isSignFailed = true;
        } else {
            FileDownloader.getImpl().create(url)
                    .setTag(mTag)
                    .setPath(path + "/" + fileName)
                    .setListener(queueTarget).asInQueueTask().enqueue();
        }
    }


    /**
     * Byte difference times 1000 over elapsed milliseconds gives bytes per second, then it is
     * divided by 1000 for kb. For example, 3,000,000 bytes in 1,500 ms gives 2,000,000 B/s, or
     * 2000 kb; that is over 1000, so it shows as 2000/1024 = "1.95 mb/s". Both integer steps round
     * down. The first sample measures from time zero and reads near 0.
     */
    private String getSpeed(long totalRxBytes) {
        String speed;
        long nowTimeStamp = System.currentTimeMillis();
        long diffTimeStamp = (nowTimeStamp - lastTimeStamp);
        long diffBytes = totalRxBytes - lastTotalRxBytes;
        long kbPerSecond = diffBytes * 1000 / diffTimeStamp;
        kbPerSecond = kbPerSecond / 1000;
        if(kbPerSecond > 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            float mbPerSecond = kbPerSecond / 1024.0f;
            String format = decimalFormat.format(mbPerSecond);
            speed = format + " mb/s";
        } else {
            speed = kbPerSecond + " kb/s";
        }

        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = totalRxBytes;
        return speed;
    }

    /**
     * Maps each server path to a local .ppub file: "/a/b/index.html" becomes "/a/b.ppub" and
     * "/a/c.html" becomes "/a/c.ppub". The URL keeps the leading slash, while the local path drops
     * it and is appended to the app file folder. Each task is tagged "resource#" plus its index in
     * res_list, and completed reads that index back.
     */
    private void resDataDownload(BookUpdateModel bookUpdateModel) {
        List<Resource> resources = bookUpdateModel.res_list;
        for (int i = 0; i < resources.size(); i++) {
            Resource resource = resources.get(i);
            String filePath = resource.filePath;
            if(filePath.contains("/index.html")){
                filePath = filePath.replace("/index.html", ".ppub");
            }
            if(filePath.endsWith(".html")){
                filePath = filePath.replace(".html", ".ppub");
            }
            String url = getBookUrl(filePath);
            if(filePath.indexOf("/") == 0){
                filePath = filePath.substring(1);
            }
            // Entries whose canonical location falls outside the app file folder, for example
            // through "../" segments, are logged and skipped, so no task carries their index.
            if (!isInsideDir(PepApp.getAppFilePath(), filePath)) {
                PEPLog.e("BookUpdateDownloadCallable", "invalid resource path: " + filePath);
                continue;
            }
            PEPLog.d("BookUpdateDownloadCallable", url);
            PEPLog.d("BookUpdateDownloadCallable", PepApp.getAppFilePath() + filePath);
            File file = new File(PepApp.getAppFilePath() + filePath);
            // Only an existing regular file is deleted; a directory at that path is left as is.
            if (file.exists() && file.isFile()) {// 删除已存在的资源再次下载
                file.delete();
            }
            addDownBookAndRes(url, PepApp.getAppFilePath(), filePath, "resource#" + i);
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. The separator is added to the
     * base so a sibling such as /files2 does not pass as inside /files. An IOException from
     * canonicalization counts as outside.
     */
    private boolean isInsideDir(String baseDir, String relativePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + relativePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * what carries the status code and obj carries the book id, percentage and speed text;
     * progress -1 marks an error.
     */
    private void sendMessage(int progress, String speed, int status){
        Message message = Message.obtain();
        message.what = status;
        message.obj = new MessageData(bookId, progress, speed);
        getBookDownManagerInstance().handler.sendMessage(message);
    }

    public final FileDownloadLargeFileListener queueTarget = new FileDownloadLargeFileListener() {

        @Override
        public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            // Adds bytes of finished files so the percentage covers the whole queue. For example,
            // 40 MB done, 10 MB of the current file and a 100 MB total give 50.
            soFarBytes = temporaryBookSectionSize + soFarBytes;
            double percent = ((double) soFarBytes / (double) bookResourceSize) * 100f;
            int progress = (int) percent;
            long current = System.currentTimeMillis();
            // Updates within sleepTime (1000 ms) of the last message are dropped, which also keeps
            // the samples given to getSpeed more than a second apart.
            if((current - lastTime) > sleepTime) {
                lastTime = current;
                String speed = getSpeed(soFarBytes);
                sendMessage(progress, speed, BOOK_DOWN_LOAD);
            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            super.started(task);
        }

        @Override
        public void completed(final BaseDownloadTask task) {
            // getLargeFileTotalBytes gives the finished file's full size; it is added before
            // branching so later progress starts from the new total.
            temporaryBookSectionSize = temporaryBookSectionSize + task.getLargeFileTotalBytes();
            // The PDF ends the update only when there are no resources or only the book was
            // fetched. Otherwise it falls through, and since its tag lacks "resource", nothing
            // more happens.
            if("book".equals(task.getTag())) {
                PEPLog.d(BookUpdateDownloadCallable.class,"downLoad sucess!");
                if (bookUpdateModel.res_list.size() == 0 || isOnlyBook) {
                    sendMessage(100, "", BOOK_DOWN_COMPLETE);
                    book.status = 2;
                    book.tbVersion = bookUpdateModel.tb_map.tb_version;
                    book.resVersion = bookUpdateModel.tb_map.res_version;
                    book.exRely = bookUpdateModel.tb_map.ex_rely;
                    book.renew = false;
                    getBookDataBase().getBookDao().updateBook(book);
                    getBookDownManagerInstance().removeBookDownload(bookId);
                    return;
                }
            }
            String tag = (String) task.getTag();
            if (tag.contains("resource")) {
                // Tag "resource#3" yields index 3; with four list entries that is the last one
                // (size 4 minus 1), which ends the serial queue.
                int index = Integer.parseInt(tag.split("#")[1]);
                if (index >= (bookUpdateModel.res_list.size() - 1)) {
                    book.status = 2;
                    book.tbVersion = bookUpdateModel.tb_map.tb_version;
                    book.resVersion = bookUpdateModel.tb_map.res_version;
                    book.exRely= bookUpdateModel.tb_map.ex_rely;
                    book.renew = false;
                    getBookDataBase().getBookDao().updateBook(book);
                    sendMessage(100, "", BOOK_DOWN_COMPLETE);
                    getBookDownManagerInstance().removeBookDownload(bookId);
                    // new Handler binds to the calling thread's Looper, so this needs a thread
                    // that has one. After a 1000 ms delay it hands a task to the fixed pool, which
                    // submits the unzip job and then the JS job to executorServiceSingle in that
                    // order.
                    Handler handler = new Handler(new Handler.Callback(){
                        @Override
                        public boolean handleMessage(Message msg) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    ThreadTool.executorServiceSingle.submit(new BookUnZipCallable(bookId));
                                    ThreadTool.executorServiceSingle.submit(new BookJsCallable(bookId));
                                }
                            };
                            ThreadTool.executorServiceFixed.execute(r);
                            return false;
                        }
                    });
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // Any failed task reports an error with progress -1. The listener stays registered and
            // the book row keeps status 1.
            sendMessage(-1, "", BOOK_DOWN_ERROR);
        }
    };

    @Override
    public Integer call() {
        // Both flags are cleared before each run because bookSectionData only ever sets them to
        // true.
        isOnlyBook = false;
        isSignFailed = false;
        bookSectionData();
        return 0;
    }
}
