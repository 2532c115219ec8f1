/*
 * The chained setters only store values and return this, so calls can be strung together. Nothing
 * touches the views until setUiBeforShow copies the stored values onto the views that onCreateView
 * found, so onCreateView must run first. Both buttons share one rule: run the listener given for
 * their index, or dismiss when there is none.
 */
package com.minobex.ns.widget.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minobex.sdkns.R;
import com.topstcn.core.widget.flyco.dialog.listener.OnBtnClickL;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

/**
 * A title, a message and two buttons (left, right), each button handing its click to the
 * OnBtnClickL given for it. Style 1 centres the title.
 */
public class NormalDialog extends BaseDialog<NormalDialog> {
    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnLeft;
    private TextView btnRight;
    /**
     * 0 by default, which gives a start-aligned title; any value other than 1 does the same.
     */
    private int style;
    private String title;
    private String content;
    /**
     * ARGB colour ints with full alpha.
     */
    private int titleColor = 0xFF333333;
    private int contentColor = 0xFF999999;
    /**
     * Sizes in sp, as TextView.setTextSize(float) reads them.
     */
    private float titleSize = 18;
    private float contentSize = 14;
    /**
     * In dp; 0 by default, which gives square corners.
     */
    private float cornerRadius;
    /**
     * Both start empty rather than null, so the index checks in setUiBeforShow need no null test.
     */
    private int[] btnColors = new int[0];
    private OnBtnClickL[] clicks = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog style(int style) { this.style = style; return this; }
    public NormalDialog title(String title) { this.title = title; return this; }
    public NormalDialog content(String content) { this.content = content; return this; }
    public NormalDialog titleTextColor(int color) { this.titleColor = color; return this; }
    public NormalDialog titleTextSize(float size) { this.titleSize = size; return this; }
    public NormalDialog contentTextColor(int color) { this.contentColor = color; return this; }
    public NormalDialog contentTextSize(float size) { this.contentSize = size; return this; }
    public NormalDialog cornerRadius(float radius) { this.cornerRadius = radius; return this; }
    /**
     * Colours go by button index, left first; a shorter list leaves the remaining button with its
     * layout colour.
     */
    public NormalDialog btnTextColor(int... colors) { this.btnColors = colors; return this; }

    /** The buttons' clicks, left to right. */
    public void setOnBtnClickL(OnBtnClickL... clicks) {
        this.clicks = clicks;
    }

    @Override
    public View onCreateView() {
        // The layout must contain the four ids looked up here, or setUiBeforShow fails on a null
        // view.
        View view = View.inflate(mContext, R.layout.dialog_normal, null);
        tvTitle = view.findViewById(R.id.normal_title);
        tvContent = view.findViewById(R.id.normal_content);
        btnLeft = view.findViewById(R.id.normal_btn_left);
        btnRight = view.findViewById(R.id.normal_btn_right);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        // dp to px: a radius of 5 on a screen with density 3 gives a 15 px corner.
        bg.setCornerRadius(cornerRadius * mDisplayMetrics.density);
        tvTitle.getRootView().setBackground(bg);
        tvTitle.setGravity(style == 1 ? Gravity.CENTER : Gravity.START);
        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);
        tvTitle.setTextSize(titleSize);
        tvContent.setText(content);
        tvContent.setTextColor(contentColor);
        tvContent.setTextSize(contentSize);
        TextView[] buttons = {btnLeft, btnRight};
        for (int i = 0; i < buttons.length; i++) {
            // Index 0 is the left button and 1 the right, so btnTextColor with a single colour
            // changes only the left one.
            if (i < btnColors.length) buttons[i].setTextColor(btnColors[i]);
            final int index = i;
            buttons[i].setOnClickListener(v -> {
                // A given listener replaces the dismiss, so the dialog stays open unless the
                // listener closes it; a null entry falls back to dismiss.
                if (index < clicks.length && clicks[index] != null) {
                    clicks[index].onBtnClick();
                } else {
                    dismiss();
                }
            });
        }
    }
}
