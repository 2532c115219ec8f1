/*
 * Starts, tracks and reports per-book downloads for the current user, and also checks books for
 * updates, deletes them and fetches chapter lists. A singleton keeps bookDownloadProgress, whose
 * entry for a book marks a download as started and stores its latest progress. downLoadBookSection
 * adds that entry first. On a pool thread it then runs a permission verify task and a detail task
 * one after another on ThreadTool.executorServiceSingle, and only then queues the download task.
 * If a step fails it removes the entry and calls OnStartListener.onError. Progress comes back as
 * Messages to the main-looper handler, which fans them out to per-book and global listeners and
 * updates the stored entry.
 */
package com.dorlavio.core.foxitpep.manager;

import app.pdf.support.PepApiService;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookDetailCallable;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookDownloadCallable;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookUnZipCallable;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookUpdateDownloadCallable;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookVerifyCallable;
import com.dorlavio.core.foxitpep.model.CheckBook;
import com.dorlavio.core.foxitpep.model.CheckTbNewModel;
import com.dorlavio.core.foxitpep.model.MessageData;
import com.dorlavio.core.foxitpep.model.SectionModel;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.NetworkUtils;
import com.dorlavio.core.foxitpep.util.OldBookUtil;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.libcommon.PEPLog;
import com.dorlavio.core.libcommon.ThreadTool;
import com.dorlavio.core.libnet.PEPHttpManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookDownLoadManager{
    /**
     * Single start listener, replaced by setOnStartListener; both of its callbacks are invoked on
     * the pool thread that runs the start sequence, not on the main thread.
     */
    public OnStartListener onStartListener;
    /**
     * Global progress listeners; null until the first setOnDownloadListener call, and no method
     * here removes them, so each added listener is called for every book's messages.
     */
    public ArrayList<OnDownloadListener> onDownloadListeners;
    /**
     * Listeners per book id, then per caller key; registering again with the same book id and key
     * replaces the earlier listener.
     */
    public HashMap<String, HashMap<String,OnDownloadListener>> onDownloadListenerHashMap = new HashMap<>();

    // 未下载
    public static final int BOOK_STATUS_UN_DOWNLOAD = 0;
    // 已下载
    public static final int BOOK_STATUS_DOWNLOAD = 1;
    // 下载完成
    public static final int BOOK_STATUS_SUCESS = 2;
    // 下载未全
    public static final int BOOK_STATUS_UN_DOWNLOAD_ALL = 3;
    // 暂停未全
    public static final int BOOK_STATUS_SUCESS_UN_DOWNLOAD_ALL = 4;

    /**
     * Error types passed to OnStartListener.onError when the verify step or the detail step fails.
     */
    public static final int BOOK_VERIFY_ERROR = 1001;
    public static final int BOOK_DETAIL_ERROR = 1002;

    /**
     * Book id to progress. An entry exists from the moment a start is requested until it is
     * removed. While it exists, downLoadBookSection and updateBook return without starting again,
     * and getBookStatus reports BOOK_STATUS_DOWNLOAD.
     */
    public HashMap<String,BookProgress> bookDownloadProgress = new HashMap<>();

    /**
     * Holder class: the JVM creates the instance, and with it the handler and both maps, on the
     * first getInstance() call.
     */
    public static class InnerObject {
        public static BookDownLoadManager single = new BookDownLoadManager();
    }

    public static BookDownLoadManager getInstance() {
        return InnerObject.single;
    }

    /**
     * msg.what carries the status and msg.obj must be a MessageData; a null or other obj throws
     * here. Per-book listeners are called first, then the global ones, then the stored
     * BookProgress is updated. A listener that reads getBookProgress inside its callback therefore
     * still sees the previous values. Messages are handled on the main looper, whichever thread
     * first calls getInstance() (the holder class builds the instance then).
     */
    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int status = msg.what;
            MessageData messageData = (MessageData) msg.obj;
            // Per-book listeners are looked up by the message's book id; a book with no registered
            // listeners skips straight to the global list.
            HashMap<String,OnDownloadListener> listenerHashMap = onDownloadListenerHashMap.get(messageData.bookId);
            if(listenerHashMap != null){
                Iterator<Map.Entry<String,OnDownloadListener>> it = listenerHashMap.entrySet().iterator(); //获取map集合里面的映射关系。
                while (it.hasNext()) {//查询下一个元素
                    Map.Entry<String,OnDownloadListener> me = it.next();//获取元素
                    me.getValue().onProgressStatus(messageData.bookId,messageData.progress, messageData.speedStr, status,messageData.totalSize,messageData.throwable);
                }
            }
            if(onDownloadListeners != null) {
                Iterator<OnDownloadListener> it = onDownloadListeners.iterator();
                while (it.hasNext()) {
                    OnDownloadListener listener = it.next();
                    listener.onProgressStatus(messageData.bookId,messageData.progress, messageData.speedStr, status,messageData.totalSize,messageData.throwable);
                }
            }

            // Only a book that still has an entry is updated, so a message arriving after
            // removeBookDownload or pauseAllDownload still reaches listeners but is not stored.
            BookProgress p = bookDownloadProgress.get(messageData.bookId);
            if(p != null){
                p.progress = messageData.progress;
                p.speed = messageData.speedStr;
                p.status = msg.what;
            }

            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * An empty book id or a null listener is ignored. Example: adding listener A for book "b1"
     * with key "shelf", then listener B with the same key, leaves only B under "b1".
     */
    public void addOnDownloadListener(String bookId,OnDownloadListener onDownloadListener,String key){
        if(!TextUtils.isEmpty(bookId)&&onDownloadListener!=null) {
            HashMap<String,OnDownloadListener> listenerHashMap = onDownloadListenerHashMap.get(bookId);
            if(listenerHashMap == null)
                listenerHashMap = new HashMap<>();
            listenerHashMap.put(key,onDownloadListener);
            onDownloadListenerHashMap.put(bookId,listenerHashMap);
        }
    }

    /**
     * Puts a fresh entry with progress 0, empty speed and status BOOK_DOWN_LOAD, replacing any
     * existing entry for the book. The given listener is what removeBookDownload and
     * pauseAllDownload later pass to FileDownloader.pause.
     */
    public void addBookDownload(String bookId, FileDownloadLargeFileListener downloadListener) {
        BookProgress p = new BookProgress();
        p.fileDownloadListener = downloadListener;
        p.progress = 0;
        p.speed = "";
        p.status = BookDownloadCallable.BOOK_DOWN_LOAD;
        bookDownloadProgress.put(bookId, p);
    }

    /**
     * The duplicate check runs before the login check, and the entry is added on the caller's
     * thread before any task is scheduled. A second call for the same book therefore returns
     * straight away, even while the first is still verifying. needSectionList and getFullBook are
     * only forwarded to BookDetailCallable.
     */
    public void downLoadBookSection(String bookId, final List<Section> needSectionList, final boolean getFullBook) {
        if (bookDownloadProgress.get(bookId) != null) {
            return;
        }
        // This return happens before any entry is added, so there is nothing to undo.
        if (!PepApp.isLogin()) {
            ToastPEP.show("请先登录");
            return;
        }
        addBookDownload(bookId, null);
        ThreadTool.executorServiceFixed.execute(new Runnable() {
            @Override
            public void run() {
                // Each Future.get blocks this pool thread until its task finishes on
                // ThreadTool.executorServiceSingle, which BookSynManager also uses. Verify and
                // detail therefore run strictly in order and may wait behind tasks already queued
                // there.
                try {
                    // 验证书籍权限
                    Future<Integer> verifyCallable = ThreadTool.executorServiceSingle.submit(new BookVerifyCallable(bookId));
                    // An exception thrown by the task surfaces here as an ExecutionException and
                    // goes to the catch below.
                    Integer resultVerify = verifyCallable.get();
                    // Integer compared with an int constant is unboxed, so this compares values. A
                    // null result throws and is handled by the catch below.
                    if (resultVerify != BookVerifyCallable.VERIFY_SUCESS) {
                        PEPLog.e(BookDownLoadManager.class, "downLoadBook verify error!");
                        // Removing the entry lets a later call start this book again.
                        removeBookDownload(bookId);
                        // This code runs on a pool thread, so the toast is posted to the UI
                        // thread.
                        NetworkUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastPEP.show("没有权限下载");
                            }
                        });
                        // Called on this pool thread after the entry is already gone.
                        if (onStartListener != null) {
                            onStartListener.onError(bookId, BOOK_VERIFY_ERROR);
                        }
                        return;
                    }

                    // 下载书籍的详情
                    Future<Integer> detailCallable = ThreadTool.executorServiceSingle.submit(new BookDetailCallable(bookId,needSectionList,getFullBook));
                    // Same pattern as verify: block, and on any result other than DETAIL_SUCESS
                    // remove the entry and report BOOK_DETAIL_ERROR.
                    Integer resultDetail = detailCallable.get();
                    if (resultDetail != BookDetailCallable.DETAIL_SUCESS) {
                        PEPLog.e(BookDownLoadManager.class, "downLoadBook detail error!");
                        removeBookDownload(bookId);
                        NetworkUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastPEP.show("获取教材详情失败");
                            }
                        });
                        if (onStartListener != null) {
                            onStartListener.onError(bookId, BOOK_DETAIL_ERROR);
                        }
                        return;
                    } else {
                        // This toast is shown once detail succeeds, before the download task is
                        // even submitted.
                        NetworkUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastPEP.show("已加入到下载队列");
                            }
                        });
                    }

                    // 下载书籍
                    ThreadTool.executorServiceSingle.submit(new BookDownloadCallable(bookId));

                    // The download task is only queued and its Future is not kept. onStartDownload
                    // therefore fires right after queueing, and a later failure of that task never
                    // reaches the catch below.
                    if (onStartListener != null) {
                        onStartListener.onStartDownload(bookId);
                    }

                } catch (Exception e) {
                    // Interruption, a task exception or a null result all land here; the entry is
                    // removed but OnStartListener is not told.
                    removeBookDownload(bookId);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Permission gate keyed by this method's name; when it fails the call returns without any
     * message. Downloads with no section list and getFullBook false.
     */
    public void downLoadBook(String book_id) throws Exception {
        if (!PepApp.isFunctionPermission("BookDownLoadManager.getInstance().downLoadBook")) {
            return;
        }
        downLoadBookSection(book_id,null,false);
    }

    /**
     * Same gate under its own name, but passes getFullBook true; the three overloads pass (null,
     * false), (null, true) and (sectionList, false).
     */
    public void downLoadBookSection(String bookId) throws Exception {
        if (!PepApp.isFunctionPermission("BookDownLoadManager.getInstance().downLoadBookSection")) {
            return;
        }
        downLoadBookSection(bookId,null,true);
    }

    /**
     * Has no permission gate of its own and goes straight to the three-argument form.
     */
    public void downLoadBookSection(String bookId, List<Section> sectionList) {
        downLoadBookSection(bookId,sectionList,false);
    }

    /**
     * As in downLoadBookSection, the entry is added before scheduling, so a repeat call for the
     * same book returns at the duplicate check straight away. No verify or detail step runs first.
     */
    public void updateBook(String bookId) {
        if (!PepApp.isFunctionPermission("BookDownLoadManager.getInstance().updateBook")) {
            return;
        }
        if (bookDownloadProgress.get(bookId) != null) {
            return;
        }
        addBookDownload(bookId, null);
        // The outer pool task only submits the update task without waiting for it, so the entry
        // stays until something else removes it.
        ThreadTool.executorServiceFixed.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 下载书籍
                    ThreadTool.executorServiceSingle.submit(new BookUpdateDownloadCallable(bookId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null when the book has no entry, which getBookStatus treats as not currently downloading.
     */
    public BookProgress getBookProgress(String bookId){
        return  bookDownloadProgress.get(bookId);
    }

    /**
     * The permission gate also covers the calls from downLoadBookSection's failure paths; when it
     * fails the entry is kept. Otherwise the download is paused through the listener stored in the
     * entry, then the entry is dropped.
     */
    public void removeBookDownload(String bookId) {
        if (!PepApp.isFunctionPermission("BookDownLoadManager.getInstance().removeBookDownload")) {
            return;
        }
        BookProgress progress = getBookProgress(bookId);
        if(progress != null){
            // For entries made by downLoadBookSection and updateBook this listener is null, since
            // both call addBookDownload with null.
            FileDownloader.getImpl().pause(progress.fileDownloadListener);
        }
        bookDownloadProgress.remove(bookId);
    }

    /**
     * Pauses every stored download first and clears the map only afterwards; removing entries
     * inside the loop would throw ConcurrentModificationException on this HashMap iterator.
     */
    public void pauseAllDownload(){
        if(bookDownloadProgress != null&&bookDownloadProgress.size()>0){
            Iterator<Map.Entry<String,BookProgress>> it = bookDownloadProgress.entrySet().iterator(); //获取map集合里面的映射关系。
            while (it.hasNext()) {//查询下一个元素
                Map.Entry<String,BookProgress> me = it.next();//获取元素
                BookProgress progress = me.getValue();
                if(progress != null){
                    FileDownloader.getImpl().pause(progress.fileDownloadListener);
                }

            }
            bookDownloadProgress.clear();
        }
    }

    public int getDownloadProgresses() {
        if(bookDownloadProgress == null){
            return 0;
        }
        return bookDownloadProgress.size();
    }

    /**
     * Returns -1 when the permission gate fails, and an in-memory entry wins over the database
     * with BOOK_STATUS_DOWNLOAD. Otherwise the stored book status is mapped. No row or an unknown
     * value gives 0; 1 gives 1; 3 gives 4. A stored 2 gives 3 when getSectionsStatusStart returns
     * any section, else 4 when getSectionsStatusPause returns any, else 2. Example: stored status
     * 2 with no started and one paused section returns 4.
     */
    public int getBookStatus(Activity activity, String bookId) {
        if (!PepApp.isFunctionPermission("BookDownLoadManager.getInstance().getBookStatus")) {
            return -1;
        }
        if (bookDownloadProgress.get(bookId) == null) {
            Book book = getBookDataBase().getBookDao().getBook(getCurrentUserId(),bookId);
            // 如果书籍状态是空的
            if(book == null){
                return BOOK_STATUS_UN_DOWNLOAD;
            }else if(book.status == 2) {
                // The started-sections query is checked first, so a book with both started and
                // paused sections reports BOOK_STATUS_UN_DOWNLOAD_ALL.
                List<Section> sections = getBookDataBase().getSectionDao().getSectionsStatusStart(bookId);
                if(book.status == 2&&sections.size()>0){
                    return BOOK_STATUS_UN_DOWNLOAD_ALL;
                }
                List<Section> pausedSections = getBookDataBase().getSectionDao().getSectionsStatusPause(bookId);
                if(book.status == 2&&pausedSections.size()>0){
                    return BOOK_STATUS_SUCESS_UN_DOWNLOAD_ALL;
                }
                return BOOK_STATUS_SUCESS;
            }else if(book.status == 3) {
                return BOOK_STATUS_SUCESS_UN_DOWNLOAD_ALL;
            }else if (book.status == 1){
                return BOOK_STATUS_DOWNLOAD;
            }else {
                return BOOK_STATUS_UN_DOWNLOAD;
            }
        } else {
            return BOOK_STATUS_DOWNLOAD;
        }
    }

    //获取解压状态
    public boolean getBookunZipStatus(String bookId){
        //先检测30
        String unzip30Url = PepApp.getRootPath() + "/resource/pub_cloud/30/" + bookId;
        // Any entry at all, file or folder, under the 30 directory makes the result false before
        // the 21 directory is looked at.
        File file30 = new File(unzip30Url);
        File[] fileList30 = file30.listFiles();
        if(fileList30!=null&&fileList30.length>0){
            return false;
        }

        String unzip21Url = PepApp.getRootPath() + "/resource/pub_cloud/21/" + bookId;
        File file21 = new File(unzip21Url);
        //如果文件为null，说明没有下载，不需要解压
        File[] fileList21 = file21.listFiles();
        // listFiles returns null when the path is missing, is not a directory or cannot be read;
        // all three give true.
        if(fileList21==null)
            return true;
        if(fileList21.length==0)
            return true;
        // Only regular files are checked and subfolders are skipped; the first file ending in
        // .ppub, .images or .zip gives false. Example: a 21 folder holding only a.pdf and a
        // subfolder gives true.
        for(int i = 0;i < fileList21.length;i++){
            if(!fileList21[i].isFile())
                continue;
            if(fileList21[i].getAbsolutePath().endsWith(".ppub")) {
                PEPLog.i(BookUnZipCallable.class,fileList21[i].getAbsolutePath());
                return false;
            }else if(fileList21[i].getAbsolutePath().endsWith(".images")) {
                return false;
            }else if(fileList21[i].getAbsolutePath().endsWith(".zip")) {
                return false;
            }
        }
        return true;
    }

    public interface OnBookStausListener {
        public void onStaus(int localStatus);
    }

    /**
     * bookUpdateCheck calls onLoadDataSucess after a handled response and also on network failure,
     * so it signals that the check ended rather than that it succeeded.
     */
    public interface OnBookUpdateListener {
        public void onLoadDataSucess();
    }

    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    public interface OnStartListener {
        /**
         * 开始下载书籍的所有内容
         *
         * @param bookId
         */
        public void onStartDownload(String bookId);

         /**
         * 下载报错
         *
         * @param bookId
         * @param errorType
         */
        public void onError(String bookId,int errorType);
    }

    /**
     * Called on the main thread by handler. status is the message's what value, and totalSize and
     * throwable come from its MessageData.
     */
    public interface OnDownloadListener {
        public void onProgressStatus(String bookId,long progress,String speedString,int status,long totalSize,Throwable throwable);
    }

    /**
     * Despite its name this appends; the same listener added twice is called twice per message.
     */
    public void setOnDownloadListener(OnDownloadListener onDownloadListener){
        if (onDownloadListeners == null) {
            onDownloadListeners = new ArrayList<>();
        }
        onDownloadListeners.add(onDownloadListener);
    }

    /**
     * Non-static inner class, so each instance holds a reference to the manager; its fields are
     * written by addBookDownload and by handler.
     */
    public class BookProgress {
        public int progress;
        public String speed;
        public int status;
        /**
         * Null in entries created by downLoadBookSection and updateBook.
         */
        public FileDownloadListener fileDownloadListener;

        @Override
        public String toString() {
            return "BookProgress{" +
                    "progress=" + progress +
                    ", speed='" + speed + '\'' +
                    ", status=" + status +
                    ", fileDownloadListener=" + fileDownloadListener +
                    '}';
        }
    }

    public BookDataBase getBookDataBase() {
        return PepApp.getBookDataBase();
    }

    /**
     * Permission-gated. Rows tied to the current user (book, marks, resources) are deleted at once
     * on the calling thread. The MMKV flag keyed by "FIRST_" + bookId + userId is set to false;
     * for example, book "b1" and user "u9" give "FIRST_b1u9".
     */
    public void deleteBooks(final String bookId) {
        if (!PepApp.isFunctionPermission("BookDownLoadManager.getInstance().deleteBooks")) {
            return;
        }
        getBookDataBase().getMarkDao().getMarks(getCurrentUserId(),bookId);
        getBookDataBase().getBookDao().deleteBook(getCurrentUserId(),bookId);
        getBookDataBase().getMarkDao().deleteMarkBooks(getCurrentUserId(),bookId);
        getBookDataBase().getResourceDao().deleteMyBookResource(getCurrentUserId(),bookId);
        getBookDataBase().getMarkDao().getMarks(getCurrentUserId(),bookId);
        MMKV.defaultMMKV().putBoolean("FIRST_" + bookId + getCurrentUserId(), false);

        // Sections and files are deleted only when getBook(bookId), the lookup without a user id,
        // finds no row. That deletion runs on a pool thread, and its failures are only printed.
        if (null == getBookDataBase().getBookDao().getBook(bookId)) {
            ThreadTool.executorServiceFixed.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        getBookDataBase().getSectionDao().deleteSection(bookId);
                        FileUtil.deleteBook(bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // OldBookUtil cleanup runs only when the application object exists.
        if (PepApp.getApplication() != null) {
            OldBookUtil.getInstance().deleteBookWithAll(getCurrentUserId(), bookId);
        }
    }

    public String getCurrentUserId() {
        return PepApp.getCurrentUserId();
    }

    /**
     * 检查书籍更新
     */
    public void bookUpdateCheck(OnBookUpdateListener bookUpdateListener) {

        // Every local book of the current user, as returned by getBooks with false, is sent with
        // its tbVersion and resVersion as a JSON array in the form field "tb_list".
        List<Book> localBookList = getBookDataBase().getBookDao().getBooks(getCurrentUserId(), false);

        ArrayList<CheckBook> checkBooks = new ArrayList<>();
        for (Book book : localBookList) {
            checkBooks.add(new CheckBook(book.bookId, book.tbVersion, book.resVersion, null));
        }

        Gson gson = new Gson();
        HashMap<String, String> booksJson = new HashMap<>();
        booksJson.put("tb_list", gson.toJson(checkBooks));

        PEPHttpManager.getInstance().getService(PepApiService.class)
                .checkBookRenew(booksJson).enqueue(new Callback<CheckTbNewModel>() {
            // A network failure still calls the listener, so callers are told the check ended
            // either way; no renew flag changes.
            @Override
            public void onFailure(Call<CheckTbNewModel> call, Throwable t) {
                if (bookUpdateListener != null) {
                    bookUpdateListener.onLoadDataSucess();
                }
            }

            @Override
            public void onResponse(Call<CheckTbNewModel> call, Response<CheckTbNewModel> response) {
                try {
                    if (response.body() != null) {
                        CheckTbNewModel body = response.body();
                        // Each returned entry's renew value is copied onto the current user's
                        // matching local book and saved; books absent from the response keep their
                        // old flag.
                        if (body.tb_list != null) {
                            List<CheckTbNewModel.TbListBean> tbList = body.tb_list;
                            for (CheckTbNewModel.TbListBean tbListBean : tbList) {
                                if (tbListBean != null) {
                                    Book book = getBookDataBase().getBookDao().getBook(getCurrentUserId(),tbListBean.tb_id);
                                    book.renew = tbListBean.renew;
                                    getBookDataBase().getBookDao().updateBook(book);
                                }
                            }
                        }
                    }
                    if (bookUpdateListener != null) {
                        bookUpdateListener.onLoadDataSucess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The request runs synchronously on a pool thread, and the callback is invoked there, not on
     * the main thread. The list is passed on only when the body's _APP_RESULT_OPT_CODE equals 110.
     * Any other code, an empty body or an exception gives an empty list.
     */
    public void getChapterList(String bookId, ChapterListCallBack chapterListCallBack) {
        ThreadTool.executorServiceFixed.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<SectionModel> response = PEPHttpManager.getInstance().getService(PepApiService.class).getSectionsByIds(new String[]{bookId}).execute();
                    int code = response.code();
                    String message = response.message();
                    SectionModel data = response.body();
                    if (data != null && 110 == data._APP_RESULT_OPT_CODE) {
                        List<Section> sectionList = data.chapterlist;
                        chapterListCallBack.onResult(sectionList);
                    } else {
                        chapterListCallBack.onResult(new ArrayList<>());
                    }
                } catch (Exception e) {
                    chapterListCallBack.onResult(new ArrayList<>());
                    e.printStackTrace();
                }
            }
        });

    }

    public interface ChapterListCallBack {
        void onResult(List<Section> sectionList);
    }
}
