/*
 * Shows a book's catalog for one study mode (animation, scene dialogue, test or oral) as a
 * three-column grid, and gates each entry by the user's purchase state. initData stores the book
 * config through addBook. On success it fires two independent requests: sendRequest loads and
 * reshapes the catalog for studyTypeEnum, and requestMyRes loads the user's books to set free and
 * freeModuleNo, which the adapter and the click handlers read. Both requests run again on a local
 * broadcast, on pull-to-refresh, and in onResume after a flagged pause. Leaving is blocked with a
 * dialog while any page of this book is still downloading.
 */
package com.minobex.ns.ui.study;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.minobex.ns.AppContext;
import com.minobex.ns.Constants;
import com.minobex.ns.base.recycler.adapter.BaseRecyclerAdapter;
import com.minobex.ns.base.recycler.fragment.BaseFragment;
import com.minobex.ns.base.recycler.widget.RecyclerRefreshLayout;
import com.minobex.ns.model.SimpleBackPage;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.model.study.RespBookCatalog;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.service.AppOperator;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.adapter.BookIndexAdapter;
import com.minobex.ns.ui.study.core.base.CommonCallback;
import com.minobex.ns.ui.study.core.utils.download.batch.TasksManager;
import com.minobex.ns.ui.study.core.widget.dialog.DialogUtils;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.utils.NetworkUtils;
import com.minobex.ns.widget.EmptyLayout;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdk.listener.AddBookListener;
import com.minobex.sdkns.R;
import com.topstcn.core.AppManager;
import com.topstcn.core.utils.Lists;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

/**
 * 目录页面
 *
 */

public class BookIndexFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener, RecyclerRefreshLayout.SuperRefreshLayoutListener {

    RecyclerView recyclerView;
    EmptyLayout emptyLayout;
    ImageButton ivDownload;
    RecyclerRefreshLayout mRefreshLayout;

    /**
     * Base cache key; getCacheKey appends the study type code so each mode keeps its own cached
     * catalog.
     */
    private static final String CACHE_KEY = "s_ani_index_04";

    protected String bookId;
    protected String bookName;

    private BookIndexAdapter adapter;

    /**
     * True when the user owns this book, set by requestMyRes. It stays false until that response
     * arrives, so clicks made before then go through the pay checks.
     */
    protected boolean free;
    /**
     * Highest free position for an unowned book, taken from the purchase response and compared
     * with BookInfo.getPos in onItemClick; 0 until the response arrives.
     */
    private int freeModuleNo;

    /**
     * Catalog after the mode-specific build and after empty entries are removed; this is what the
     * adapter shows and what is cached.
     */
    private List<RespBookCatalog> mResult;
    /**
     * Copy of the catalog taken before removeEmptyData runs, so the unit grouping built in
     * onItemClick for SCENE and ORAL works on the full list.
     */
    private List<RespBookCatalog> mSourceResult;
    protected StudyTypeEnum studyTypeEnum;
    private RespMyBookList mMyRes;
    /**
     * Set while a pull refresh is running so a second one is ignored; reset in the catalog
     * request's onFinish.
     */
    private boolean isRefresh = false;
    /**
     * Set before opening batch download, and on stop for the WAIYANAI channel; onResume reloads
     * once and clears it.
     */
    private boolean isResumeRequest = false;

