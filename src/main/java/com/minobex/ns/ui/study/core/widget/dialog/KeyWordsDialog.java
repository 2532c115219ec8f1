/*
 * Popup that shows one keyword's title, entry, definition, picture and examples, read from a
 * string map, with tap-to-play pronunciation on the title. Each text section is hidden when its
 * map value is blank; otherwise the text is cleaned by NsData and rendered through Html.fromHtml.
 * Picture and audio both come from ResUNZip.getRes for the page in pageParam, keyed by the text at
 * anchor.sequence: "wordp" for the picture and "worda" for the audio. setBtnState keeps the title
 * disabled while audio plays, and playback completion re-enables it.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.minobex.ns.AppContext;
import com.minobex.ns.model.study.touch.PageParams;
import com.minobex.ns.service.NsData;
import com.minobex.ns.ui.study.core.utils.ResUNZip;
import com.minobex.ns.ui.study.core.widget.anchor.view.Anchor;
import com.minobex.ns.ui.study.core.widget.anchor.view.AudioLoader;
import com.minobex.sdkns.R;
import com.topstcn.core.BaseAppContext;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;
import com.topstcn.core.widget.glide.GlideRoundTransform;

import java.util.Map;

public class KeyWordsDialog extends BaseDialog<KeyWordsDialog> {

    TextView tvTitle;
    LinearLayout llFeature;
    TextView tvFeatureBox;
    LinearLayout llDefinition;
    TextView tvDefinition;
    LinearLayout llPicture;
    ImageView ivPicture;
    LinearLayout llExample;
    TextView tvExample;
    ImageView ivClose;
    private Map<String, String> mData;
    private String bookId;
    private PageParams pageParam;
    private String localPath;
    /**
     * Created once per dialog and used only for the title's pronunciation playback.
     */
    private AudioLoader audioLoader;
    private Anchor anchor;

    public KeyWordsDialog(Context context, Map<String, String> data, String bookId, PageParams pageParam, String localPath, Anchor anchor) {
        super(context);
        this.mData = data;
        this.bookId = bookId;
        this.pageParam = pageParam;
        this.localPath = localPath;
        audioLoader = new AudioLoader();
        this.anchor = anchor;
    }


    @Override
    public View onCreateView() {
        widthScale(0.85f);
        heightScale(0.8f);
        View inflate = View.inflate(mContext, R.layout.dialog_key_words, null);
        tvTitle = inflate.findViewById(R.id.tv_title);
        llFeature = inflate.findViewById(R.id.ll_feature_box);
        tvFeatureBox = inflate.findViewById(R.id.feature_box);
        llDefinition = inflate.findViewById(R.id.ll_definition);
        tvDefinition = inflate.findViewById(R.id.definition);
        llPicture = inflate.findViewById(R.id.ll_picture);
        ivPicture = inflate.findViewById(R.id.picture);
        llExample = inflate.findViewById(R.id.ll_example);
        tvExample = inflate.findViewById(R.id.example);
        ivClose = inflate.findViewById(R.id.close);
        return inflate;
    }

    /**
     * Reads five map keys: title, entry, definition, imagePath and exampleList. The title is
     * always shown; the other sections depend on whether their values are blank.
     */
    @Override
    public void setUiBeforShow() {
        String title = mData.get("title");
        title = NsData.cleanKeywordTitleText(title);
        tvTitle.setText(title);

        String entry = mData.get("entry");
        if (StringUtils.isBlank(entry)) {
            llFeature.setVisibility(View.GONE);
            tvFeatureBox.setVisibility(View.GONE);
        } else {
            llFeature.setVisibility(View.VISIBLE);
            tvFeatureBox.setVisibility(View.VISIBLE);
            entry = NsData.cleanKeywordText(entry);
            // String concatenation turns the Spanned from Html.fromHtml into plain text, so only
            // the characters and not the HTML styling follow the prefix. The definition uses the
            // same pattern.
            tvFeatureBox.setText("• Entry: " + Html.fromHtml(entry));
        }

        String definition = mData.get("definition");
        if (StringUtils.isBlank(definition)) {
            llDefinition.setVisibility(View.GONE);
            tvDefinition.setVisibility(View.GONE);
        } else {
            llDefinition.setVisibility(View.VISIBLE);
            tvDefinition.setVisibility(View.VISIBLE);
            definition = NsData.cleanKeywordText(definition);
            tvDefinition.setText("• " + Html.fromHtml(definition));
        }

        // imagePath serves only as the presence check and the Glide cache signature; the bitmap
        // comes from getRes. Because the signature includes imagePath, a different path forces a
        // fresh load instead of reusing a cached image for the same source.
        final String imagePath = mData.get("imagePath");
        if (StringUtils.isBlank(imagePath)) {
            llPicture.setVisibility(View.GONE);
        } else {
            llPicture.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(imagePath)) {
                try {
                    // An out-of-range anchor.sequence, or any failure in getRes, is caught below.
                    // The picture section then stays visible but empty.
                    Object t = ResUNZip.getRes(localPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParam.getBookId(), pageParam.getPageNo(), "wordp", pageParam.getTextBean().get(anchor.sequence).getText());

                    RequestOptions myOptions = RequestOptions
                            .bitmapTransform(new GlideRoundTransform(BaseAppContext.getInstance().getApplicationContext(), 10));// 圆角图片

                    // The request is bound to the application context rather than to this dialog's
                    // context. The rounding transform uses a radius of 10.
                    Glide.with(BaseAppContext.getInstance().getApplicationContext())
                            .load(t).apply(myOptions).apply(RequestOptions.signatureOf(new ObjectKey(imagePath)))
                            .into(ivPicture);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String exampleList = mData.get("exampleList");

        if (StringUtils.isBlank(exampleList)) {
            llExample.setVisibility(View.GONE);
            tvExample.setVisibility(View.GONE);
        } else {
            llExample.setVisibility(View.VISIBLE);
            tvExample.setVisibility(View.VISIBLE);

            // For example, "Run fast| |Go home" becomes "• Run fast<br>• Go home<br>". A blank
            // middle piece adds nothing, whether split drops it or the isNotBlank check skips it.
            // fromHtml then turns each <br> into a line break, and unlike the entry, the example
            // text keeps its HTML formatting.
            String[] examples = StringUtils.split(exampleList, "|");

            String exampleString = "";
            for (String e : examples) {
                if (StringUtils.isNotBlank(e))
                    exampleString = exampleString + "• " + e + "<br>";
            }
            // Cleaning runs after the bullets and <br> tags are added, so it sees the whole
            // assembled HTML string.
            exampleString = NsData.cleanKeywordText(exampleString);
            tvExample.setText(Html.fromHtml(exampleString));
        }


        // The title starts enabled with the idle speaker icon.
        setBtnState(tvTitle, 0);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Disabling the title before loading blocks a second tap from starting
                    // overlapping playback. The completion listener restores state 0 when the
                    // audio ends.
                    setBtnState(tvTitle, 1);
                    // The "worda" resource is cast to String because AudioLoader.play takes it in
                    // that form, together with a completion callback.
                    String audio = (String) ResUNZip.getRes(localPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParam.getBookId(), pageParam.getPageNo(), "worda", pageParam.getTextBean().get(anchor.sequence).getText());
                    audioLoader.play(audio, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            setBtnState(tvTitle, 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Tag 0 enables the view with the su_laba icon and tag 1 disables it with su_laba_playing,
     * both drawn at the right edge. Any other tag leaves the view unchanged.
     */
    private void setBtnState(TextView tv, int tag) {
        switch (tag) {
            case 0:
                tv.setEnabled(true);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.su_laba, 0);
                break;

            case 1:
                tv.setEnabled(false);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.su_laba_playing, 0);
                break;
            default:
                break;
        }
    }


}
