/*
 * Lets a host app bind a user session, download, list and delete cached textbook resources, open
 * study screens and read learning records, with results reported through listener callbacks. The
 * init method loads the book catalog JSON into NsData.bookJson, taking it from the network, then
 * from saved preferences, then from a built-in default. It then calls initData, which sends a
 * signed init request and, on success, stores tokens in AppContext and sets auid and appid. Most
 * later calls check that auid is non-blank and that AppContext reports a login, so init must
 * succeed first. Downloads go from addBook to createDownLoadTask to DlManager, and downloadUidMap
 * records running task ids for the stop, cancel and download-list calls.
 */
package com.minobex.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minobex.ns.AppContext;
import com.minobex.ns.Constants;
import com.minobex.ns.model.SimpleBackPage;
import com.minobex.ns.model.log.ClientActionLogRequest;
import com.minobex.ns.model.log.ClientActionProduceLogRequest;
import com.minobex.ns.model.memory.UserStudyProcess;
import com.minobex.ns.model.statistics.UserLearning;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.core.base.CommonCallback;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.core.utils.download.DlSimpleCallback;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.utils.EquipmentUtils;
import com.minobex.ns.utils.NetworkUtils;
import com.minobex.ns.utils.SharedPreferencesUtils;
import com.minobex.ns.utils.ToastUtils;
import com.minobex.sdk.listener.AddBookListener;
import com.minobex.sdk.listener.DeleteBookListener;
import com.minobex.sdk.listener.DownLoadListener;
import com.minobex.sdk.listener.InitListener;
import com.minobex.sdk.listener.LearningHistoryListener;
import com.minobex.sdk.listener.LogoutListener;
import com.minobex.sdk.listener.OpenBookListener;
import com.minobex.sdk.listener.RefreshBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.sdk.model.ActionTypeEnum;
import com.minobex.sdk.model.RespInit;
import com.minobex.sdkns.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.topstcn.core.services.api.ApiHttpClient;
import com.topstcn.core.utils.CollectionUtils;
import com.topstcn.core.utils.CyptoUtils;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;
import com.topstcn.core.utils.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance holds the session ids, the download task map and the application reference
 * that all of the methods below read.
 */
public class UniNseSDK {
    /**
     * Created on the first getInstance call and reused after that; nothing here resets it.
     */
    private static UniNseSDK uniNseSDK = null;
    /**
     * Set by initData only after a successful init that has a listener, or through setAuid; while
     * blank, downBookRes, openBook, refreshBookPayInfo, getLearningHistory and
     * getCurrLearningProcess refuse to act.
     */
    private String auid = null;
    private String appid = null;
    /**
     * Only stored and returned through its accessors; nothing else in this class reads it.
     */
    private int CurentPage = 0;
    // key=bookId_cateType, value=download task id
    private Map<String,Integer> downloadUidMap = new ConcurrentHashMap<>();
    /**
     * Assigned at the start of init; the extract-error handler in createDownLoadTask uploads its
     * log only when this is non-null.
     */
    public Application mApplication;
    /**
     * Only kept for callers through its accessors; no method here reads it.
     */
    public Context mCurentActivityContext;

    /**
     * Returns the single instance, creating it on first use.
     */
    public static UniNseSDK getInstance() {
        if (uniNseSDK == null) {
            uniNseSDK = new UniNseSDK();
        }
        return uniNseSDK;
    }

    private UniNseSDK() {

    }
    