    private String groupName;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reloads only the purchase state, not the catalog, when the book-detail back broadcast
     * arrives; registered in initWidget and unregistered in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH)) {
                //初始化获取列表数据。
                requestMyRes();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.us_fragment_touch_ani_view;
    }

    @Override
    public boolean onBackPressed() {
        onBookIndexBackPressed();
        return super.onBackPressed();
    }

    @Override
    protected void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        if (bundle != null) {
            bookId = bundle.getString("bookId");
            bookName = bundle.getString("bookName");
            groupName = bundle.getString("groupName");
            studyTypeEnum = (StudyTypeEnum) bundle.getSerializable("studyType");
        }
    }

    @Override
    public void initWidget(View view) {
        IntentFilter intentFilter = new IntentFilter(UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH);
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        recyclerView = view.findViewById(R.id.recyclerView);
        emptyLayout = view.findViewById(R.id.error_layout);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        ivDownload = view.findViewById(R.id.tit_download);
        ivDownload.setOnClickListener(this);

        mRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mRefreshLayout.setSuperRefreshLayoutListener(this);
        mRefreshLayout.setCanLoadMore(false);
        // Built with freeModuleNo 0 and free false; the real values reach the adapter later
        // through setAuthInfo.
        adapter = new BookIndexAdapter(mContext, bookId, studyTypeEnum, freeModuleNo, free, 0, this);
        adapter.setOnItemClickListener(this);

        // Tapping the error layout reruns initData, i.e. addBook followed by both requests.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        // GridLayoutManager extends LinearLayoutManager, so the cast below holds.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        ((LinearLayoutManager) layoutManager).setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // In SCENE mode, a group name containing the given marker shows a toast and closes the
        // host activity.
        if (studyTypeEnum.equals(StudyTypeEnum.SCENE)) {
            //高中去掉情景对话
            if (groupName != null && groupName.contains("高中")) {
                SimpleToast.show(mContext, "没有此功能");
                ((Activity) mContext).finish();
            }
        }
        // TEST and ORAL offer no download button.
        if (studyTypeEnum.equals(StudyTypeEnum.TEST) || studyTypeEnum.equals(StudyTypeEnum.ORAL)) {
            ivDownload.setVisibility(View.GONE);
        }
        // The title back button runs the same download check as onBackPressed but skips the base
        // back handler.
        titBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBookIndexBackPressed();
            }
        });
    }


    /**
     * Loads every stored page record for bookId. For each record it finds the record with the same
     * start page through TasksManager and asks for the download status of its task id and local
     * path. The first one still in progress shows the whole-book download dialog and returns
     * without closing. If none is in progress, or the list is empty, the activity finishes.
     */
    public void onBookIndexBackPressed() {
        List<BookInfo> list = DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookId);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            BookInfo bookInfo2 = TasksManager.getImpl().getByStartPageNo(list, list.get(i).getPageStartNo());
            if (TasksManager.getImpl().getStatus(bookInfo2.getTaskId(), bookInfo2.getLocalPath()) == FileDownloadStatus.progress) {
                DialogUtils.showWholeBookDownLoadOutDialog(mContext, StudyTypeEnum.POINT);
                return;
            }
        }
        ((Activity) mContext).finish();

    }

    @Override
    public void initData() {
        // On the TIANJIN channel, a book id containing "sh" gets a fixed title; every other case
        // shows the study type name.
        if (ChannelUtils.getChanel().equals("TIANJIN")) {
            if (bookId.contains("sh")) {

                titTitle.setText("看视频");

            } else {
                titTitle.setText(studyTypeEnum.getName());
            }
        } else {
            titTitle.setText(studyTypeEnum.getName());
        }
        addBook(mContext, bookId, new AddBookListener() {
            @Override
            public void onFailure(String code, String msg) {

            }

            @Override
            public void onSuccess() {
                sendRequest();
                requestMyRes();
            }
        });

    }

    /**
     * Looks the book up in NsData; null reports code 2001 and stops. Otherwise it saves the book
     * config and reports success only from the save callback, so the requests start after the
     * config is stored.
     */
    private void addBook(Context context, String bookId, AddBookListener addBookListener) {
        RespBook respBook = NsData.getBook(bookId);
        if (respBook == null) {
            addBookListener.onFailure("2001", "该书籍【" + bookId + "】不存在");
            return;
        }
        NsData.saveBookConfig(context, respBook, new CommonCallback() {
            @Override
            public void callbback() {
                addBookListener.onSuccess();
            }
        });
    }

    /**
     * Fetches the catalog; success builds the view and caches it, failure shows the network error,
     * and onFinish ends any refresh.
     */
    private void sendRequest() {
        NsApi.getBookCatalog(mContext, bookId, new TextHandler(mContext) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // When isQuit reports true, the current activity is finished instead of touching
                // the views.
                if (!isQuit()) {
                    try {
                        mResult = JSON.parseArray(content, RespBookCatalog.class);
                        // Each mode reshapes the parsed list with its own builder; TEST and ORAL
                        // share one, and any other mode yields an empty catalog.
                        switch (studyTypeEnum) {
                            case ANI:
                                mResult = NsData.buildBookCatalogForAni(bookId, mResult);
                                break;
                            case SCENE:
                                mResult = NsData.buildBookCatalogForScene(bookId, mResult);
                                break;
                            case TEST:
                            case ORAL:
                                mResult = NsData.buildBookCatalogForTestAndOral(bookId, mResult);
                                break;

                            default:
                                mResult = Lists.newArrayList();
                                break;
                        }
                        mSourceResult = Lists.newArrayList();
                        mSourceResult.addAll(mResult);

                        //去掉空的集合
                        NsData.removeEmptyData(mResult);

                        buildView();
                        // The cache write runs off the UI thread and keeps the shown catalog for
                        // five minutes under the mode-specific key.
                        AppOperator.runOnThread(new Runnable() {
                            @Override
                            public void run() {
                                mCache.put(getCacheKey(), (Serializable) mResult,
                                        Constants.CACHE_TIME_5MIN);
                            }
                        });

                    } catch (Exception e) {
                        // Any exception while parsing or building is logged and the stored token
                        // is cleared.
                        try {
                            TLog.e(getClass().getName(), e.getMessage());
                            NsData.clearToken();
                        } catch (Exception e2) {
                            TLog.e(getClass().getName(), e2.getMessage());
                        }
                    }
                } else {
                    AppManager.getAppManager().finishActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable t) {
                super.onFailure(statusCode, headers, content, t);
                // A failed request replaces the grid with the network error layout.
                emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure, so the refresh flag and the
                // spinner are always reset.
                isRefresh = false;
                mRefreshLayout.onComplete();
            }

        });

    }

    private String getCacheKey() {
        // For example, a study type whose code is X gives "s_ani_index_04_X".
        return CACHE_KEY + "_" + studyTypeEnum.getCode();
    }

    @Override
    public void onRefreshing() {
        // Ignored while a refresh is in progress. Otherwise the spinner is shown, and both
        // requests are posted so they start after that frame.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                sendRequest();
                requestMyRes();
            }
        });

    }

    @Override
    public void onLoadMore() {

    }

    private void buildView() {
        adapter.setItems(mResult);
        // During a refresh the empty layout is left as it is; otherwise it is hidden once items
        // are set.
        if (!isRefresh) {
            emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        }
    }

    /**
     * 加载我的书籍
     */
    private void requestMyRes() {

        String channel = AppContext.getChannel();
        // Reads AppContext.getChannel and compares it with lowercase "tianjin". An empty or any
        // other channel uses getMyBooks; only "tianjin" uses getMySdkBooks.
        if (StringUtils.isEmpty(channel) || !channel.equals("tianjin")) {
            //正常逻辑
            NsApi.getMyBooks(mContext, new TextHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    super.onSuccess(statusCode, headers, content);
                    TLog.log("getMyRes-->" + content);
                    if (!isQuit()) {
                        // getVisiable may close the screen. Next, free comes from hasBookRes with
                        // every comma stripped from bookId (e.g. "a,b" becomes "ab"), and
                        // freeModuleNo is the getDefaultX entry at this mode's index.
                        mMyRes = JSON.parseObject(content, RespMyBookList.class);
                        getVisiable(mMyRes);
                        free = NsData.hasBookRes(StringUtils.replace(bookId, ",", ""), mMyRes);  //判断是否已经订购
                        freeModuleNo = mMyRes.getDefaultX().get(studyTypeEnum.getIndex());  //获取对应的模块权限等级
                        adapter.setAuthInfo(free, freeModuleNo);
                        // Only this branch forwards the raw response to the SDK pay action log.
                        if (mContext != null) {
                            UniNseSDK.getInstance().uploadPayActionLog(mContext, "", "", true, content);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

            });
        } else {
            //天津渠道：请求sdk书籍列表
            NsApi.getMySdkBooks(mContext, new TextHandler(mContext) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    super.onSuccess(statusCode, headers, content);
                    TLog.log("getMyRes-->" + content);
                    if (!isQuit()) {
                        // Same handling as the other branch, without the pay action log upload.
                        mMyRes = JSON.parseObject(content, RespMyBookList.class);
                        getVisiable(mMyRes);
                        free = NsData.hasBookRes(StringUtils.replace(bookId, ",", ""), mMyRes);  //判断是否已经订购
                        freeModuleNo = mMyRes.getDefaultX().get(studyTypeEnum.getIndex());  //获取对应的模块权限等级
                        adapter.setAuthInfo(free, freeModuleNo);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

            });
        }
    }

    //获取相关科目的模块是否已经被设置为不可使用
    private void getVisiable(RespMyBookList mMyRes) {
        // Checks only when the list holds at least six entries. If the entry at this mode's index
        // is anything but 1, the mode is disabled: it broadcasts the SDK authority intent with
        // that index and closes the activity. Indexes 2 to 5 also carry a message; e.g. index 3
        // with value 0 sends the scene dialogue message.
        List<Integer> list = mMyRes.getVisiable();
        int index = studyTypeEnum.getIndex();
        if (list != null && list.size() >= 6) {
            if (list.get(index) != 1) {
                Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_AUTHORITY);
                intent.putExtra("indexId", index);
                if (index == 2)
                    intent.putExtra("message", "看动画功能无权限");
                if (index == 3)
                    intent.putExtra("message", "情景对话功能无权限");
                if (index == 4)
                    intent.putExtra("message", "语音评测功能无权限");
                if (index == 5)
                    intent.putExtra("message", "口语练习功能无权限");
                UIHelper.sendBroadcast(mContext, intent);
                ((Activity) mContext).finish();
            }
        }
    }


    /**
     * Confirm starts downloadBook and cancel only dismisses; after show, the dialog width is set
     * to the full display width.
     */
    public void showWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tip_not_wifi_confirm), (dialog, which) -> {
            downloadBook();
            dialog.dismiss();
        });
        builder.setNegativeButton(getResources().getString(R.string.tip_not_wifi_cancel), (dialog, which) -> {
            dialog.dismiss();
        });

        builder.setOnCancelListener(DialogInterface::dismiss);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        // Without a network connection only a toast is shown; otherwise it goes straight to
        // downloadBook.
        if (v.getId() == R.id.tit_download) {
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                SimpleToast.show(mContext, R.string.tip_no_internet);
            } else {
                downloadBook();
            }
        }

    }

    public void downloadBook() {
        // Not logged in sends the SDK login broadcast and stops. An unowned book sends the no-pay
        // intent with empty ids on WAIYANAI, or shows the pay tip elsewhere. An owned book sets
        // isResumeRequest so both requests rerun on return, then opens batch download with the
        // lowercase key "bookid".
        if (!AppContext.getInstance().isLogin()) {
            UIHelper.sendBroadcast(mContext, new Intent(UIHelper.INTENT_ACTION_SDK_LOGIN));
            return;
        }
        final BookInfo bookInfo = new BookInfo();
        bookInfo.setBookId(bookId);
        bookInfo.setBookName(bookName);
        if (!free) {
            UniNseSDK.getInstance().setmCurentActivityContext(mContext);
            if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                UniNseSDK.getInstance().setmCurentActivityContext(mContext);
                Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                intent.putExtra("goodId", "");
                intent.putExtra("bookId", "");
                UIHelper.sendBroadcast(mContext, intent);
            } else {
                DialogUtils.showPayTip(mContext, bookInfo);
            }
            return;
        }
        isResumeRequest = true;
        Bundle bundle = new Bundle();
        bundle.putString("bookid", bookId);
        bundle.putSerializable("studyTypeEnum", studyTypeEnum);
        UIHelper.showSimpleNoActonBar(mContext, SimpleBackPage.BATCH_DOWNLOAD, bundle);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(View view, int position, long id) {
        // Finds the stored page record by the catalog entry's page number; the pay checks below
        // read it.
        RespBookCatalog bookCatalog = adapter.getItem(position);
        Log.e("xxxxx11111", "11111");
        BookInfo bookInfo = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(bookId, bookCatalog.getPNumber());

        //直接点读已开通的书中的点读时，进行，免费页码的校验。
        if (!free) {
            // For an unowned book, ids containing "sh" allow only pages whose zip tag starts with
            // "0_". Other books allow positions up to freeModuleNo; e.g. freeModuleNo 2 with pos 3
            // leads to the no-pay intent or the pay tip and stops.
            UniNseSDK.getInstance().setmCurentActivityContext(mContext);
            if (bookInfo.getBookId().contains("sh")) {
                if (!bookInfo.getZipTag().startsWith("0_")) {
                    if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                        Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                        intent.putExtra("goodId", "");
                        intent.putExtra("bookId", "");
                        UIHelper.sendBroadcast(mContext, intent);
                    } else {
                        DialogUtils.showPayTip(mContext, bookInfo);
                    }
                    return;
                }
            } else {
                if (bookInfo.getPos() > freeModuleNo) {
                    if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                        Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                        intent.putExtra("goodId", "");
                        intent.putExtra("bookId", "");
                        UIHelper.sendBroadcast(mContext, intent);
                    } else {
                        DialogUtils.showPayTip(mContext, bookInfo);
                    }
                    return;
                }
            }
        }

        // Only entries with view mode 6 open a page; any other mode does nothing after the checks.
        if (bookCatalog != null && bookCatalog.getViewMode() == 6) {

            Bundle args = new Bundle();

            switch (studyTypeEnum) {
                case ANI:
                    args.putString("bookId", bookId);
                    args.putSerializable("bookCatalog", bookCatalog);
                    UIHelper.showSimpleNoActonBar(mContext, SimpleBackPage.TOUCH_ANI_PLAYER, args);
                    break;
                case SCENE:
                    args.putString("bookId", bookId);
                    args.putSerializable("bookCatalog", bookCatalog);
                    // The unit group is picked from the unfiltered list by the entry's pindex.
                    args.putSerializable("bookCatalogGroup", (Serializable) NsData.buildCatalogByUnit(mSourceResult).get(
                            bookCatalog.getPindex()));
                    UIHelper.showSimpleNoActonBar(mContext, SimpleBackPage.TOUCH_SCENE, args);
                    break;
                case TEST:
                    args.putString("bookId", bookId);
                    args.putString("bookName", bookName);
                    args.putSerializable("bookCatalog", bookCatalog);
                    args.putSerializable("groupName", groupName);
                    UIHelper.showSimpleNoActonBar(mContext, SimpleBackPage.TOUCH_VOICE_TEST, args);
                    break;
                case ORAL:
                    args.putString("bookId", bookId);
                    args.putSerializable("bookCatalog", bookCatalog);
                    args.putSerializable("bookCatalogGroup", (Serializable) NsData.buildCatalogByUnit(mSourceResult).get(
                            bookCatalog.getPindex()));
                    UIHelper.showSimpleNoActonBar(mContext, SimpleBackPage.TOUCH_ORAL, args);
                    break;
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // On WAIYANAI, any stop flags a reload, so the catalog and purchase state are fetched
        // again on the next resume.
        if (ChannelUtils.getChanel().equals("WAIYANAI"))
            isResumeRequest = true;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initWidget.
        if (mContext != null && mReceiver != null) {
            localBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onResume() {
        // Reloads before the base onResume runs and clears the flag, so one pause leads to one
        // reload.
        if (isResumeRequest) {
            sendRequest();
            requestMyRes();
            isResumeRequest = false;
        }
        super.onResume();
    }

    @Override
    protected boolean lightStatusBar() {
        return true;
    }

}
