/*
 * Covers a page while it loads or fails. setErrorType switches between a spinner with text, a
 * retry message, a no-data message, or hiding the view, and remembers the state. That state drives
 * isLoading and decides whether a tap reaches the listener set by setOnLayoutClickListener, so
 * only the error state retries.
 */
package com.minobex.ns.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minobex.sdkns.R;

/**
 * The state cover of a page: loading (a spinner and a line of text, the state it starts in when
 * its layout shows it),
 * network error (a tap calls the layout click listener to retry), no data, or hidden. Any other
 * type hides it.
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    /**
     * Starts as loading, to match the text set in the constructor.
     */
    private int mErrorState = NETWORK_LOADING;
    private final ProgressBar progressBar;
    private final TextView tvContent;
    private OnClickListener listener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        inflate(context, R.layout.view_error_layout, this);
        progressBar = findViewById(R.id.animProgress);
        tvContent = findViewById(R.id.tv_error_layout);
        // The view listens to its own taps and forwards them only in the error state.
        setOnClickListener(this);
        // starts loading; whether it shows is the layout's choice
        tvContent.setText(R.string.error_view_loading);
    }

    public void setErrorType(int type) {
        // The view is shown first so that every listed state appears; the default case then hides
        // it again.
        setVisibility(View.VISIBLE);
        // The type is stored even when it is unknown, so after setErrorType(HIDE_LAYOUT) isLoading
        // is false and taps do nothing.
        mErrorState = type;
        switch (type) {
            case NETWORK_ERROR:
                progressBar.setVisibility(View.GONE);
                tvContent.setText(R.string.error_view_network_error_click_to_refresh);
                break;
            case NETWORK_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                tvContent.setText(R.string.error_view_loading);
                break;
            case NODATA:
                progressBar.setVisibility(View.GONE);
                tvContent.setText(R.string.error_view_no_data);
                break;
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    /** True while the cover shows loading. */
    public boolean isLoading() {
        // Both conditions must hold: a view left in the loading state but hidden by setVisibility
        // does not count as loading.
        return mErrorState == NETWORK_LOADING && getVisibility() == View.VISIBLE;
    }

    /** The loading line's text, e.g. the download progress. */
    public void setDataContent(String text) {
        // Only the text changes; the next setErrorType puts back the state's own text.
        tvContent.setText(text);
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mErrorState == NETWORK_ERROR && listener != null) {
            // The listener receives this layout as the clicked view.
            listener.onClick(v);
        }
    }
}
