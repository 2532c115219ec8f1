/*
 * Shows one grammar point in a dialog 85% of the screen wide. onCreateView builds the views and
 * wires the close button, and setUiBeforShow then fills them, so it relies on the views that
 * onCreateView found.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.minobex.sdkns.R;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

/**
 * A grammar point of the page: its id as the title and its text (HTML).
 */
public class LanguageDialog extends BaseDialog<LanguageDialog> {
    private final String title;
    private final String text;
    private TextView tvTitle;
    private TextView tvContent;

    public LanguageDialog(Context context, String id, String bookId, String title, String text) {
        super(context);
        this.title = title;
        this.text = text;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        View inflate = View.inflate(mContext, R.layout.dialog_language, null);
        tvTitle = inflate.findViewById(R.id.tv_title);
        tvContent = inflate.findViewById(R.id.tv_content);
        inflate.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        tvTitle.setText(title);
        // A null text shows as empty rather than reaching Html.fromHtml. Otherwise the markup is
        // rendered to styled text, not shown raw.
        tvContent.setText(text == null ? "" : Html.fromHtml(text));
    }
}
