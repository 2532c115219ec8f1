/*
 * Shows a three-column grid of books for one catalog group and marks which of them the user owns.
 * The book list is parsed from bundled JSON held in NsData, and the owned-resource list is fetched
 * from the server afterwards. initBundle reads the group and caller type and registers a local
 * receiver that re-fetches owned resources on a detail-screen signal; onDestroy unregisters it.
 * sendRequest is the single reload path, used by initData, pull-to-refresh and taps on the empty
 * layout. An item tap either hands the book back to the calling screen and closes the activity, or
 * opens the book by paid state.
 */
package com.minobex.ns.ui.study;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.minobex.ns.AppContext;
import com.minobex.ns.base.recycler.adapter.BaseRecyclerAdapter;
import com.minobex.ns.base.recycler.fragment.BaseFragment;
import com.minobex.ns.base.recycler.widget.GridSpacingItemDecoration;
import com.minobex.ns.base.recycler.widget.RecyclerRefreshLayout;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.model.study.RespBookGroup;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.adapter.BookAdapter;
import com.minobex.ns.ui.study.core.widget.dialog.BookDialog;
import com.minobex.ns.widget.EmptyLayout;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdkns.R;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

/**
 * 图书列表内容
 */

public class BookFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener,
        RecyclerRefreshLayout.SuperRefreshLayoutListener {

    private static final String CACHE_KEY = "s_books";
    /**
     * Catalog group read from the bundle; buildView passes it to NsData.buildBookData2 to choose
     * which books fill the grid, and it stays null when no bundle was given.
     */
    private String groupName;
    /**
     * Caller type that decides what onItemClick does: "study", "word", or any other value
     * including null.
     */
    public String source;

    public BookAdapter adapter;

    RecyclerView recyclerView;

    EmptyLayout emptyLayout;

    RecyclerRefreshLayout mRefreshLayout;
    /**
     * Guards pull-to-refresh against overlap: set in onRefreshing and cleared only in the
     * owned-resource request's onFinish, so it stays true until that request ends in success or
     * failure.
     */
    private boolean isRefresh = false;
    LocalBroadcastManager localBroadcastManager;

    /**
     * Owned-resource list from the last successful response; null until one arrives, and hasRes
     * passes it on unchanged.
     */
    private RespMyBookList mMyRes;
    private Map<String, RespBook> mResult;
    private List<RespBookGroup> respBookGroupList;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the owned-resource list is reloaded here; the book list itself is left as it
            // is.
            switch (intent.getAction()) {
                case UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH:
                    getMyRes();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler_view;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        if (bundle != null) {
            groupName = bundle.getString("BUNDLE_KEY_CATALOG");
            source = bundle.getString("BUNDLE_KEY_TYPE");
        }
        // Registering here pairs with the unregister in onDestroy, so the receiver lives for the
        // fragment's lifetime.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter(UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH);
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void initWidget(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        emptyLayout = (EmptyLayout) root.findViewById(R.id.error_layout);

        mRefreshLayout = (RecyclerRefreshLayout) root.findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mRefreshLayout.setSuperRefreshLayoutListener(this);
        // Load-more is off because the whole list comes from local data in one step, which is why
        // onLoadMore is empty.
        mRefreshLayout.setCanLoadMore(false);

        adapter = new BookAdapter(mContext, this, 0);
        adapter.setOnItemClickListener(this);

        // The span count of 3 matches the column count given to the spacing decoration below, so
        // the spacing lines up with the grid columns.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 3);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 50, true));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    @Override
    public void initData() {
        sendRequest();
    }

    private void sendRequest() {
        // The list is parsed again from NsData.bookJson on each call, so every reload path
        // rebuilds it without a network call.
        respBookGroupList = JSON.parseArray(NsData.bookJson, RespBookGroup.class);
        buildView();
        // The book list is already complete here; the owned-resource request is still pending and
        // calls onComplete again in its onFinish.
        mRefreshLayout.onComplete();
    }

    @Override
    public void onRefreshing() {
        // A second pull while the first request is still running is ignored.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        mRefreshLayout.setRefreshing(true);
        // Posting defers the reload until after the refresh indicator has been shown, rather than
        // running it inside the listener callback.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    private void buildView() {
        // Items are replaced wholesale, then ownership is fetched asynchronously and the adapter
        // is notified again once it arrives.
        adapter.setItems(NsData.buildBookData2(groupName,respBookGroupList));
        getMyRes();
        // During a pull-to-refresh the empty layout is left untouched.
        if (!isRefresh) {
            emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        }
    }

    public boolean hasRes(String id) {
        return NsData.hasBookRes(id, mMyRes);
    }

    private void getMyRes() {
        String channel = AppContext.getChannel();
        // The "tianjin" channel uses a separate endpoint; the emptiness check comes first so
        // equals is never called on a null channel.
        if (!StringUtils.isEmpty(channel) && channel.equals("tianjin")){
            NsApi.getMySdkBooks(mContext, new TextHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String result) {
                    super.onSuccess(statusCode, headers, result);
                    TLog.log("getMyRes-->" + result);
                    // After the screen has quit, the response is dropped so a closed view is not
                    // updated.
                    if (!isQuit()) {
                        mMyRes = JSON.parseObject(result, RespMyBookList.class);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Clearing the flag in onFinish releases the refresh guard whether the request
                    // succeeded or failed.
                    isRefresh = false;
                    mRefreshLayout.onComplete();
                }
            });
        }else {
            NsApi.getMyBooks(mContext, new TextHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String result) {
                    super.onSuccess(statusCode, headers, result);
                    TLog.log("getMyRes-->" + result);
                    if (!isQuit()) {
                        mMyRes = JSON.parseObject(result, RespMyBookList.class);
                        adapter.notifyDataSetChanged();
                    }
                    // The raw response is reported with a success flag of true here and false in
                    // onFailure, so both outcomes are logged.
                    if (mContext != null) {
                        UniNseSDK.getInstance().uploadPayActionLog(mContext, "", "", true, result);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
                    super.onFailure(statusCode, headers, result, throwable);
                    if (mContext != null) {
                        UniNseSDK.getInstance().uploadPayActionLog(mContext, "", "", false, result);
                    }
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    isRefresh = false;
                    mRefreshLayout.onComplete();
                }
            });
        }
    }

    @Override
    protected boolean lightStatusBar() {
        return true;
    }

    @Override
    protected void onBindViewAfter(View root) {
        super.onBindViewAfter(root);
        // The empty layout is hidden as soon as the view is bound, because the list is filled from
        // local data rather than awaited.
        emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        RespBook book = adapter.getItem(position);
        // A position with no book does nothing.
        if (book != null) {
            // For the study caller the book is broadcast back and the activity is closed; mContext
            // must be an Activity for the cast below.
            if (StringUtils.equals("study", source)) {
                //回到 StudyFragment中
                Intent intent = new Intent(UIHelper.INTENT_ACTION_STUDY_INDEX_REFRESH_BOOKS);
                intent.putExtra("book", book);
                UIHelper.sendBroadcast(mContext, intent);
                ((Activity) mContext).finish();
            } else if (StringUtils.equals("word", source)) {
                //回到 MemoryFragment中
                Intent intent = new Intent(UIHelper.INTENT_ACTION_MEMORY_INDEX_REFRESH_BOOKS);
                intent.putExtra("book", book);
                UIHelper.sendBroadcast(mContext, intent);
                ((Activity) mContext).finish();
            } else {
                // A paid book opens the study screen and is also returned to the caller as
                // RESULT_OK before the activity closes; an unpaid one shows a dialog and the
                // activity stays open.
                if (book.getPaid()) {
                    UIHelper.jumpToStudy((FragmentActivity) mContext, book);
                    Intent intent = new Intent();
                    intent.putExtra("book", book);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mContext).finish();
                } else {
                    new BookDialog(mContext, (FragmentActivity) mContext, book).show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in initBundle, so broadcasts no longer reach this
        // fragment once it is destroyed.
        if (null != mContext) {
            if (mReceiver != null) {
                localBroadcastManager.unregisterReceiver(mReceiver);
            }
        }
    }
}
