/*
 * Builds a keyword popup from an ordered list of keyword fields. The first value, cleaned by
 * NsData's title cleaner, becomes the title. Every later non-blank value, cleaned by the body
 * cleaner, becomes a bulleted HTML line in the content view. Of the constructor's arguments, only
 * the data list is kept.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.minobex.ns.model.study.touch.KeyWordsParams;
import com.minobex.ns.model.study.touch.PageParams;
import com.minobex.ns.service.NsData;
import com.minobex.ns.ui.study.core.widget.anchor.view.Anchor;
import com.minobex.sdkns.R;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

import java.util.List;

/**
 * A keyword in the old format: its fields in order, the first as the title, the rest as lines.
 */
public class KeyWordsOldDialog extends BaseDialog<KeyWordsOldDialog> {
    private final List<KeyWordsParams> data;
    private TextView tvTitle;
    private TextView tvContent;

    public KeyWordsOldDialog(Context context, List<KeyWordsParams> data, String bookId, PageParams pageParam, String localPath, Anchor anchor) {
        super(context);
        this.data = data;
    }

    @Override
    public View onCreateView() {
        // A fixed 0.85 width scale is used here instead of the shared DialogUtils one.
        widthScale(0.85f);
        View inflate = View.inflate(mContext, R.layout.dialog_language, null);
        tvTitle = inflate.findViewById(R.id.tv_title);
        tvContent = inflate.findViewById(R.id.tv_content);
        inflate.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        StringBuilder sb = new StringBuilder();
        // With an empty list the title keeps whatever the layout gives it, and the content is set
        // to empty text.
        for (int i = 0; i < data.size(); i++) {
            KeyWordsParams p = data.get(i);
            if (i == 0) {
                tvTitle.setText(NsData.cleanKeywordTitleText(p.getValue()));
            } else if (StringUtils.isNotBlank(p.getValue())) {
                // Lines end with a br tag rather than a newline because the text is parsed as
                // HTML, so any markup inside a value is rendered too.
                sb.append("• ").append(NsData.cleanKeywordText(p.getValue())).append("<br>");
            }
        }
        tvContent.setText(Html.fromHtml(sb.toString()));
    }
}
