/*
 * An older bottom toolbar that inflates view_book_bottom and registers six buttons, but forwards
 * only a tap on the text button, to the listener's onTestClick; taps on the other five are
 * consumed and ignored.
 */
package com.dorlavio.core.foxitpep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlavio.core.foxitpep.R;

public class BookBottomView extends LinearLayout implements View.OnClickListener {
    public OnBottomViewClickListener onBottomViewClickListener;
    public LinearLayout bottomList, bottomReslist, bottomText, bottomPen, bottomPencil, bottomHot;

    public BookBottomView(Context context) {
        super(context);
        init(context);
    }

    public BookBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context context) {

        // Inflated into this view, so the lookups below search the inflated children.
        View.inflate(context, R.layout.view_book_bottom, this);
        bottomList = this.findViewById(R.id.bottom_list);
        bottomReslist = this.findViewById(R.id.bottom_reslist);
        bottomText = this.findViewById(R.id.bottom_text);
        bottomPen = this.findViewById(R.id.bottom_pen);
        bottomPencil = this.findViewById(R.id.bottom_pencil);
        bottomHot = this.findViewById(R.id.bottom_hot);

        bottomList.setOnClickListener(this);
        bottomReslist.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        bottomPen.setOnClickListener(this);
        bottomPencil.setOnClickListener(this);
        bottomHot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so setOnBottomViewClickListener must be
        // called before the text button can be tapped.
        if (v.getId() == R.id.bottom_text) {
            onBottomViewClickListener.onTestClick();
        }
    }

    public interface OnBottomViewClickListener {
        void onTestClick();
    }

    public void setOnBottomViewClickListener(OnBottomViewClickListener onClickListener) {
        this.onBottomViewClickListener = onClickListener;
    }
}
