/*
 * A bottom toolbar for the e-book reader with list, text, mark and resources buttons; each tap
 * reaches one registered listener as a VIEW_TYPE_* code. The layout is chosen at inflation from
 * PepApp.isPrimaryStudent, and both layouts must contain every id looked up in init. The host can
 * hide or show the resources button and switch the mark button between selected and unselected
 * colours.
 */
package com.dorlavio.core.foxitpep.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.util.EmTintUtils;
import com.dorlavio.core.foxitpep.util.NoDoubleClickUtils;

/**
 * 电子书底部view
 *
 */
public class BookBottomPhoneView extends LinearLayout implements View.OnClickListener {

    /**
     * Codes passed to OnBottomViewClickListener.onItemClick, one per button; listeners compare
     * against these values.
     */
    public final static int VIEW_TYPE_LIST = 100;
    public final static int VIEW_TYPE_TEXT = 101;
    public final static int VIEW_TYPE_MARK = 102;
    public final static int VIEW_TYPE_RES = 103;

    public OnBottomViewClickListener onBottomViewClickListener;
    public LinearLayout bottomList;
    public LinearLayout bottomRes;
    public LinearLayout bottomText;
    public LinearLayout bottomMark;
    public LinearLayout llBottom;
    public ImageView ivMark;
    public TextView tvMark;

    public BookBottomPhoneView(Context context) {
        super(context);
        init(context);
    }

    public BookBottomPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookBottomPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // The layout is inflated directly into this view, so the findViewById calls below search
        // it.
        if (PepApp.isPrimaryStudent()) {
            View.inflate(context, R.layout.view_book_bottom_pad, this);
        } else {
            View.inflate(context, R.layout.view_book_bottom_phone, this);
        }

        bottomList = this.findViewById(R.id.bottom_list);
        bottomText = this.findViewById(R.id.bottom_text);
        bottomMark = this.findViewById(R.id.bottom_mark);
        bottomRes = this.findViewById(R.id.bottom_res);
        llBottom = this.findViewById(R.id.ll_bottom);

        bottomList.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        bottomMark.setOnClickListener(this);
        bottomRes.setOnClickListener(this);
        // Registering a listener on the container makes it clickable, so taps on it are consumed
        // by this view rather than reaching views beneath it.
        llBottom.setOnClickListener(this);

        ivMark = this.findViewById(R.id.iv_mark);
        tvMark = this.findViewById(R.id.tv_mark);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored before the double-click check runs.
        if (onBottomViewClickListener == null) {
            return;
        }
        // 防止重复点击
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        // The ids are distinct resources, so at most one of these checks matches a tap.
        if (v.getId() == R.id.bottom_list) {
            onBottomViewClickListener.onItemClick(VIEW_TYPE_LIST);
        }
        if (v.getId() == R.id.bottom_text) {
            onBottomViewClickListener.onItemClick(VIEW_TYPE_TEXT);
        }
        if (v.getId() == R.id.bottom_mark) {
            onBottomViewClickListener.onItemClick(VIEW_TYPE_MARK);
        }
        if (v.getId() == R.id.bottom_res) {
            onBottomViewClickListener.onItemClick(VIEW_TYPE_RES);
        }
        if (v.getId() == R.id.ll_bottom) {
        }
    }

    /**
     * 是否显示资源列表按钮，如果是资源列表本身则不显示
     * true显示 false不显示
     * @param visible
     */
    public void setBottomResVisibility(boolean visible){
         // Unlike setData, this can show the button again after it was hidden.
         if(!visible){
                bottomRes.setVisibility(GONE);
            }else{
                bottomRes.setVisibility(VISIBLE);
            }
    }

    public void setData(Book book) {
        // Periodicals hide the resources button; other books leave its current visibility
        // unchanged.
        if (book.isPeriodical) {
            bottomRes.setVisibility(View.GONE);
        }
    }

    public void setMarkSelect(boolean select) {
        // Icon tint and label use the same colour: green when selected, grey otherwise.
        if (select) {
            EmTintUtils.setTint(ivMark, 0xFF29a37e);
            tvMark.setTextColor(Color.parseColor("#29A37E"));
        } else {
            EmTintUtils.setTint(ivMark, 0xFF585858);
            tvMark.setTextColor(Color.parseColor("#585858"));
        }

    }

    public interface OnBottomViewClickListener {
        void onItemClick(int type);
    }

    public void setOnBottomViewClickListener(OnBottomViewClickListener onClickListener) {
        // Replaces any earlier listener; passing null makes onClick ignore every tap.
        this.onBottomViewClickListener = onClickListener;
    }
}
