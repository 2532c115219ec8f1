/*
 * Makes a SwipeRefreshLayout its own refresh listener and passes pull gestures on to a
 * SuperRefreshLayoutListener. Nothing in this class triggers onLoadMore; code outside calls it
 * when the list reaches its end, and setCanLoadMore decides whether that reaches the listener.
 */
package com.minobex.ns.base.recycler.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a list: a pull calls the listener's onRefreshing; onComplete ends the
 * refresh. Loading more on reaching the end is reported through onLoadMore while it is allowed.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    private SuperRefreshLayoutListener listener;
    private boolean canLoadMore = true;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering itself here means any later setOnRefreshListener call would replace the
        // forwarding.
        setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // With no listener the spinner keeps turning until onComplete is called.
        if (listener != null) listener.onRefreshing();
    }

    public void setSuperRefreshLayoutListener(SuperRefreshLayoutListener listener) {
        this.listener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** Asks the listener for more, when that is allowed. */
    public void onLoadMore() {
        if (canLoadMore && listener != null) listener.onLoadMore();
    }

    /** Ends the refresh indicator. */
    public void onComplete() {
        // Only stops the spinner; canLoadMore is left as it was.
        setRefreshing(false);
    }

    public interface SuperRefreshLayoutListener {
        void onRefreshing();

        void onLoadMore();
    }
}