    public String getAuid() {
        return auid;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
    
    /**
     * Hands the context to FileDownloadHelper only when it holds none yet, then passes the folder
     * to DlManager for later downloads. checkCachePath calls this with the renamed default folder.
     */
    public void setBookCachePath(Context context, String path) {
    	if(FileDownloadHelper.getAppContext() == null){
    		FileDownloadHelper.holdContext(context);
    	}
    	DlManager.getInstance(context).setDownLoadPath(path);
    }
    
    public Context getmCurentActivityContext() {
		return mCurentActivityContext;
	}

	public void setmCurentActivityContext(Context mCurentActivityContext) {
		this.mCurentActivityContext = mCurentActivityContext;
	}

    public int getCurentPage() {
		return CurentPage;
	}

	public void setCurentPage(int curentPage) {
		CurentPage = curentPage;
	}

	/**
     * 下载课本资源,下载前先判断缓存中是否存在
     * 
     * @param context
     *            上下文
     * @param bookId
     *            课本id
     * @param cateType
     *            下载类型(图文,音频,都下载)
     * @param downListener
     *            下载监听
     */
    public void downBookRes(final Context context, final String bookId, final int cateType,final DownLoadListener downListener) {
        // The network check runs first, so with no connection the listener gets "-2" and a toast
        // is shown, and addBook is never reached.
        if (!NetworkUtils.isNetworkConnected(context)) {
            downListener.onFailure("-2", "当前没有可用的网络链接");
            ToastUtils.show(context, R.string.tip_no_internet);
            return;
        }
        // When no session is bound, a login broadcast is sent and the method returns without
        // calling downListener, so the caller gets no callback here.
        if (StringUtils.isBlank(auid) || !AppContext.getInstance().isLogin()) {
            UIHelper.sendBroadcast(context, new Intent(UIHelper.INTENT_ACTION_SDK_LOGIN));
            return ;
        }
        // The book config is saved first, and the download task is only created from the success
        // callback. A failure, such as "2001" for a book missing from the catalog, goes straight
        // to downListener.
        addBook(context, bookId, new AddBookListener() {
            @Override
            public void onSuccess() {
                createDownLoadTask(context, bookId, cateType, downListener);
            }

            @Override
            public void onFailure(String code, String msg) {
                downListener.onFailure(code, msg);
            }
        });
    }

    /**
     * 中断当前下载任务
     * @param bookId
     * @param cateType
     */
    public void stopDownBookRes(String bookId, int cateType){
        // The key joins the id and type with an underscore, for example "b12" and 1 give "b12_1".
        // The map entry stays after the pause and is only removed when a download succeeds.
        if(downloadUidMap.containsKey(bookId + "_" + cateType)){
            Integer downloadUid = downloadUidMap.get(bookId + "_" + cateType);
            FileDownloader.getImpl().pause(downloadUid);
        }else{
            TLog.warn("当前bookid【" + bookId + "_" + cateType + "】没有下载中的任务");
        }
    }
    
    /**
     * 中断当前下载任务
     * @param bookId
     * @param cateType
     */
    public void cancelDownBookRes(String bookId, int cateType){
        // Uses the same key lookup and the same FileDownloader pause call as stopDownBookRes, and
        // it also leaves the map entry in place.
        if(downloadUidMap.containsKey(bookId + "_" + cateType)){
            Integer downloadUid = downloadUidMap.get(bookId + "_" + cateType);
            FileDownloader.getImpl().pause(downloadUid);
        }else{
            TLog.warn("当前bookid【" + bookId + "_" + cateType + "】没有下载中的任务");
        }
    }

    /**
     * 移除课本资源
     * 
     * @param context
     *            上下文
     * @param bookId
     *            课本id
     */
    public void deleteBookRes(Context context, String bookId, DeleteBookListener listener) {
        // The database and FileDownloadHelper context are both set up on demand, so this works
        // even if no download or init ran earlier in the process.
        if (DBManager.get().getBookInfoDao() == null) {
            DBManager.get().init(context);
        }
        if(FileDownloadHelper.getAppContext() == null){
    		FileDownloadHelper.holdContext(context);
    	}

        // The query may return several rows; an empty or null result fails with "3001" before any
        // file is touched.
        List<BookInfo> bookCaches = DBManager.get().getBookInfoDao().queryCacheList(bookId);
        if (CollectionUtils.isEmpty(bookCaches)) {
            listener.onFailure("3001", "缓存为空");
            TLog.e("UniNseSDK", "缓存为空");
            return ;
        }
        BookInfo currBook = null;
        // Only a row whose bookId equals the argument exactly is used, and the first such row
        // wins. A non-empty list with no exact match falls through to the "3001" failure below.
        for (BookInfo bookInfo : bookCaches) {
            if (StringUtils.equals(bookId, bookInfo.getBookId())) {
                currBook = bookInfo;
                break;
            }
        }
        if (currBook != null) {
            // If deleting the cached files throws, the exception message goes to the listener with
            // "3001", and the return keeps onSuccess from also being called.
            try {
                NsData.deleteBookCache(context, currBook);
            } catch (Exception e) {
                listener.onFailure("3001", e.getMessage());
                return;
            }
            listener.onSuccess();
        } else {
            listener.onFailure("3001", "当前书籍【" + bookId + "】缓存为空");
            TLog.e("UniNseSDK", "当前书籍【" + bookId + "】缓存为空");
        }

    }

    /**
     * 获取所有已下载本地资源列表
     * 
     * @param context
     *            上下文
     */
    public List<BookInfo> getBookCacheList(Context context) {
        // Same on-demand setup as deleteBookRes, then returns the DAO's list of cached books as it
        // is.
        if (DBManager.get().getBookInfoDao() == null) {
            DBManager.get().init(context);
        }
        if(FileDownloadHelper.getAppContext() == null){
    		FileDownloadHelper.holdContext(context);
    	}

        return DBManager.get().getBookInfoDao().queryCacheList();
    }

    /**
     * 获取当前下载中的本地资源列表
     *
     * @param context
     *            上下文
     * @param bookId
     *            课本id
     */
    public List<BookInfo> getBookDownloadList(Context context, String bookId) {
        // With no recorded task, an empty list is returned at once, before the database is set up.
        if(downloadUidMap == null || downloadUidMap.size() <= 0){
            return new ArrayList<>();
        }
        if (DBManager.get().getBookInfoDao() == null) {
            DBManager.get().init(context);
        }
        if(FileDownloadHelper.getAppContext() == null){
            FileDownloadHelper.holdContext(context);
        }
        // The rows for the book are filtered against the ids of the tasks started in this process.
        // For example, rows with task ids 7 and 9, with the map holding {"b1_1": 7}, give a list
        // holding only the row with id 7.
        List<BookInfo> bookCaches = DBManager.get().getBookInfoDao().queryBookDownloadCacheList(bookId);
        if(bookCaches != null && bookCaches.size() > 0){
            List<BookInfo> resultBooks = new ArrayList<>();
            for(BookInfo bookInfo : bookCaches){
                // A row is added once for each map value equal to its task id, so it appears once
                // unless two keys hold the same id.
                for (Integer curTask : downloadUidMap.values()) {
                    if(curTask.equals(bookInfo.getTaskId())){
                        resultBooks.add(bookInfo);
                    }
                }
            }
            return resultBooks;
        }
        return new ArrayList<>();
    }

    /**
     * 刷新我的图书列表,获取最新的支付状态
     *
     * @param context
     *            上下文
     */
    public void refreshBookPayInfo(final Context context, final String orderId, final RefreshBookListener refreshBookListener) {
        // Fails with "4004" when no session is bound, without any request.
        if (StringUtils.isBlank(auid) || !AppContext.getInstance().isLogin()) {
            refreshBookListener.onFailure("4004", "SDK未初始化");
            return;
        }
        // Fetches the user's book list. The response is logged and uploaded as a pay-refresh
        // action for orderId before the parsed RespMyBookList goes to the listener, and the
        // listener is skipped when the handler reports isQuit.
        NsApi.getMyBooks(context, new TextHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                TLog.i("UniNseSDK", "getMyRes-->" + responseString);
                uploadPayActionLog(context, orderId, "", true, responseString);
                if (!isQuit()) {
                    refreshBookListener.onSuccess(JSON.parseObject(responseString, RespMyBookList.class));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed request uploads a failure pay log with the raw response text and
                // reports "4002" with that same text.
                uploadPayActionLog(context, orderId, "", false, responseString);
                refreshBookListener.onFailure("4002", responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * 展示对应书籍中的课程
     * 
     * @param context
     *            上下文
     * @param bookId
     *            bookid
     * @param actionType
     *            activity类型 （打开图片 音频，动画...交给上层来）
     */
    public void openBook(Context context, String bookId, ActionTypeEnum actionType, OpenBookListener listener) {
        // With no network the listener gets "-2" and a toast, before any session or book check.
        if (!NetworkUtils.isNetworkConnected(context)) {
            listener.onFailure("-2", "当前没有可用的网络链接");
            ToastUtils.show(context, R.string.tip_no_internet);
            return;
        }
        if (StringUtils.isBlank(auid) || !AppContext.getInstance().isLogin()) {
            // Without a session, the third-party manager's init flag is cleared, the listener gets
            // "4004", a failure log is uploaded, and a login broadcast is sent. The log upload is
            // wrapped so that an error in it cannot stop the broadcast.
            NewStandantSdkForThirdManager.getInstance().setHasInit(false);
            listener.onFailure("4004", "用户未绑定登录");
            try{
                uploadOpenBookActionLog(context, bookId, actionType.getName(), "", false, "用户未绑定登录");
            }catch (Exception e){
                TLog.e("打开课本日志上传出错", e.getMessage());
            }
            UIHelper.sendBroadcast(context, new Intent(UIHelper.INTENT_ACTION_SDK_LOGIN));
            return;
        }
        // Looks the book up in the catalog loaded during init. A missing book reports "4003" with
        // the id, and no screen opens.
        RespBook book = NsData.getBook(bookId);
        if(book == null){
            listener.onFailure("4003", "获取图书数据异常|bookid=" + bookId);
            return ;
        }
        // the book screens read the module rows: the database is set up on demand here too
        if (DBManager.get().getBookInfoDao() == null) {
            DBManager.get().init(context);
        }
        // Makes sure the resource folder is set before any book screen starts.
        checkCachePath(context);
        Bundle bundle = new Bundle();
        // POINT opens TOUCH_VIEW_PAGE with bookId and groupName, and FM opens TOUCH_FM with cover
        // and bookId. ANI, SCENE, TEST and ORAL open TOUCH_INDEX with a studyType; SCENE and TEST
        // also pass groupName, and TEST adds bookName. A value not matched here opens no screen,
        // yet the success log and onSuccess below still run.
        if (actionType == ActionTypeEnum.POINT) {
            Log.d("devlog","bookid:" + bookId + ":::groupName:::" + book.getGroupName());
            bundle.putString("bookId", bookId);
            bundle.putString("groupName", book.getGroupName());
            UIHelper.showSimpleNoActonBar(context, SimpleBackPage.TOUCH_VIEW_PAGE, bundle);
        } else if (actionType == ActionTypeEnum.FM) {
            bundle.putString("cover", book.getCover());
            bundle.putString("bookId", bookId);
            UIHelper.showSimpleNoActonBar(context, SimpleBackPage.TOUCH_FM, bundle);
        } else if (actionType == ActionTypeEnum.ANI) {
            bundle.putString("bookId", bookId);
            bundle.putSerializable("studyType", StudyTypeEnum.ANI);
            UIHelper.showSimpleNoActonBar(context, SimpleBackPage.TOUCH_INDEX, bundle);
        } else if (actionType == ActionTypeEnum.SCENE) {
            bundle.putString("bookId", bookId);
            bundle.putString("groupName", book.getGroupName());
            bundle.putSerializable("studyType", StudyTypeEnum.SCENE);
            UIHelper.showSimpleNoActonBar(context, SimpleBackPage.TOUCH_INDEX, bundle);
        } else if (actionType == ActionTypeEnum.TEST) {
            bundle.putString("bookId", bookId);
            bundle.putString("groupName", book.getGroupName());
            bundle.putString("bookName", book.getShowName());
            bundle.putSerializable("studyType", StudyTypeEnum.TEST);
            UIHelper.showSimpleNoActonBar(context, SimpleBackPage.TOUCH_INDEX, bundle);
        } else if (actionType == ActionTypeEnum.ORAL) {
            bundle.putString("bookId", bookId);
            bundle.putSerializable("studyType", StudyTypeEnum.ORAL);
            UIHelper.showSimpleNoActonBar(context, SimpleBackPage.TOUCH_INDEX, bundle);
        }
        // The success log is wrapped so that an upload error cannot keep the listener from getting
        // onSuccess.
        try {
            uploadOpenBookActionLog(context, bookId, actionType.getName(), "", true, "成功");
        }catch (Exception e){
            TLog.e("打开课本日志上传出错", e.getMessage());
        }
        listener.onSuccess(bookId, actionType);
    }

    /**
     * 添加图书
     * 
     * @param context
     *            上下文
     * @param bookId
     *            图书bookId
     * @param addBookListener
     *            添加图书回调
     */
    private void addBook(final Context context, String bookId, final AddBookListener addBookListener) {
        // Gets the book from the catalog in NsData; a missing book fails with "2001" and nothing
        // is saved.
        RespBook book = NsData.getBook(bookId);
        if (book == null) {
            addBookListener.onFailure("2001", "该书籍【" + bookId + "】不存在");
            return;
        }
        // onSuccess is sent only from saveBookConfig's callback, and this method has no failure
        // path once the book is found.
        NsData.saveBookConfig(context, book, new CommonCallback() {
            @Override
            public void callbback() {
                addBookListener.onSuccess();
            }
        });
    }

    /**
     * 创建下载任务
     * 
     * @param mContext
     *            上下文
     * @param bookId
     *            课本id
     * @param cateType
     *            下载类型
     * @param downListener
     *            下载监听
     */
    private void createDownLoadTask(final Context mContext, final String bookId, final int cateType,
            final DownLoadListener downListener) {
        // Reads the stored rows for the book through the DAO. An empty result reports "2001", and
        // the log suggests clearing the database and downloading again.
        List<BookInfo> list = DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookId);
        if (CollectionUtils.isEmpty(list)) {
            downListener.onFailure("2001", "书籍【" + bookId + "】数据库中不存在");
            TLog.e("书籍【" + bookId + "】数据库中不存在", "建议清除数据库重新下载");
            return;
        }
        // Only the first row is used, and cateType is written onto it so that DlManager knows
        // which resources this task fetches.
        BookInfo bookInfo = list.get(0);
        bookInfo.setDownLoadType(cateType);
        // The DlSimpleCallback methods map onto the listener: before marks the start, pause a
        // pause, downloaded the start of extraction, success the finish, and error a failure.
        BaseDownloadTask task = DlManager.getInstance(mContext).download(mContext, bookInfo, new DlSimpleCallback() {

            @Override
            public void before() {
                downListener.onDownloadStart();
            }

            @Override
            public void pause() {
                super.pause();
                downListener.onPause();
            }
            
            @Override
            public void success(long range) {
                // Only type 1 also calls NsData.saveFmData for the book after the download and
                // extraction finish.
                if (cateType == 1) {
                    NsData.saveFmData(mContext, bookId);
                }
                downListener.onSuccess("1002", "下载成功", bookId, cateType);
                // The task id is dropped only here, after success. An error or a pause leaves the
                // entry, so stop, cancel and getBookDownloadList still see it.
                downloadUidMap.remove(bookId + "_" + cateType);
                TLog.i("书籍【" + bookId + "】", "下载解压完成");
            }

            @Override
            public void error(Throwable e) {
                downListener.onFailure("1003", e.getMessage());
                TLog.e("书籍【" + bookId + "】现在解压失败", e.getMessage());
                // The extract-error log is uploaded only once init has stored the application.
                if (mApplication != null) {
                    UniNseSDK.getInstance().uploadSdkActionLog(mApplication, "解压失败", bookId, "", "NAMIBOX", false, bookId + e.getMessage());
                }
            }
            
            @Override
            public void downloaded() {
                super.downloaded();
                TLog.i("书籍【" + bookId + "】", "下载完成解压开始");
                downListener.onUnzipStart();
                
            }
            
            @Override
            public void progress(String url, int current, int total, int speed, int stage) {
                // Stage 0 passes byte counts as download progress. Any other stage is reported as
                // unzip progress, with no numbers passed.
                if (stage == 0) {
                    downListener.onDownloadProgress(current, total);
                } else {
                    downListener.onUnzipProgress();
                }
            }
        });
        // When DlManager returns no task, the book is reported as present with code "1001" and an
        // empty message, and no id is recorded.
        if (task == null) {
            downListener.onSuccess("1001", "", bookId, cateType);
            TLog.i("书籍【" + bookId + "】", "已存在");
        } else {
            // start returns the task id, which is stored under "bookId_cateType". Starting the
            // same book and type again replaces the earlier id.
            int taskId = task.start();
            downloadUidMap.put(bookId + "_" + cateType, taskId);
        }
    }

    public Application getmApplication() {
        return mApplication;
    }

    public void setmApplication(Application mApplication) {
        this.mApplication = mApplication;
    }

    /**
     * 初始化SDK
     * 
     * @param app
     * @param auid
     * @param appid
     * @param isDebug
     * @param listener
     */
    public void init(final Application app,
                     final String auid,
                     final String appid,
                     final String appKey,
                     final String channel,
                     final Boolean isDebug,
                     final InitListener listener) {
        // Without a network nothing is stored. The listener is null-checked here and in initData,
        // so init can be called without one.
        if(!NetworkUtils.isNetworkConnected(app)){
            if (listener != null) {
                listener.onFailure("-2","当前没有可用的网络链接");
            }
            ToastUtils.show(app, R.string.tip_no_internet);
            return;
        }
        // The application and AppContext are set up before the catalog request, because the
        // handlers and the later calls rely on them.
        mApplication = app;
        AppContext.init(app, isDebug);
        // Sets the resource folder early, as openBook does.
        checkCachePath(app);
        // The catalog is fetched only while NsData.bookJson is empty. Otherwise initData runs at
        // once with the catalog already loaded.
        if(StringUtils.isEmpty(NsData.bookJson)){
            NsApi.baseCdnGet(app, "/books/appwx/list2.json", null, new TextHandler(app) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    // The key "items" is renamed to "item" everywhere in the text, for example
                    // {"items":[...]} becomes {"item":[...]}. The result is also saved under
                    // "getBookJson" for the fallback below.
                    NsData.bookJson = responseString.replace("\"items\"", "\"item\"");
                    SharedPreferencesUtils.setString(app,"getBookJson", NsData.bookJson);
                    initData(app, auid, appid, appKey, channel, isDebug, listener);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // On failure the saved copy is used first, then the built-in default with the
                    // same key rename. initData runs in every case, so init goes on with an older
                    // catalog.
                    NsData.bookJson = SharedPreferencesUtils.getString(app, "getBookJson", NsData.bookJson);
                    if(StringUtils.isEmpty(NsData.bookJson)){
                        NsData.bookJson = NsData.bookDefaultJson.replace("\"items\"", "\"item\"");
                    }
                    initData(app, auid, appid, appKey, channel, isDebug, listener);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

            });
        }else{
            initData(app, auid, appid, appKey, channel, isDebug, listener);
        }
    }
    
	/**
	 * This only acts when the "minobex-nse" folder is absent, and it then sets a path with "cache"
	 * replaced by "nse-file". For example, ".../cache/minobex-nse" becomes ".../nse-file/minobex-nse".
	 * The check looks at the unrenamed path, so the path is set again on each call for as long as
	 * that folder does not exist.
	 */
	public void checkCachePath(Context context) {
		String mCachePath = FileDownloadUtils.getDefaultSaveRootPath() +  File.separator + "minobex-nse";
        File file = new File(mCachePath);
        // A missing path is never a directory, so this test depends only on whether the folder
        // exists.
        if(!file.exists() && !file.isDirectory()){
        	setBookCachePath(context, StringUtils.replace(mCachePath, "cache", "nse-file"));
		}
	}
    
    /**
     * Sends the signed init request. Its success handler is what fills AppContext with tokens and
     * marks this object as bound.
     */
    private void initData(final Application app, 
    		final String auid, 
    		final String appid, 
    		final String appKey, 
    		final String channel,
    		final Boolean isDebug, 
            final InitListener listener){
        // The sign string joins the fields in a fixed order with the key last, for example
        // "appid=A&auid=U&timestamp=T&userinfo={}&key=K", and is then SHA-hashed. The server has
        // to build the same string, so "userinfo" must be sent as "{}" exactly as it appears in
        // the sign.
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", appid);
        requestParams.put("auid", auid);
        // The timestamp is built once from the current time and a getRandom(3) value, then used
        // unchanged both as a parameter and inside the sign.
        String timestamp = (new Date()).getTime() + CyptoUtils.getRandom(3) + "";
        requestParams.put("timestamp", timestamp);
        requestParams.put("userinfo","{}");
        String sign = StringUtils.str("appid=",appid,"&auid=",auid, "&timestamp=", timestamp, "&userinfo={}","&key=",appKey);
        sign = CyptoUtils.shaEncode(sign);
        TLog.log("sign---->" + sign);
        requestParams.put("sign", sign);

        // The shared channel holder gets the appid, while the channel argument is stored as the
        // LOGIN_CHANNEL property; uploadInitSdkActionLog later reports the holder's value.
        ChannelUtils.current_channel = appid;
        AppContext.getInstance().setProperty(Constants.LOGIN_CHANNEL, channel);
        NsApi.baseGet(app, "/ucenter/api/v1/outha/initsdk.nse", requestParams, new TextHandler(app) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    try {
                        RespInit ini = JSON.parseObject(responseString, RespInit.class);
                        TLog.log("initsdk.nse-->" + ini);
                        // Only the exact message "success" counts. Entries 0, 2 and 3 of appinfo
                        // are read, so a list with fewer than four entries throws, and the catch
                        // below reports "-2".
                        if (StringUtils.equals(ini.getMessage(), "success")) {
                            AppContext.getInstance().setProperty(Constants.USER_TOKEN, ini.getApitoken());
                            AppContext.getInstance().setProperty(Constants.U_SESSION_ID, ini.getUsessionid());
                            AppContext.getInstance().setProperty(Constants.OBS_TOKEN, ini.getRestoken());
                            AppContext.getInstance().setProperty(Constants.USER_ID, ini.getUuid() + "");
                            AppContext.getInstance().setProperty(Constants.APP_ID_USER, ini.getAppinfo().get(0));
                            AppContext.getInstance().setProperty(Constants.APP_ID_RES, ini.getAppinfo().get(2));
                            AppContext.getInstance().setProperty(Constants.APP_KEY_RES, ini.getAppinfo().get(3));
                            // With a null listener the tokens are still stored, but initLogin,
                            // setAuid and setAppid are skipped, so later calls keep failing their
                            // session checks.
                            if (listener != null) {
                                AppContext.self.initLogin();
                                UniNseSDK.getInstance().setAuid(auid);
                                UniNseSDK.getInstance().setAppid(appid);
                                uploadInitActionLog(app, ini.getUuid() + "", auid, channel, appid, true, ini.getMessage());
                                listener.onSuccess(ini.getUuid() + "");
                            }
                        } else {
                            if (listener != null) {
                                uploadInitActionLog(app, ini.getUuid() + "", auid, channel, appid, false, "initsdk.nse未返回success:" + ini.getMessage());
                                listener.onFailure(ini.getResult(), ini.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            uploadInitActionLog(app, "", auid, channel, appid, false, e.getMessage()!=null?e.getMessage():"");
                            listener.onFailure("-2", "服务故障");
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // A failed request is logged first. Then, when a listener is set, it gets "-2"
                    // with the response text and the throwable message joined together.
                    uploadInitActionLog(app, "", auid, channel, appid, false, throwable.getMessage());
                    if (listener != null) {
                        listener.onFailure("-2","initsdk.nse 报错：" + responseString + throwable.getMessage());
                    }
                }
            });
    }

    /**
     * 设置log打印的开关
     * 
     * @param isEnabled
     */
    public void setTLogSwitch(boolean isEnabled) {
        // Sets a static flag in TLog, so the switch applies to every logging call in the process.
        TLog.DEBUG = isEnabled;
    }

    /**
     * 登出（清除cookie。。。等用户数据）
     * 如果app想切换账号的话,先调用退出登录方法，在做其余操作
     * @param listener 退出回调
     */
    public void logout(LogoutListener listener) {
    	// Clears the HTTP client cookies and AppContext's cookies and init info. auid and appid in
    	// this object, and any running downloads, stay as they are.
    	ApiHttpClient.cleanCookie();
    	if(AppContext.getInstance() != null){
    		AppContext.getInstance().cleanCookie();
    		AppContext.getInstance().cleanInitInfo();
    	}
    	if(listener != null){
    		listener.onSuccess();
    	}
    }
    
    /**
     * Fetches learning time totals between sdate and edate and returns them to the listener as a
     * JSON string.
     */
    public void getLearningHistory(Context context, String sdate, String edate, final LearningHistoryListener learningHistoryListener) {
        RequestParams requestParams = new RequestParams();
        // Without a session the listener gets "4004", and no request is sent.
        if (StringUtils.isBlank(auid) || !AppContext.getInstance().isLogin()) {
            learningHistoryListener.onFailure("4004", "SDK未初始化");
            return;
        }
        requestParams.put("sdate", sdate);
        requestParams.put("edate", edate);
        // The uid, token and session id stored by initData identify the user in this request.
        requestParams.put("users", AppContext.getInstance().getLoginUid());
        requestParams.put("token", AppContext.getInstance().getProperty(Constants.USER_TOKEN));
        requestParams.put("s", AppContext.getInstance().getProperty(Constants.U_SESSION_ID));

        NsApi.getLearningHistory(requestParams, new TextHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                UserLearning userLearning = new UserLearning();
                JSONObject object =  JSON.parseObject(responseString);
                // Only the first entry of the "sum" array is read. Its seven counters are copied
                // into UserLearning and sent back as JSON. A missing or empty "sum" reports "err"
                // with a no-record message.
                if (object.containsKey("sum") && object.getJSONArray("sum").size() > 0) {
                    userLearning.setAllTime(object.getJSONArray("sum").getJSONObject(0).getLong("alltime"));
                    userLearning.setAudio(object.getJSONArray("sum").getJSONObject(0).getLong("audio"));
                    userLearning.setConversation(object.getJSONArray("sum").getJSONObject(0).getLong("conversation"));
                    userLearning.setCr(object.getJSONArray("sum").getJSONObject(0).getLong("cr"));
                    userLearning.setRecitation(object.getJSONArray("sum").getJSONObject(0).getLong("recitation"));
                    userLearning.setSelfRead(object.getJSONArray("sum").getJSONObject(0).getLong("selfread"));
                    userLearning.setStudyF(object.getJSONArray("sum").getJSONObject(0).getLong("studyF"));
                    String resultStr = JSON.toJSONString(userLearning);
                    learningHistoryListener.onSuccess(resultStr);
                }else{
                    learningHistoryListener.onFailure("err", "还没有学习记录");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                super.onFailure(statusCode, headers, responseString, throwable);
                // A request failure passes the raw response text with code "err".
                learningHistoryListener.onFailure("err",responseString);
            }
        });
    }

    /**
     * Collects saved study progress from one preferences file per study type and returns it as a
     * JSON map from book id to a list of entries. Without a session it returns "{}".
     */
    public String getCurrLearningProcess(Context context, String bookId) {
        Map<String, List<UserStudyProcess>> allProcess = new HashMap<>();
        if(StringUtils.isBlank(auid) || !AppContext.getInstance().isLogin()){
            return "{}";
        }
        SharedPreferences prefs = null;
        for (StudyTypeEnum code : StudyTypeEnum.values()) {
            if(code == StudyTypeEnum.POINT){
                prefs = AppContext.getInstance().getPreferences("USER_PROCESS_CACHE_POINT");
            }else if(code == StudyTypeEnum.FM){
                prefs = AppContext.getInstance().getPreferences("USER_PROCESS_CACHE_FM");
            }else if(code == StudyTypeEnum.ANI){
                prefs = AppContext.getInstance().getPreferences("USER_PROCESS_CACHE_ANIMATION");
            }else if(code == StudyTypeEnum.ORAL){
                prefs = AppContext.getInstance().getPreferences("USER_PROCESS_CACHE_ORAL");
            }else if(code == StudyTypeEnum.SCENE){
                prefs = AppContext.getInstance().getPreferences("USER_PROCESS_CACHE_SCENE");
            }else if(code == StudyTypeEnum.TEST){
                prefs = AppContext.getInstance().getPreferences("USER_PROCESS_CACHE_TEST");
            }
            // A type with no preferences file is skipped.
            if(prefs == null){
                continue;
            }
            // A blank bookId takes every key in each file, grouped by key. Otherwise each file
            // gives one entry for bookId, with "" as the value when the key is absent, so the
            // result always holds that bookId.
            if(StringUtils.isBlank(bookId)){
                for (String key : prefs.getAll().keySet()) {
                    UserStudyProcess currProcess = new UserStudyProcess(key,prefs.getString(key, ""), code.getCode());
                    if(allProcess.get(key) == null){
                        allProcess.put(key, new ArrayList<UserStudyProcess>());
                    }
                    allProcess.get(key).add(currProcess);
                }
            }else{
                UserStudyProcess currProcess = new UserStudyProcess(bookId,prefs.getString(bookId, ""), code.getCode());
                if(allProcess.get(bookId) == null){
                    allProcess.put(bookId, new ArrayList<UserStudyProcess>());
                }
                allProcess.get(bookId).add(currProcess);
            }
        }
        return JSON.toJSONString(allProcess);
    }

    /**
     * Sends an init-result log with no handling of the reply. The uid field falls back to "-1"
     * when no login uid exists, and res is "T" or "F".
     */
    private void uploadInitActionLog(Context context, String uid, String auid, String channel, String appid, boolean isSucc, String msg){
        ClientActionLogRequest logRequest = new ClientActionLogRequest();
        logRequest.setActionName("绑定登录");
        if(StringUtils.isBlank(channel)){
            logRequest.setChannel("-");
        }else{
            logRequest.setChannel(channel);
        }
        logRequest.setAppKey("new_standard_sdk");
        logRequest.setEnv("android_dev");
        logRequest.setCategory("android_init_sdk");
        logRequest.setAction("初始化sdk");
        logRequest.setLevel("info");
        if(AppContext.getInstance().getLoginUid() == null){
            logRequest.setUid("-1");
        }else{
            logRequest.setUid(AppContext.getInstance().getLoginUid().toString());
        }
        //上传手机信息
        Map<String, Object> phoneInfo = EquipmentUtils.getPhoneInfo(context);
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("uid", uid);
        msgMap.put("auid", auid);
        msgMap.put("appid", appid);
        if(isSucc){
            msgMap.put("res", "T");
        }else{
            msgMap.put("res", "F");
        }
        msgMap.put("msg", msg);
        msgMap.put("phoneInfo", phoneInfo);
        logRequest.setMsg(JSON.toJSONString(msgMap));

        NsApi.nseClientActionUpload(context, logRequest, new TextHandler(context){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends an error log through the produce endpoint. Its params and msg hold the same JSON:
     * login uid, this object's auid and appid, the shared channel, SDK version, request url,
     * response data, device info and network type.
     */
    public void uploadInitSdkActionLog(Context context, String uid, String auid, String reuesturl, String responsedata){
        ClientActionProduceLogRequest logRequest = new ClientActionProduceLogRequest();
        logRequest.setActionName("接口请求出错");
        logRequest.setLevel("接口错误");
        logRequest.setLoggerName("android");
        logRequest.setMessage("请求接口出错");
        logRequest.setChannel(responsedata);
        logRequest.setAppKey("new_standard_sdk");
        logRequest.setEnv("android_dev");
        logRequest.setCategory("android_error_sdk");
        logRequest.setAction("报错信息");
        logRequest.setLevel("info");
        if(AppContext.getInstance().getLoginUid() == null){
            logRequest.setUid("-1");
        }else{
            logRequest.setUid(AppContext.getInstance().getLoginUid().toString());
        }
        //上传手机信息
        Map<String, Object> phoneInfo = EquipmentUtils.getPhoneInfo(context);
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("uid", AppContext.getInstance().getLoginUid());
        msgMap.put("auid", this.auid);
        msgMap.put("appid", appid);
        msgMap.put("channel",ChannelUtils.current_channel);
        msgMap.put("sdk_version", UniNseSDK.getSdkVer());
        msgMap.put("reuesturl", reuesturl);
        msgMap.put("platfrom", "android");
        msgMap.put("responsedata", responsedata);
        msgMap.put("phoneInfo", phoneInfo);
        // Any connection that isMobileType does not report as mobile is recorded as "wifi".
        if(NetworkUtils.isMobileType(context)){
            msgMap.put("network","mobile");
        }else{
            msgMap.put("network","wifi");
        }
        logRequest.setParams(JSON.toJSONString(msgMap));
        logRequest.setMsg(JSON.toJSONString(msgMap));

        // The reply is only passed to the base handler; nothing here reacts to it.
        NsApi.nseClientProduceUpload(context, logRequest, new TextHandler(context){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends a purchase-refresh log. A blank orderId is sent as "-", and refreshBookPayInfo always
     * passes an empty channel, which becomes "-".
     */
    public void uploadPayActionLog(Context context, String orderId, String channel, boolean isSucc, String msg){
        ClientActionLogRequest logRequest = new ClientActionLogRequest();
        logRequest.setActionName("购买刷新");
        if(StringUtils.isBlank(channel)){
            logRequest.setChannel("-");
        }else{
            logRequest.setChannel(channel);
        }
        logRequest.setAppKey("new_standard_sdk");
        logRequest.setEnv("android_dev");
        logRequest.setCategory("android_pay_sdk");
        logRequest.setAction("购买刷新");
        logRequest.setLevel("info");
        if(AppContext.getInstance().getLoginUid() == null){
            logRequest.setUid("-1");
        }else{
            logRequest.setUid(AppContext.getInstance().getLoginUid().toString());
        }
        //上传手机信息
        Map<String, Object> phoneInfo = EquipmentUtils.getPhoneInfo(context);
        Map<String, Object> msgMap = new HashMap<>();
        // Unlike the top-level uid, which falls back to "-1", this uid is the raw login uid and
        // may be null.
        msgMap.put("uid", AppContext.getInstance().getLoginUid());
        msgMap.put("auid", auid);
        msgMap.put("appid", appid);
        if(StringUtils.isBlank(orderId)){
            msgMap.put("aOrderId", "-");
        }else{
            msgMap.put("aOrderId", orderId);
        }
        if(isSucc){
            msgMap.put("res", "T");
        }else{
            msgMap.put("res", "F");
        }
        msgMap.put("msg", msg);
        msgMap.put("phoneInfo", phoneInfo);
        logRequest.setMsg(JSON.toJSONString(msgMap));

        NsApi.nseClientActionUpload(context, logRequest, new TextHandler(context){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends an open-book log with the book id and action name. The msg uid is copied from the
     * request, so it is "-1" when no one is logged in.
     */
    private void uploadOpenBookActionLog(Context context, String bookId, String actionType, String channel, boolean isSucc, String msg){
        ClientActionLogRequest logRequest = new ClientActionLogRequest();
        logRequest.setActionName("打开课本");
        if(StringUtils.isBlank(channel)){
            logRequest.setChannel("-");
        }else{
            logRequest.setChannel(channel);
        }
        logRequest.setAppKey("new_standard_sdk");
        logRequest.setEnv("android_dev");
        logRequest.setCategory("android_open_sdk");
        logRequest.setAction("打开课本");
        logRequest.setLevel("info");
        if(AppContext.getInstance().getLoginUid() == null){
            logRequest.setUid("-1");
        }else{
            logRequest.setUid(AppContext.getInstance().getLoginUid().toString());
        }
        //上传手机信息
        Map<String, Object> phoneInfo = EquipmentUtils.getPhoneInfo(context);
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("uid", logRequest.getUid());
        msgMap.put("auid", auid);
        msgMap.put("appid", appid);
        msgMap.put("bookid", bookId);
        msgMap.put("actionType", actionType);
        if(isSucc){
            msgMap.put("res", "T");
        }else{
            msgMap.put("res", "F");
        }
        msgMap.put("msg", msg);
        msgMap.put("phoneInfo", phoneInfo);
        logRequest.setMsg(JSON.toJSONString(msgMap));

        NsApi.nseClientActionUpload(context, logRequest, new TextHandler(context){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Sends a general SDK log in which title is used as both the action name and the category; the
     * msg actionType field is always an empty string.
     */
    public void uploadSdkActionLog(Context context, String title, String bookId, String actionType, String channel, boolean isSucc, String msg){
        ClientActionLogRequest logRequest = new ClientActionLogRequest();
        logRequest.setActionName(title);
        if(StringUtils.isBlank(channel)){
            logRequest.setChannel("-");
        }else{
            logRequest.setChannel(channel);
        }
        logRequest.setAppKey("new_standard_sdk");
        logRequest.setEnv("android_dev");
        logRequest.setCategory(title);
        logRequest.setAction("报错信息");
        logRequest.setLevel("info");
        if(AppContext.getInstance().getLoginUid() == null){
            logRequest.setUid("-1");
        }else{
            logRequest.setUid(AppContext.getInstance().getLoginUid().toString());
        }
        //上传手机信息
        Map<String, Object> phoneInfo = EquipmentUtils.getPhoneInfo(context);
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("uid", logRequest.getUid());
        msgMap.put("auid", auid);
        msgMap.put("appid", appid);
        msgMap.put("bookid", bookId);
        msgMap.put("actionType", "");
        if(isSucc){
            msgMap.put("res", "T");
        }else{
            msgMap.put("res", "F");
        }
        msgMap.put("msg", msg);
        msgMap.put("phoneInfo", phoneInfo);
        logRequest.setMsg(JSON.toJSONString(msgMap));

        NsApi.nseClientActionUpload(context, logRequest, new TextHandler(context){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Returns the fixed SDK version string that uploadInitSdkActionLog includes in its logs.
     */
    public static String getSdkVer() {
        return "2.5.0";
    }

}
