/*
 * A simpler title bar that inflates view_book_title and handles its own taps instead of reporting
 * them to a listener. The mark button inserts a new Mark record through the book database's mark
 * DAO, refresh and more each show a toast, and back is registered but does nothing in this class.
 */
package com.dorlavio.core.foxitpep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.db.model.Mark;
import com.dorlavio.core.foxitpep.util.ToastPEP;

/**
 * 电子书顶部标题view
 */
public class BookTitleView extends RelativeLayout implements View.OnClickListener{

    public LinearLayout titleBack;
    public TextView titleContent;
    public LinearLayout titleMark,titleRefresh,titleMore;

    public BookTitleView(Context context) {
        super(context);
        init(context);
    }

    public BookTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public BookTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public void init(Context context){
        View.inflate(context, R.layout.view_book_title, this);
        titleBack = this.findViewById(R.id.title_back);
        titleContent = this.findViewById(R.id.title_content);
        titleMark = this.findViewById(R.id.title_mark);
        titleRefresh = this.findViewById(R.id.title_refresh);
        titleMore = this.findViewById(R.id.title_more);

        titleBack.setOnClickListener(this);
        titleMark.setOnClickListener(this);
        titleRefresh.setOnClickListener(this);
        titleMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is excluded here, so its tap is consumed without any action.
        if (id != R.id.title_back) {
            if (id == R.id.title_mark) {
                // Each tap inserts another freshly constructed Mark; nothing here fills its
                // fields, reads it back or checks for duplicates.
                Mark mark = new Mark();
                PepApp.getBookDataBase().getMarkDao().insertMarks(mark);
            } else if (id == R.id.title_refresh) {
                ToastPEP.show("刷新");
            } else if (id == R.id.title_more) {
                ToastPEP.show("更多");
            }
        }
    }

}
