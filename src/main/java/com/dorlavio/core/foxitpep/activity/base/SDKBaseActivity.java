/*
 * Base activity that gives subclasses a swipe-back screen with a root LinearLayout, a fixed setup
 * order in onCreate, and hides the soft keyboard when a touch starts outside the focused EditText.
 */
package com.dorlavio.core.foxitpep.activity.base;

import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaeger.library.StatusBarUtil;
import com.dorlavio.core.foxitpep.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class SDKBaseActivity extends SwipeBackActivity implements View.OnClickListener{

    public LinearLayout rootLayout;

    public int getRootLayoutId() {
        return R.layout.activity_root;
    }

    /**
     * Replaces whatever is in rootLayout with the given view, and works only after onCreate has
     * assigned rootLayout.
     */
    public void addContentView(View view) {
        rootLayout.removeAllViews();
        rootLayout.addView(view);
    }

    public abstract void initView();
    public void initListener(){}
    public abstract void initData();
    public boolean isSwipeEnabled() {
        return true;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            // 点击位置在输入框之外时隐藏软键盘
            boolean hideInput = false;
            if (v != null && (v instanceof EditText)) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0],
                        top = l[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                // The edges count as outside because the tests are strict: an EditText at left 100
                // and top 200, sized 300 by 50, spans x 100 to 400 and y 200 to 250, so a touch at
                // (50, 220) hides the keyboard.
                hideInput = !(ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bottom);
            }
            if (hideInput) {
                IBinder token = v.getWindowToken();
                if (token != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    assert(imm != null);
                    handled = imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // If the keyboard was actually hidden, the down event is consumed and goes no
                // further; otherwise it is dispatched as usual.
                if (handled) return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().setEnableGesture(isSwipeEnabled());
        setContentView(getRootLayoutId());
        rootLayout = findViewById(R.id.rootView);
        StatusBarUtil.setColor(this, 0);
        // initData runs before initView, so a subclass's initData must not use any view that
        // initView looks up.
        initData();
        initView();
        initListener();

    }

    @Override
    public void onClick(View v) {

    }
}
