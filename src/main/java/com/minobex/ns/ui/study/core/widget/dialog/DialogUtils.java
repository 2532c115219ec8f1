/*
 * Static helpers that build and show the study dialogs. Most of them wrap one constructor and a
 * show() call, and fmDownLoadConfirm assembles a confirm dialog from NormalDialog. Two public
 * static fields hold the shared accent color and width fraction. DownLoadProgressDialog reads the
 * same width fraction, so changing either field affects every dialog built afterwards. Only
 * fmDownLoadConfirm returns its dialog; the other helpers return nothing, so their callers keep no
 * handle to dismiss what they opened.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;

import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.model.study.touch.KeyWordsParams;
import com.minobex.ns.model.study.touch.PageParams;
import com.minobex.ns.ui.study.core.widget.anchor.view.Anchor;
import com.minobex.ns.ui.study.ui.fm.FmFragment;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.model.ResLrcAudio;
import com.minobex.ns.widget.dialog.NormalDialog;
import com.topstcn.core.widget.flyco.dialog.listener.OnBtnClickL;

import java.util.List;
import java.util.Map;

public class DialogUtils {

    /**
     * Text color of the second button in fmDownLoadConfirm. It is a mutable static, so a new value
     * only applies to dialogs built after the change.
     */
    public static int mainColor = Color.parseColor("#ff8202");

    /**
     * Fraction passed to widthScale both here and in DownLoadProgressDialog.onCreateView, which
     * keeps the confirm dialog and the progress dialog the same width.
     */
    public static float dialog_width_scale = 0.75F;

    /**
     * Neither the back key nor a touch outside can close this dialog, so the user has to press a
     * button. Both listeners are invoked without a null check and receive the dialog itself.
     * Nothing in this method dismisses it after a click, so each listener must be non-null and
     * decides what happens to the dialog.
     */
    public static NormalDialog fmDownLoadConfirm(Context context, String title, String content,
                                                 OnDailogListener okBtnClickL, OnDailogListener cancelBtnClickL) {
        final NormalDialog dialog = new NormalDialog(context);
        dialog.style(1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.content(content).titleTextColor(Color.parseColor("#333333")).cornerRadius(5)
                .widthScale(dialog_width_scale).title(title).contentTextColor(Color.parseColor("#999999"))
                .contentTextSize(14).btnTextColor(Color.parseColor("#999999"), mainColor)
                .titleTextSize(18).show();

        // The first listener goes to cancelBtnClickL and the second to okBtnClickL. This is the
        // same order as the grey color and mainColor given to btnTextColor above, so the
        // accent-colored button confirms.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                cancelBtnClickL.callback(dialog);
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                okBtnClickL.callback(dialog);
            }
        });

        return dialog;
    }

    public static void showKeyWordsDialog(Context context, Map<String, String> data, String bookId, PageParams pageParam,
                                          String localPath, Anchor anchor) {
        new KeyWordsDialog(context, data, bookId, pageParam, localPath, anchor).show();
    }

    public static void showKeyWordsOldDialog(Context context, List<KeyWordsParams> data, String bookId, PageParams pageParam,
                                             String localPath, Anchor anchor) {
        new KeyWordsOldDialog(context, data, bookId, pageParam, localPath, anchor).show();
    }

    public static void showLanguageDialog(Context context, String id, String bookId, String title, String text) {
        new LanguageDialog(context, id, bookId, title, text).show();
    }

    public static void showDownLoad(Context context, BookInfo bookInfo, StudyTypeEnum studyTypeEnum) {
        new DownLoadDialog(context, bookInfo, studyTypeEnum).show();
    }

    public static void showDownLoadProgress(Context context, BookInfo bookInfo, StudyTypeEnum studyTypeEnum, OnDailogListener onDailogListener) {
        new DownLoadProgressDialog(context, bookInfo, studyTypeEnum, onDailogListener).show();
    }

    public static void showPlayList(Context context, List<ResLrcAudio> list, FmFragment fmFragment) {
        new MPlayerListDialog(context, list, fmFragment).show();
    }

    public static void showPayTip(Context context, BookInfo bookInfo) {
        new PayTIpDialog(context, bookInfo).show();
    }

    public static void showWholeBookDownloadDialog(Context context, BookInfo bookInfo, StudyTypeEnum studyTypeEnum) {
        new WholeBookDownloadDialog(context, bookInfo, studyTypeEnum).show();
    }

    public static void showWholeBookDownLoadOutDialog(Context context, StudyTypeEnum studyTypeEnum) {
        WholeBookDownloadOutDialog dialog = new WholeBookDownloadOutDialog(context, studyTypeEnum);
        dialog.show();
        // Returning true for KEYCODE_BACK consumes that key so back cannot close this dialog.
        // Every other key returns false and keeps its default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

}
