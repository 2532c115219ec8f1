/*
 * A reader title bar with back, title text, refresh and more controls, whose initial title and
 * button visibility come from the booktitle XML attributes. In primary-student mode a child-theme
 * layout is inflated and, while toggleOfPrimaryTheme is true, PepApp.setPupilThemeText styles the
 * title text. Taps on back, refresh and more reach one listener as VIEW_TYPE_* codes, and
 * setTitleGravity switches the title between left-aligned and centred.
 */
package com.dorlavio.core.foxitpep.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;

/**
 * 电子书顶部标题view
 */
public class BookTitlePhoneView extends RelativeLayout implements View.OnClickListener {
    public static final int VIEW_TYPE_BACK = 100;
    public static final int VIEW_TYPE_REFRESH = 101;
    public static final int VIEW_TYPE_MORE = 102;

    public OnTopViewClickListener onTopViewClickListener;
    public LinearLayout titleBack;
    public TextView titleContent;
    public LinearLayout titleRefresh, titleMore;
    public ImageView ivBack;
    /**
     * Read from XML in init and changeable later; decides whether setTitle applies the pupil theme
     * styling.
     */
    public boolean toggleOfPrimaryTheme = true;
    public RelativeLayout rlTitleBg;

    public BookTitlePhoneView(Context context) {
        super(context);
        init(context, null);
    }

    public BookTitlePhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public BookTitlePhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // From the one-argument constructor attrs is null, so every attribute takes its default:
        // no title, and all buttons and theme toggling on.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.booktitle);
        String title = ta.getString(R.styleable.booktitle_bt_title);
        boolean showback = ta.getBoolean(R.styleable.booktitle_bt_showback, true);
        boolean showrefresh = ta.getBoolean(R.styleable.booktitle_bt_showrefresh, true);
        boolean showmore = ta.getBoolean(R.styleable.booktitle_bt_showmore, true);
        toggleOfPrimaryTheme = ta.getBoolean(R.styleable.booktitle_bt_toggleprimary, true);
        // Recycled as soon as the values are read; ta must not be used after this line.
        ta.recycle();

        View view;
        if (PepApp.isPrimaryStudent()) {
            // Inflating into this returns this, so view and the later lookups refer to this layout
            // in both branches.
            view = View.inflate(context, R.layout.view_book_title_phone_child_theme, this);
        } else {
            view = View.inflate(context, R.layout.view_book_title_phone, this);
        }

        titleBack = view.findViewById(R.id.title_back);
        titleContent = view.findViewById(R.id.title_content);
        titleRefresh = view.findViewById(R.id.title_refresh);
        titleMore = view.findViewById(R.id.title_more);
        ivBack = view.findViewById(R.id.iv_back);
        rlTitleBg = view.findViewById(R.id.rl_title_bg);

        titleBack.setVisibility(showback ? View.VISIBLE : View.GONE);
        titleRefresh.setVisibility(showrefresh ? View.VISIBLE : View.GONE);
        titleMore.setVisibility(showmore ? View.VISIBLE : View.GONE);

        // Without an XML title, the layout's own text stays and no theme is applied.
        if (title != null) {
            if (PepApp.isPrimaryStudent() && toggleOfPrimaryTheme) {
                PepApp.setPupilThemeText(context, titleContent);
            }
            titleContent.setText(title);
        }

        titleBack.setOnClickListener(this);
        titleRefresh.setOnClickListener(this);
        titleMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onTopViewClickListener == null) {
            return;
        }
        int id = v.getId();
        // Ids for other children are ignored.
        if (id == R.id.title_back) {
            onTopViewClickListener.onItemClick(VIEW_TYPE_BACK);
        } else if (id == R.id.title_refresh) {
            onTopViewClickListener.onItemClick(VIEW_TYPE_REFRESH);
        } else if (id == R.id.title_more) {
            onTopViewClickListener.onItemClick(VIEW_TYPE_MORE);
        }
    }

    public void onlyShowBack() {
        titleMore.setVisibility(GONE);
        titleRefresh.setVisibility(GONE);
        titleBack.setVisibility(VISIBLE);
    }

    public void onlyShowTitle() {
        titleMore.setVisibility(GONE);
        titleRefresh.setVisibility(GONE);
        titleBack.setVisibility(GONE);
    }

    public void setOnTopViewClickListener(OnTopViewClickListener onTopViewClickListener) {
        this.onTopViewClickListener = onTopViewClickListener;
    }

    public interface OnTopViewClickListener {
        void onItemClick(int type);
    }

    public void setTitle(String title) {
        // Styling is applied only for a non-null title, but setText still runs, so setTitle(null)
        // clears the text unstyled.
        if (PepApp.isPrimaryStudent() && toggleOfPrimaryTheme) {
            Context context = titleContent.getContext();
            if (title != null) {
                PepApp.setPupilThemeText(context, titleContent);
            }
        }
        titleContent.setText(title);
    }

    public void setTitleGravity(Context context,int gravity){
        // With no context the call returns silently and the title keeps its alignment.
        if(context == null){
            return;
        }
        // LEFT sets only the left margin and keeps the other three; CENTER zeroes all four. Any
        // other value, such as Gravity.RIGHT, throws. The casts require titleContent's layout
        // params to be RelativeLayout.LayoutParams.
        if (gravity == Gravity.LEFT){
            titleContent.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            LayoutParams params = (LayoutParams) titleContent.getLayoutParams();
            params.leftMargin = ScreenUtils.dip2px(context, 45.0F);
            titleContent.setLayoutParams(params);
        } else if (gravity == Gravity.CENTER){
            titleContent.setGravity(Gravity.CENTER);
            LayoutParams params = (LayoutParams) titleContent.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.topMargin = 0;
            params.bottomMargin = 0;
            titleContent.setLayoutParams(params);
        } else {
            throw new RuntimeException("call setTitleGravity fail, because gravity is not Gravity.LEFT or Gravity.CENTER, check it!");
        }
    }

    /**
     * 设置是否响应主题颜色切换
     *
     * @param toggle
     */
    public void setToggleOfPrimaryTheme(boolean toggle) {
        // Affects only later setTitle calls; the styling init applied is not undone.
        this.toggleOfPrimaryTheme = toggle;
    }
}
