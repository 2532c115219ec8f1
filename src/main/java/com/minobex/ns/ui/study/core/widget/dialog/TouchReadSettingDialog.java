/*
 * Bottom sheet of touch-reading settings: a three-level speech speed choice, two toggles, a pause
 * interval stepper and an optional guide link. Each control writes its value to storage at once,
 * and the speed and toggle controls also send a broadcast so listeners elsewhere can react; the
 * dialog keeps no copy of the values. The interval lives in SharedPreferences under
 * "intervalmoduletime", while speed, the toggles and the guide flag go through AppContext.
 * onCreateView binds views and wires the stepper, then setUiBeforShow loads and wires the rest
 * using those bound views.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.ns.AppContext;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.ui.touch.TouchLearnViewPageFragment;
import com.minobex.ns.utils.SharedPreferencesUtils;
import com.minobex.ns.widget.ToggleButton;
import com.minobex.sdkns.R;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.widget.flyco.dialog.widget.base.BottomBaseDialog;

public class TouchReadSettingDialog extends BottomBaseDialog<TouchReadSettingDialog> {


    /**
     * Read in onCreateView for guide visibility without a null check, so it must be set by then;
     * the guide click handler does check it.
     */
    private TouchLearnViewPageFragment mFragment;
    RelativeLayout rlGuide;
    TextView tvLevel01, tvLevel02, tvLevel03;
    TextView tvCancel;
    ToggleButton tbBolder;
    ToggleButton tbTrans;
    TextView intervalTimeTv;
    ImageButton reduceModuleSettingButton;
    ImageButton addModuleSettingButton;

    /**
     * Public keys into AppContext so other code can read the same stored toggle values.
     */
    public static final String KEY_TOUCH_BOLDER = "KEY_TOUCH_BOLDER";
    public static final String KEY_TRANS = "KEY_TRANS";

    public TouchReadSettingDialog(Context context, TouchLearnViewPageFragment fragment) {
        super(context);
        this.mFragment = fragment;
    }

    @Override
    public View onCreateView() {
        // Spans the full width, unlike the centred dialogs here that use
        // DialogUtils.dialog_width_scale.
        widthScale(1.0F);
        View inflate = View.inflate(mContext, R.layout.dialog_touch_read_setting, null);
        tvLevel01 = (TextView) inflate.findViewById(R.id.tvLevel01);
        tvLevel02 = (TextView) inflate.findViewById(R.id.tvLevel02);
        tvLevel03 = (TextView) inflate.findViewById(R.id.tvLevel03);
        tbBolder = (ToggleButton) inflate.findViewById(R.id.tb_show_touch_bolder);
        tbTrans = (ToggleButton) inflate.findViewById(R.id.tb_show_trans);

        tvCancel = (TextView) inflate.findViewById(R.id.btn_cancel);
        rlGuide = (RelativeLayout) inflate.findViewById(R.id.rl_guide);
        // Checked once when the view is created; a later change to isHideGlide does not update
        // this dialog.
        if (mFragment.isHideGlide) {
            rlGuide.setVisibility(View.GONE);
        } else {
            rlGuide.setVisibility(View.VISIBLE);
        }
        intervalTimeTv = (TextView) inflate.findViewById(R.id.tv_interval_time);
        reduceModuleSettingButton = (ImageButton) inflate.findViewById(R.id.iv_setting_reduce);
        addModuleSettingButton = (ImageButton) inflate.findViewById(R.id.iv_setting_add);
        // The stored interval defaults to 0 and is shown as "value S/10S", e.g. "4S/10S", with the
        // two parts coloured by setStyle.
        intervalTimeTv.setText(Html.fromHtml(setStyle(SharedPreferencesUtils.getInt(mContext, "intervalmoduletime", 0) + "S", "/10S")));
        // Disables the stepper button at each end of the 0 to 10 range on open, so the first click
        // cannot move outside the range.
        if (SharedPreferencesUtils.getInt(mContext, "intervalmoduletime", 0) == 0) {
            reduceModuleSettingButton.setEnabled(false);
        }
        if (SharedPreferencesUtils.getInt(mContext, "intervalmoduletime", 0) == 10) {
            addModuleSettingButton.setEnabled(false);
        }
        reduceModuleSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads storage on every click instead of caching, so the display follows the
                // stored value. E.g. at 1: the value becomes 0, add is enabled, reduce is
                // disabled, 0 is saved and "0S/10S" is shown.
                int intervaltime = SharedPreferencesUtils.getInt(mContext, "intervalmoduletime", 0);
                if (intervaltime == 0) {
                    reduceModuleSettingButton.setEnabled(false);
                    return;
                } else if (intervaltime > 0) {
                    intervaltime = intervaltime - 1;
                    addModuleSettingButton.setEnabled(true);
                    if (intervaltime == 0) {
                        reduceModuleSettingButton.setEnabled(false);
                    }
                } else {
                    reduceModuleSettingButton.setEnabled(false);
                }
                SharedPreferencesUtils.setInt(mContext, "intervalmoduletime", intervaltime);
                intervalTimeTv.setText(Html.fromHtml(setStyle(intervaltime + "S", "/10S")));
            }
        });
        addModuleSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the reduce handler with the upper bound 10: at 9 a click stores 10,
                // enables reduce and disables add.
                int intervaltime = SharedPreferencesUtils.getInt(mContext, "intervalmoduletime", 0);
                if (intervaltime == 10) {
                    addModuleSettingButton.setEnabled(false);
                    return;
                } else if (intervaltime < 10) {
                    intervaltime = intervaltime + 1;
                    reduceModuleSettingButton.setEnabled(true);
                    if (intervaltime == 10) {
                        addModuleSettingButton.setEnabled(false);
                    }
                } else {
                    addModuleSettingButton.setEnabled(false);
                }
                SharedPreferencesUtils.setInt(mContext, "intervalmoduletime", intervaltime);
                intervalTimeTv.setText(Html.fromHtml(setStyle(intervaltime + "S", "/10S")));
            }
        });
        return inflate;
    }

    /**
     * Wraps the value and the maximum in font tags of two colours; callers pass the result to
     * Html.fromHtml, so any markup inside the arguments would be rendered as well.
     */
    public String setStyle(String value, String max) {
        value = "<font color='#FF7300'>" + value + "</font>";
        max = "<font color='#12222E'>" + max + "</font>";
        return value + max;
    }

    @Override
    public void setUiBeforShow() {
        setSpeedBtn();
        setToggleBtn();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rlGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the first-open flag before asking the fragment to show its guide, then
                // closes the sheet.
                AppContext.getInstance().set("touch_first_open", true);
                if (mFragment != null)
                    mFragment.showGuide();
                TouchReadSettingDialog.this.dismiss();
            }
        });
    }

    /**
     * 初始boolean的值
     */
    private void setToggleBtn() {
        //镂空
        if (AppContext.getInstance().get(KEY_TOUCH_BOLDER, true)) {
            // Defaults to on when nothing is stored under KEY_TOUCH_BOLDER.
            tbBolder.setToggleOn();
        } else {
            tbBolder.setToggleOff();
        }
        tbBolder.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Saves before broadcasting the new state as the "border" extra, so a receiver
                // that reads AppContext also sees the new value.
                AppContext.getInstance().set(KEY_TOUCH_BOLDER, on);
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_BORDER_CHANGE);
                intent.putExtra("border", on);
                UIHelper.sendBroadcast(mContext, intent);
            }
        });

        //翻译
        if (AppContext.getInstance().get(KEY_TRANS, false)) {
            // Defaults to off when nothing is stored under KEY_TRANS.
            tbTrans.setToggleOn();
        } else {
            tbTrans.setToggleOff();
        }
        tbTrans.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Same save-then-broadcast order, with the state in the "trans" extra.
                AppContext.getInstance().set(KEY_TRANS, on);
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_TRANS_CHANGE);
                intent.putExtra("trans", on);
                UIHelper.sendBroadcast(mContext, intent);
            }
        });
    }

    /**
     * 读取陪读语音的语速
     */
    private void setSpeedBtn() {
        // Speed levels are 0, 1 and 2, with 1 as the default; one view is shown selected, and a
        // stored value outside 0 to 2 selects none.
        int defaultSpeed = AppContext.getInstance().get("KEY_DEFAULT_SPEED", 1);
        tvLevel01.setSelected(defaultSpeed == 0);
        tvLevel02.setSelected(defaultSpeed == 1);
        tvLevel03.setSelected(defaultSpeed == 2);
        tvLevel01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Levels 0 and 2 need API 23 (Build.VERSION_CODES.M) or later; on older systems a
                // toast is shown and neither the selection nor storage changes. Level 1 has no
                // such check, so it can be chosen on every version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    SimpleToast.show("您的手机操作系统版本过低，不支持此功能");
                    return;
                }
                tvLevel01.setSelected(true);
                tvLevel02.setSelected(false);
                tvLevel03.setSelected(false);
                AppContext.getInstance().set("KEY_DEFAULT_SPEED", 0);
                // The broadcast carries no extra; receivers get the level by reading
                // KEY_DEFAULT_SPEED from AppContext, which is why it is saved first.
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_CHANGE_SOUND);
                UIHelper.sendBroadcast(mContext, intent);
            }
        });
        tvLevel02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLevel01.setSelected(false);
                tvLevel02.setSelected(true);
                tvLevel03.setSelected(false);
                AppContext.getInstance().set("KEY_DEFAULT_SPEED", 1);
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_CHANGE_SOUND);
                UIHelper.sendBroadcast(mContext, intent);
            }
        });
        tvLevel03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    SimpleToast.show("您的手机操作系统版本过低，不支持此功能");
                    return;
                }
                tvLevel01.setSelected(false);
                tvLevel02.setSelected(false);
                tvLevel03.setSelected(true);
                AppContext.getInstance().set("KEY_DEFAULT_SPEED", 2);
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_CHANGE_SOUND);
                UIHelper.sendBroadcast(mContext, intent);
            }
        });
    }
}
