/*
 * Shows one textbook page as a background image with tappable regions, and plays, highlights or
 * explains the region the learner taps. initData loads the page config from the local zip, or from
 * the network if that fails, and setSortData merges per-page ordering data into it. loadTouchView
 * then rebuilds the anchors and background image through renderPointDrawable and buildAnchors.
 * Taps reach onAnchorClick, which checks purchase and download state and then, by the current
 * operation mode, plays audio, marks a translation or opens a keyword or grammar dialog. Local
 * broadcasts received by mReceiver switch modes, toggle borders and translations, and drive
 * continuous and repeat reading through the shared NewStandantPointAudioManager status.
 */
package com.minobex.ns.ui.study.ui.touch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minobex.ns.AppContext;
import com.minobex.ns.base.recycler.fragment.BaseFragment;
import com.minobex.ns.manager.NewStandantPointAudioManager;
import com.minobex.ns.model.study.ResSortBookPageConfig;
import com.minobex.ns.model.study.RespBookConfig;
import com.minobex.ns.model.study.RespBookPageConfig;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.model.study.touch.KeyWordsParams;
import com.minobex.ns.model.study.touch.PageParams;
import com.minobex.ns.model.study.touch.PointAudioParams;
import com.minobex.ns.model.study.touch.TouchTypeEnum;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.DianduTouchAudioLoaderPlayBarManager;
import com.minobex.ns.ui.study.core.utils.ResUNZip;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.core.utils.download.batch.TasksManager;
import com.minobex.ns.ui.study.core.widget.anchor.view.Anchor;
import com.minobex.ns.ui.study.core.widget.anchor.view.AnchorImageView;
import com.minobex.ns.ui.study.core.widget.anchor.view.AnchorIvOperationMode;
import com.minobex.ns.ui.study.core.widget.anchor.view.AudioLoader;
import com.minobex.ns.ui.study.core.widget.dialog.DialogUtils;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.utils.BitmapUtils;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.utils.SharedPreferencesUtils;
import com.minobex.ns.utils.ToastUtils;
import com.minobex.ns.widget.EmptyLayout;
import com.minobex.ns.widget.photoview.OnPhotoTapListener;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdkns.R;
import com.topstcn.core.utils.CollectionUtils;
import com.topstcn.core.utils.HTMLUtil;
import com.topstcn.core.utils.ImageUtils;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import com.minobex.ns.ui.study.core.widget.dialog.TouchReadSettingDialog;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

/**
 * Registers itself with AnchorImageView for clicks, a pre-draw hook that does nothing, and a
 * post-draw hook that paints the anchors held in markAnchors.
 */
public class TouchLearnFragment extends BaseFragment implements AnchorImageView.OnAnchorClickListener,
        AnchorImageView.OnDrawAnchorListener, AnchorImageView.OnDrawAnchorAfterListener {
    EmptyLayout emptyLayout;
    AnchorImageView anchorImageView;
    /**
     * Operation mode derived from touchTypeEnum by convertAnchorType; onAnchorClick branches on
     * it, so it must be refreshed whenever the touch type changes.
     */
    AnchorIvOperationMode anchorIvOM = AnchorIvOperationMode.CLICK;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Anchor whose translation is currently marked in MARK mode; cleanTranslateAnchor removes its
     * highlight and resets this to null.
     */
    private Anchor translateAnchor;
    /**
     * Anchors to highlight, keyed by anchor sequence; onDrawAnchorAfter paints only anchors found
     * here. It is created lazily by convertAnchorType, and cleared when playback ends or the view
     * is reset.
     */
    TreeMap<Integer, Anchor> markAnchors;
    /**
     * Effective display height used to scale page coordinates: the smaller of the root view height
     * and the drawable's intrinsic height, set in renderPointDrawable before buildAnchors runs.
     */
    private int imageViewHeight;
    /**
     * Page being shown; it is replaced by NsData.buildPageConfig on every loadTouchView, so its
     * text beans always reflect the current touch type.
     */
    public PageParams pageParams;
    public RespBookConfig respBookConfig;
    /**
     * Parsed page configuration from the resource zip or the network; null until initData
     * succeeds, and set back to null when the local read throws so the network fallback runs.
     */
    RespBookPageConfig pageConfig;
    TextView tvTransText;
    View root;
    private TouchTypeEnum touchTypeEnum = TouchTypeEnum.POINT;
    private static final String CACHE_KEY = "su_touch_learn_";

    /**
     * Translucent fill paint for marked anchors; it and the text paints below are built once,
     * lazily, by initDrawTagAnchor.
     */
    private Paint paintMark;
    private String groupName;
    private TextPaint paintMarkText;
    private Paint paintMarkTextBack;
    /**
     * Text metrics computed once in initDrawTagAnchor from the font metrics of paintMarkText.
     */
    private float paintMarkTextHeight;
    private float toCenterDistance;
    private float paintMarkTextBackMargin;
    private float paintMarkTextBackPadding;
    private int paintMarkTextBackRadius;
    /**
     * Border and translation flags read from app settings in initBundle and updated by the border
     * and translation broadcasts; showBorder is passed into every Anchor built by buildAnchors.
     */
    private boolean showBorder;
    private boolean showTrans;
    private AudioLoader audioLoader;
    /**
     * Last anchor tapped or selected by a reading mode; stopAnchorPlay uses it to drop a play-unit
     * highlight when another interaction starts.
     */
    private Anchor anchorPre;
    private RespMyBookList mMyRes;
    /**
     * Whether the whole book is owned, and the highest module position that is free; both are
     * cached in shared preferences by getMyRes and read back in initBundle.
     */
    private boolean mFree = false;
    private int mFreeModuleNo = 0;
    /**
     * Set when the page config request or the background image load fails; lazyLoad then calls
     * initData again.
     */
    private boolean isReload = false;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedReFresh) {
            if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                getMyRes();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_su_touch;
    }

    public AudioLoader getAudioLoader() {
        return audioLoader;
    }

    public void setAudioLoader(AudioLoader audioLoader) {
        this.audioLoader = audioLoader;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        if (bundle != null) {
            pageParams = (PageParams) bundle.getSerializable(TouchLearnViewPageFragment.BUNDLE_RES_OBJ);
            respBookConfig = (RespBookConfig) bundle.getSerializable(TouchLearnViewPageFragment.BUNDLE_BOOK_CONFIG);
            touchTypeEnum = (TouchTypeEnum) bundle.getSerializable(TouchLearnViewPageFragment.BUNDLE_TOUCH_TYPE);
            // A failure reading the settings is ignored, which leaves both flags at false.
            try {
                showBorder = AppContext.getInstance().get(TouchReadSettingDialog.KEY_TOUCH_BOLDER, true);
                showTrans = AppContext.getInstance().get(TouchReadSettingDialog.KEY_TRANS, false);
            } catch (Exception e) {
            }
            groupName = bundle.getString(TouchLearnViewPageFragment.BUNDLE_GROUP_NAME);
            SharedPreferencesUtils.setString(mContext, "diandu_groupname", groupName);
            // The current values serve as defaults, so with nothing stored mFree stays false and
            // the free module number stays 0.
            mFree = SharedPreferencesUtils.getBoolean(mContext, "book_is_free", mFree);
            mFreeModuleNo = SharedPreferencesUtils.getInt(mContext, "book_module_no", mFreeModuleNo);
        }
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        emptyLayout = root.findViewById(R.id.error_layout);
        anchorImageView = root.findViewById(R.id.anchorImageView);
        tvTransText = (TextView) root.findViewById(R.id.touch_trans);
        this.root = root.findViewById(R.id.root);
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter(UIHelper.INTENT_ACTION_TOUCH_TAB_CHANGE);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_BORDER_CHANGE);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_TRANS_CHANGE);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_REFRESH);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_STOPPLAY);
        filter.addAction(UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_CHANGE_SOUND);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_POINT_HIDE_TRANSLATE_SOUND);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_MODULE_HIDE_TRANSLATE_VIEW);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_MODULE_NEXTPAGEREAD_VIEW);
        filter.addAction(UIHelper.INTENT_ACTION_TOUCH_MODULE_SHOW_TRANSLATE_VIEW);
        // The receiver stays registered until onDestroy unregisters it.
        localBroadcastManager.registerReceiver(mReceiver, filter);
        // Tapping empty space on the root resets the translation text visibility and removes any
        // marked translation.
        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanBottomTranslateAnchor();
                cleanTranslateAnchor(translateAnchor);
            }
        });
    }

    /**
     * Dispatches local broadcasts by action: mode and display changes rebuild the view, refresh
     * and auth actions reload data, and the reading-mode actions move the highlight and
     * translation text for this page.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A tab change swaps the touch type, and loadTouchView then recomputes the operation
            // mode, anchors and paint color.
            if (action.equals(UIHelper.INTENT_ACTION_TOUCH_TAB_CHANGE)) {
                touchTypeEnum = (TouchTypeEnum) intent.getSerializableExtra("touchType");
                loadTouchView();
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_POINT_HIDE_TRANSLATE_SOUND)) {
                tvTransText.setVisibility(View.GONE);
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_BORDER_CHANGE)) {
                showBorder = intent.getBooleanExtra("border", true);
                loadTouchView();
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_TRANS_CHANGE)) {
                showTrans = intent.getBooleanExtra("trans", false);
                loadTouchView();
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_REFRESH)) {
                initData();
            } else if (action.equals(UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH)) {
                getMyRes();
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_STOPPLAY)) {
                stopPlayVoice();
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_CHANGE_SOUND)) {
                changeAudioSpeed();
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_MODULE_NEXTPAGEREAD_VIEW)) {
                String pageNo = intent.getStringExtra("pageno");
                if (pageParams == null) {
                    return;
                }
                if (!pageParams.getPageNo().equals(pageNo)) {
                    return;
                }
                setCoinuteReadData();
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW)) {
                loadTouchView();
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_MODULE_SHOW_TRANSLATE_VIEW)) {
                // The translation text is set only when supplied; visibility always follows the
                // manager's show-translate flag.
                String trans = intent.getStringExtra("trans");
                if (trans != null) {
                    tvTransText.setText(Html.fromHtml(trans));
                }
                if (NewStandantPointAudioManager.getInstance().isShowTranslate()) {
                    tvTransText.setVisibility(View.VISIBLE);
                } else {
                    tvTransText.setVisibility(View.GONE);
                }
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_MODULE_HIDE_TRANSLATE_VIEW)) {
                boolean moduleShowtranslate = intent.getBooleanExtra("moduleshowtranslate", false);
                if (!moduleShowtranslate) {
                    tvTransText.setVisibility(View.GONE);
                }
            } else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND)) {
                TLog.log("sdk_module-->复读模式 连读模式 -->TouchLearnFragment  绘制当前页 anchor ");
                RespBookPageConfig.TextBean textbean = (RespBookPageConfig.TextBean) intent.getSerializableExtra("textbean");
                String pageNo = intent.getStringExtra("pageNo");
                boolean rereadfirst = intent.getBooleanExtra("rereadfirst", false);
                if (pageParams == null) {
                    return;
                }
                if (!pageParams.getPageNo().equals(pageNo)) {
                    return;
                }
                if (pageParams.getTextBean() == null) {
                    return;
                }
                if (pageParams.getTextBean().size() <= 0) {
                    return;
                }

                for (int i = 0; i < pageParams.getTextBean().size(); i++) {
                    RespBookPageConfig.TextBean textBean = pageParams.getTextBean().get(i);
                    // The extra is checked inside the loop, so a null bean makes the handler
                    // return on the first pass.
                    if (textbean == null) {
                        return;
                    }
                    if (textbean.getX() == textBean.getX() && textbean.getY() == textBean.getY()) {
                        // For the first item of a repeat read only the anchor is remembered; the
                        // view's current-click highlight is not moved.
                        if (rereadfirst) {
                            anchorPre = treeAnchorMap.get(i);
                        } else {
                            anchorImageView.setCurrentClickAnchor(treeAnchorMap.get(i));
                            anchorPre = treeAnchorMap.get(i);
                        }
                        tvTransText.setText(Html.fromHtml(textbean.getTranslate()));
                        if (NewStandantPointAudioManager.getInstance().isShowTranslate()) {
                            tvTransText.setVisibility(View.VISIBLE);
                        } else {
                            tvTransText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    public synchronized void setSortData(BookInfo bookinfo) {

        String localPathWithoutExt = bookinfo.getLocalPathWithoutExt();

        // Without a stored local path, the download root plus the book id is used instead.
        if (localPathWithoutExt == null) {
            localPathWithoutExt = (DlManager.getInstance(mContext).getDownLoadPath() + "/" + bookinfo.getBookId() + "/");
        }
        String folderName = "click_read_res";
        String filePath = localPathWithoutExt.replace(bookinfo.getZipTag(), "") + folderName + File.separator + bookinfo.getBookId() + "ClickReadSort";
        String strFilePath;
        // The file name comes from the page's full name when the config has one, and otherwise
        // from the page number; with neither, there is nothing to load.
        if (pageConfig == null || pageConfig.getPageFullName() == null) {
            if (pageParams == null || pageParams.getPageNo() == null) {
                strFilePath = null;
            } else {
                strFilePath = pageParams.getPageNo();
            }
        } else {
            strFilePath = pageConfig.getPageFullName();
        }
        if (strFilePath == null) {
            return;
        }
        File file = new File(filePath, strFilePath + ".json");
        String section = null;
        // A missing file is reported by broadcast so listeners can react; the page config is left
        // unchanged.
        if (!file.exists()) {
            //文件不存在
            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_SORT_DATA_NOT_EXIST);
            UIHelper.sendBroadcast(mContext, intent);
            return;
        }
        try (FileInputStream is = new FileInputStream(file)) {
            // The whole file is read into one buffer sized by available(), which suits small local
            // files.
            byte[] b = new byte[is.available()];
            is.read(b);
            section = new String(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (section != null) {
            ResSortBookPageConfig srcConfig = JSON.parseObject(section, ResSortBookPageConfig.class);
            if (srcConfig == null) {
                return;
            }
            if (srcConfig.getSrClickRead() == null) {
                return;
            }
            if (srcConfig.getSrClickRead().size() <= 0) {
                return;
            }
            // Sort items are attached only when a page config already exists; otherwise the parsed
            // data is discarded.
            if (pageConfig == null) {
                return;
            }
            pageConfig.setSrClickRead(srcConfig.getSrClickRead());
            // Book ids containing jh match sort items against getPointAll; other books use
            // getClickRead. Both branches then do the same matching against getTranslate items
            // flagged isCR 1.
            if (bookinfo.getBookId().contains("jh")) {
                List<RespBookPageConfig.SrcClickReadBean> read = pageConfig.getSrClickRead();
                if (read == null) {
                    return;
                }
                if (read.size() > 0) {
                    for (int i = 0; i < read.size(); i++) {
                        RespBookPageConfig.SrcClickReadBean srcClickReadBean = read.get(i);
                        if (srcClickReadBean == null) {
                            continue;
                        }
                        // An item matches a region when its audio name contains the region's text,
                        // or the translate item's cid. On a match the item takes its rectangle
                        // from the first segment of its point string, its audio name becomes the
                        // region's text, and the region receives the item's sequence and
                        // translation.
                        String audio = srcClickReadBean.getAudio();
                        List<RespBookPageConfig.TextBean> clickreadlist = pageConfig.getPointAll();
                        if (clickreadlist != null && clickreadlist.size() > 0) {
                            for (int j = 0; j < clickreadlist.size(); j++) {
                                RespBookPageConfig.TextBean clickRead = clickreadlist.get(j);
                                if (clickRead == null) {
                                    continue;
                                }
                                if (clickRead.getText() == null) {
                                    continue;
                                }
                                if (audio.contains(clickRead.getText())) {
                                    String point = srcClickReadBean.getPoint();
                                    // Example: point "10,20,30,40;50,60,70,80" splits on ';' to
                                    // "10,20,30,40", giving x 10, y 20, width 30 and height 40.
                                    // The fallback to the region's own rectangle applies only if
                                    // the split yields no first segment.
                                    String[] arrSource = point.split(";");
                                    if (arrSource != null && arrSource.length > 0 && arrSource[0] != null) {
                                        String s = arrSource[0];
                                        String[] points = s.split(",");
                                        srcClickReadBean.setX(Integer.valueOf(points[0]));
                                        srcClickReadBean.setY(Integer.valueOf(points[1]));
                                        srcClickReadBean.setWidth(Integer.valueOf(points[2]));
                                        srcClickReadBean.setHeight(Integer.valueOf(points[3]));
                                    } else {
                                        srcClickReadBean.setX(clickRead.getX());
                                        srcClickReadBean.setY(clickRead.getY());
                                        srcClickReadBean.setWidth(clickRead.getWidth());
                                        srcClickReadBean.setHeight(clickRead.getHeight());
                                    }
                                    if (clickRead.getText() != null) {
                                        srcClickReadBean.setAudio(clickRead.getText());
                                    }
                                    clickRead.setSequenced(srcClickReadBean.getSequenced());
                                    clickRead.setTranslate(srcClickReadBean.getTranslate());
                                }
                            }
                        }

                        List<RespBookPageConfig.TextBean> textlist = pageConfig.getTranslate();
                        if (textlist != null && textlist.size() > 0) {
                            for (int j = 0; j < textlist.size(); j++) {
                                RespBookPageConfig.TextBean textBean = textlist.get(j);
                                if (textBean == null) {
                                    continue;
                                }
                                // Only translate entries with isCR equal to 1 take part in the
                                // matching.
                                int id = textBean.getIsCR();
                                if (id == 1) {
                                    if (textBean.getCid() == null) {
                                        continue;
                                    }
                                    if (audio.contains(textBean.getCid())) {
                                        String point = srcClickReadBean.getPoint();
                                        String[] arrSource = point.split(";");
                                        if (arrSource != null && arrSource.length > 0 && arrSource[0] != null) {
                                            String s = arrSource[0];
                                            String[] points = s.split(",");
                                            srcClickReadBean.setX(Integer.valueOf(points[0]));
                                            srcClickReadBean.setY(Integer.valueOf(points[1]));
                                            srcClickReadBean.setWidth(Integer.valueOf(points[2]));
                                            srcClickReadBean.setHeight(Integer.valueOf(points[3]));
                                        } else {
                                            srcClickReadBean.setX(textBean.getX());
                                            srcClickReadBean.setY(textBean.getY());
                                            srcClickReadBean.setWidth(textBean.getWidth());
                                            srcClickReadBean.setHeight(textBean.getHeight());
                                        }
                                        if (textBean.getText() != null) {
                                            srcClickReadBean.setAudio(textBean.getText());
                                        }
                                        textBean.setSequenced(srcClickReadBean.getSequenced());
                                        textBean.setTranslate(srcClickReadBean.getTranslate());
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Same matching as the branch above, but against getClickRead instead of
                // getPointAll.
                List<RespBookPageConfig.SrcClickReadBean> read = pageConfig.getSrClickRead();
                if (read == null) {
                    return;
                }
                if (read.size() > 0) {
                    for (int i = 0; i < read.size(); i++) {
                        RespBookPageConfig.SrcClickReadBean srcClickReadBean = read.get(i);
                        if (srcClickReadBean == null) {
                            continue;
                        }
                        String audio = srcClickReadBean.getAudio();
                        List<RespBookPageConfig.TextBean> clickreadlist = pageConfig.getClickRead();
                        if (clickreadlist != null && clickreadlist.size() > 0) {
                            for (int j = 0; j < clickreadlist.size(); j++) {
                                RespBookPageConfig.TextBean clickRead = clickreadlist.get(j);
                                if (clickRead == null) {
                                    continue;
                                }
                                if (clickRead.getText() == null) {
                                    continue;
                                }
                                if (audio.contains(clickRead.getText())) {
                                    String point = srcClickReadBean.getPoint();
                                    String[] arrSource = point.split(";");
                                    if (arrSource != null && arrSource.length > 0 && arrSource[0] != null) {
                                        String s = arrSource[0];
                                        String[] points = s.split(",");
                                        srcClickReadBean.setX(Integer.valueOf(points[0]));
                                        srcClickReadBean.setY(Integer.valueOf(points[1]));
                                        srcClickReadBean.setWidth(Integer.valueOf(points[2]));
                                        srcClickReadBean.setHeight(Integer.valueOf(points[3]));
                                    } else {
                                        srcClickReadBean.setX(clickRead.getX());
                                        srcClickReadBean.setY(clickRead.getY());
                                        srcClickReadBean.setWidth(clickRead.getWidth());
                                        srcClickReadBean.setHeight(clickRead.getHeight());
                                    }
                                    if (clickRead.getText() != null) {
                                        srcClickReadBean.setAudio(clickRead.getText());
                                    }
                                    clickRead.setSequenced(srcClickReadBean.getSequenced());
                                    clickRead.setTranslate(srcClickReadBean.getTranslate());
                                }
                            }
                        }

                        List<RespBookPageConfig.TextBean> textlist = pageConfig.getTranslate();
                        if (textlist != null && textlist.size() > 0) {
                            for (int j = 0; j < textlist.size(); j++) {
                                RespBookPageConfig.TextBean textBean = textlist.get(j);
                                if (textBean == null) {
                                    continue;
                                }
                                int id = textBean.getIsCR();
                                if (id == 1) {
                                    if (textBean.getCid() == null) {
                                        continue;
                                    }
                                    if (audio.contains(textBean.getCid())) {
                                        String point = srcClickReadBean.getPoint();
                                        String[] arrSource = point.split(";");
                                        if (arrSource != null && arrSource.length > 0 && arrSource[0] != null) {
                                            String s = arrSource[0];
                                            String[] points = s.split(",");
                                            srcClickReadBean.setX(Integer.valueOf(points[0]));
                                            srcClickReadBean.setY(Integer.valueOf(points[1]));
                                            srcClickReadBean.setWidth(Integer.valueOf(points[2]));
                                            srcClickReadBean.setHeight(Integer.valueOf(points[3]));
                                        } else {
                                            srcClickReadBean.setX(textBean.getX());
                                            srcClickReadBean.setY(textBean.getY());
                                            srcClickReadBean.setWidth(textBean.getWidth());
                                            srcClickReadBean.setHeight(textBean.getHeight());
                                        }
                                        if (textBean.getText() != null) {
                                            srcClickReadBean.setAudio(textBean.getText());
                                        }
                                        textBean.setSequenced(srcClickReadBean.getSequenced());
                                        textBean.setTranslate(srcClickReadBean.getTranslate());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prepares this page for continuous reading when the audio manager turns to it. It reloads the
     * page, merges sort data and registers audio params, then checks payment and download. Finally
     * it resumes whichever reading mode the manager's status selects.
     */
    public void setCoinuteReadData() {
        // initData replaces pageConfig, so the sort data merged just below applies to the fresh
        // config.
        initData();
        BookInfo bookinfo = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(pageParams.getBookId(), pageParams.getPageStartNo());
        setSortData(bookinfo);
        if (pageConfig != null && pageParams != null && pageConfig.getSrClickRead() != null && pageParams.getPageNo() != null) {
            PointAudioParams params = new PointAudioParams(pageParams, bookinfo, pageConfig);
            NewStandantPointAudioManager.getInstance().setPointAudioParams(pageParams.getPageNo(), params);
        }
        // Modules whose position is beyond the free module number need purchase. The pay prompt
        // goes out as a broadcast for the specific channel, or as a dialog otherwise, and a
        // clear-all broadcast stops the reading modes.
        if (!mFree) {
            if (bookinfo.getPos() > mFreeModuleNo) {

                UniNseSDK.getInstance().setmCurentActivityContext(mContext);
                if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                    Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                    intent.putExtra("goodId", "");
                    intent.putExtra("bookId", "");
                    UIHelper.sendBroadcast(mContext, intent);
                    Intent intent1 = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_ClEARALL_READ_SOUND);
                    UIHelper.sendBroadcast(mContext, intent1);
                } else {
                    if (mContext != null) {
                        DialogUtils.showPayTip(mContext, bookinfo);
                        Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_ClEARALL_READ_SOUND);
                        UIHelper.sendBroadcast(mContext, intent);
                    }
                }
                return;
            }
        }

        // When this module is not downloaded: a whole-book download dialog is shown if any start
        // page of the book is still downloading; otherwise the reading mode is paused by broadcast
        // and a download prompt is shown.
        if (!DlManager.getInstance(mContext).checkFileDownLoad(bookinfo.getUrl())) {
            //判断资源是否下载
            List<BookInfo> mBookList = DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookinfo.getBookId());
            for (int i = 0; i < mBookList.size(); i++) {
                BookInfo startPageInfo = TasksManager.getImpl().getByStartPageNo(mBookList, mBookList.get(i).getPageStartNo());
                int status = TasksManager.getImpl().getStatus(startPageInfo.getTaskId(), startPageInfo.getLocalPath());
                if (status == FileDownloadStatus.progress) {
                    DialogUtils.showWholeBookDownloadDialog(mContext, bookinfo, StudyTypeEnum.POINT);
                    return;
                }
            }
            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_REFRESH_CURRENT_CHANGE_SOUND);
            intent.putExtra("ispausemodulestate", true);
            UIHelper.sendBroadcast(mContext, intent);
            DialogUtils.showDownLoad(mContext, bookinfo, StudyTypeEnum.POINT);
            return;
        }
        // The page must be registered as both the current and the repeat-read page before
        // resuming; status 1 resumes continuous reading, status 2 resumes repeat reading, and
        // other statuses resume nothing.
        NewStandantPointAudioManager.getInstance().setCurentPageParams(pageParams);
        NewStandantPointAudioManager.getInstance().setCurrentReReadParams(pageParams);
        if (NewStandantPointAudioManager.getInstance().getStatus() == 1) {
            NewStandantPointAudioManager.getInstance().playCointuneRead();
        } else if (NewStandantPointAudioManager.getInstance().getStatus() == 2) {
            NewStandantPointAudioManager.getInstance().continueReRead();
        }
    }

    @Override
    public void initData() {

        audioLoader = new AudioLoader();
        if (pageParams == null) return;
        if (pageParams.getBookId() == null) return;
        BookInfo bookInfo = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(pageParams.getBookId(), pageParams.getPageStartNo());
        try {
            // Reads the page's JSON config from the local resource zip with the app's resource id
            // and key; any failure, including a null book record, drops to the network path below.
            String bookPageConfig = (String) ResUNZip.getRes(bookInfo.getLocalPathWithoutExt(), AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo());
            pageConfig = JSON.parseObject(bookPageConfig, RespBookPageConfig.class);
            // Book ids containing sh skip sort data and audio-manager registration, so continuous
            // and repeat reading get no params for them here.
            if (pageParams.getPageNo() != null && !pageParams.getBookId().contains("sh")) {
                setSortData(bookInfo);
            }
            loadTouchView();
            if (!pageParams.getBookId().contains("sh")) {
                PointAudioParams params = new PointAudioParams(pageParams, bookInfo, pageConfig);
                NewStandantPointAudioManager.getInstance().setPointAudioParams(pageParams.getPageNo(), params);
            }


        } catch (Exception e) {
            e.printStackTrace();
            pageConfig = null;
        }
        if (pageConfig == null) {
            // Network fallback for the page config. It runs whenever the local read failed or
            // produced null, and on success repeats the same sort, load and register steps.
            NsApi.getPageConfig(mContext, pageParams.getBookId(), pageParams.getPageNo(), new TextHandler(mContext) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    if (isAdded()) {
                        super.onSuccess(statusCode, headers, res);
                    }
                    // If the handler reports a quit condition, the hosting activity is closed
                    // instead of rendering.
                    if (isQuit()) {
                        if (isAdded()) {
                            ((Activity) mContext).finish();
                        }
                        return;
                    }
                    try {
                        BookInfo info = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(pageParams.getBookId(), pageParams.getPageStartNo());
                        pageConfig = JSON.parseObject(res, RespBookPageConfig.class);
                        if (pageParams != null && pageParams.getPageNo() != null) {
                            setSortData(info);
                        }
                        loadTouchView();
                        PointAudioParams params = new PointAudioParams(pageParams, bookInfo, pageConfig);
                        NewStandantPointAudioManager.getInstance().setPointAudioParams(pageParams.getPageNo(), params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int error, Header[] headers, String res, Throwable e) {
                    // Flags a reload so lazyLoad retries initData the next time the page becomes
                    // visible.
                    isReload = true;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The empty layout is hidden whether the request succeeded or failed.
                    emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                }
            });
        }
    }

    /**
     * Forwards a speed change to this page's own loader; playback through the shared play-bar
     * loader is not affected here.
     */
    public void changeAudioSpeed() {
        if (audioLoader != null) {
            audioLoader.changeAudioSpeed();
        }
    }


    @Override
    protected boolean lightStatusBar() {
        return true;
    }

    /**
     * Set when a pay prompt is sent through the specific channel, so that onResume fetches the
     * purchase list again.
     */
    boolean isNeedReFresh = false;

    /**
     * Fetches the user's books and works out whether this book is fully owned and how many modules
     * are free for point reading, then caches both values for initBundle.
     */
    private void getMyRes() {
        NsApi.getMyBooks(mContext, new TextHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (isAdded()) {
                    super.onSuccess(statusCode, headers, response);
                }
                TLog.log("getMyRes-->" + response);
                if (isQuit()) {
                    return;
                }
                try {
                    mMyRes = JSON.parseObject(response, RespMyBookList.class);
                    mFree = isFree(pageParams.getBookId());
                    // The free module count is the defaultX entry at the index of the POINT study
                    // type.
                    mFreeModuleNo = mMyRes.getDefaultX().get(StudyTypeEnum.POINT.getIndex());
                    SharedPreferencesUtils.setBoolean(mContext, "book_is_free", mFree);
                    SharedPreferencesUtils.setInt(mContext, "book_module_no", mFreeModuleNo);
                } catch (Exception e) {
                    // Any parse or lookup failure, including a missing list or index, shows a
                    // re-login toast and leaves the flags unchanged.
                    Toast.makeText(mContext, "数据解析错误，请重新登录", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Removes commas from the book id before the ownership lookup, so "a,b" is checked as "ab".
     */
    private boolean isFree(String bookId) {
        boolean free;
        String bid = StringUtils.replace(bookId, ",", "");
        free = NsData.hasBookRes(bid, mMyRes);
        return free;
    }

    /**
     * Stores the root size for other screens; a zero width or height, as before layout, is not
     * written, so the last good value is kept.
     */
    public void saveRootWidthHeight() {
        if (root != null && root.getWidth() != 0) {
            SharedPreferencesUtils.setInt(mContext, "rootWidth", root.getWidth());
        }
        if (root != null && root.getHeight() != 0) {
            SharedPreferencesUtils.setInt(mContext, "rootHeight", root.getHeight());
        }
    }

    /**
     * Rebuilds the page view for the current touch type. It clears old state, sets the mode,
     * rebuilds page params, sets the color and wires listeners, then loads the background image,
     * whose arrival builds the anchors.
     */
    private void loadTouchView() {
        resetTouchView();

        // convertAnchorType must run before buildPageConfig so that markAnchors exists and the
        // mode matches the new type.
        convertAnchorType();

        pageParams = NsData.buildPageConfig(pageParams, pageConfig, touchTypeEnum, isJuniorHigh());

        setPaintColor();

        anchorImageView.setOnAnchorClickListener(this);
        anchorImageView.setOnDrawAnchorListener(this);
        anchorImageView.setOnDrawAnchorAfterListener(this);
        // A tap on the image first clears translation state and then lets the view hit-test the
        // tap against its anchors, which may call onAnchorClick.
        anchorImageView.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                cleanBottomTranslateAnchor();
                cleanTranslateAnchor(translateAnchor);
                anchorImageView.disposeEvent(x, y);
            }
        });
        // Repeat-read start and end highlights are cleared on every rebuild.
        anchorImageView.setReReadStartClickAnchor(null);
        anchorImageView.setReReadEndClickAnchor(null);
        // One-shot layout listener: it saves the root size once layout is done and then removes
        // itself so it does not fire again.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                saveRootWidthHeight();
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        BookInfo bookInfo = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(pageParams.getBookId(), pageParams.getPageStartNo());
        if (bookInfo != null) {
            boolean isPageDown = DlManager.getInstance(mContext).checkFileDownLoad(bookInfo.getUrl());
            if (isPageDown) {
                // The page image is decoded from the downloaded zip, using the first background
                // entry. This is deferred with post so it runs later on the view's queue, after
                // the root has usually been measured, because renderPointDrawable reads the root
                // height.
                anchorImageView.post(new Runnable() {

                    @Override
                    public void run() {
                        BitmapDrawable drawable = null;
                        try {
                            byte[] data = (byte[]) ResUNZip.getRes(bookInfo.getLocalPathWithoutExt(), AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "page", pageConfig.getBackground().get(0).getFile());
                            Bitmap pic = ImageUtils.Bytes2Bimap(data);
                            // Falls back to the fragment's resources when the context is null; a
                            // null Resources skips rendering.
                            Resources res = mContext == null ? getResources() : mContext.getResources();
                            if (res != null) {
                                drawable = new BitmapDrawable(res, pic);
                                renderPointDrawable(drawable);
                            }
                        } catch (Exception e) {
                            // Any failure reading or decoding the local image falls back to
                            // loading the background URL.
                            e.printStackTrace();
                            loadImages(pageParams.getBgUrl());
                        }
                    }
                });
            } else {
                loadImages(pageParams.getBgUrl());
            }
        } else {
            loadImages(pageParams.getBgUrl());
        }
    }

    /**
     * Picks the anchor paint color by touch type: the same blue for point and translate,
     * red-orange for keywords and green for language.
     */
    public void setPaintColor() {
        switch (touchTypeEnum) {
            case POINT:
                anchorImageView.setPaintColor("#2400ff");
                break;
            case TRANSLATE:
                anchorImageView.setPaintColor("#2400ff");
                break;
            case KEYWORDS:
                anchorImageView.setPaintColor("#ff3300");
                break;
            case LANGUAGE:
                anchorImageView.setPaintColor("#00cc66");
                break;


        }
    }

    /**
     * Read from the group_name preference key with a default of false, and passed to
     * buildPageConfig.
     */
    private boolean isJuniorHigh() {
        boolean isJuniorHigh;
        isJuniorHigh = SharedPreferencesUtils.getBoolean(mContext, "group_name", false);
        return isJuniorHigh;
    }

    /**
     * Shows the page image and builds anchors scaled to it. Example: a root height of 1800 px and
     * an image of 1200 px intrinsic height give imageViewHeight 1200, so coordinates are scaled to
     * the image rather than the taller view.
     */
    private void renderPointDrawable(Drawable drawable) {
        imageViewHeight = root.getHeight();
        if (imageViewHeight > drawable.getIntrinsicHeight()) {
            imageViewHeight = drawable.getIntrinsicHeight();
        }
        anchorImageView.setImageDrawable(drawable);
        // treeAnchorMap is replaced, not merged, so anchors from a previous touch type never
        // survive a rebuild.
        treeAnchorMap = buildAnchors();
        anchorImageView.setAnchors(treeAnchorMap);
        anchorImageView.setIShowClickableAnchor(true);
    }

    /**
     * Anchors of the current page keyed by the index of their text bean; the broadcast receiver
     * relies on this to map a bean back to its anchor.
     */
    TreeMap<Integer, Anchor> treeAnchorMap = new TreeMap<>();

    /**
     * Converts each text bean's page coordinates to view coordinates and creates an anchor of one
     * of three kinds: a rectangle for the rectangle type literal, a play-unit rectangle for
     * clickReadUnit, or a polygon from point beans. The conversion uses imageViewHeight and half
     * the config width; for example, a config width of 1600 passes 800.
     */
    private TreeMap<Integer, Anchor> buildAnchors() {
        TreeMap<Integer, Anchor> anchorMap = new TreeMap<>();
        // With no text beans the map is empty and the page shows no tappable regions.
        if (pageParams.getTextBean() == null) {
            return anchorMap;
        }
        for (int i = 0; i < pageParams.getTextBean().size(); i++) {
            RespBookPageConfig.TextBean textBean = pageParams.getTextBean().get(i);
            float left = NsData.convertWidth(imageViewHeight, respBookConfig.getWidth() / 2, respBookConfig.getHeight(), textBean.getX());
            float right = NsData.convertWidth(imageViewHeight, respBookConfig.getWidth() / 2, respBookConfig.getHeight(), textBean.getX() + textBean.getWidth());
            float top = NsData.convertHeight(imageViewHeight, respBookConfig.getWidth() / 2, respBookConfig.getHeight(), textBean.getY());
            float bottom = NsData.convertHeight(imageViewHeight, respBookConfig.getWidth() / 2, respBookConfig.getHeight(), textBean.getY() + textBean.getHeight());
            if (StringUtils.equals("矩形", textBean.getType())) {
                // The bean index serves as both key and sequence, so anchor.sequence can be used
                // directly as an index into pageParams.getTextBean().
                anchorMap.put(i, new Anchor(i, left, right, top, bottom, i, showBorder, pageParams));
            } else if (StringUtils.equals("clickReadUnit", textBean.getType())) {
                anchorMap.put(i, new Anchor(textBean.getType(), i, left, right, top, bottom, i, showBorder, pageParams));
            } else {
                // A polygon bean with no point beans gets no anchor, which leaves a gap in the
                // keys.
                if (CollectionUtils.isNotEmpty(textBean.getPointBeans())) {
                    for (RespBookPageConfig.PointBean pointBean : textBean.getPointBeans()) {
                        float x = NsData.convertWidth(imageViewHeight, respBookConfig.getWidth() / 2, respBookConfig.getHeight(), pointBean.getX());
                        float y = NsData.convertHeight(imageViewHeight, respBookConfig.getWidth() / 2, respBookConfig.getHeight(), pointBean.getY());
                        // Point beans are converted in place, so building anchors twice from the
                        // same bean objects would scale them twice.
                        pointBean.setX(x);
                        pointBean.setY(y);
                    }
                    anchorMap.put(i, new Anchor(textBean.getType(), textBean.getPointBeans(), i, showBorder, pageParams));
                }
            }
        }
        return anchorMap;
    }

    /**
     * Stops this page's audio and clears marks, anchors and click state before a rebuild.
     * markAnchors may still be null on the first call, before convertAnchorType creates it.
     */
    private void resetTouchView() {
        if (audioLoader != null) {
            audioLoader.stop();
        }

        if (markAnchors != null) {
            markAnchors.clear();
        }
        if (anchorImageView.getAnchors() != null) {
            anchorImageView.getAnchors().clear();
        }
        anchorImageView.cleanAllClick();
    }

    /**
     * Maps touch type to operation mode: POINT plays audio on click, TRANSLATE marks a region and
     * shows its translation, and KEYWORDS and LANGUAGE open a content dialog. Every branch also
     * makes sure markAnchors exists.
     */
    private void convertAnchorType() {
        switch (touchTypeEnum) {
            case POINT:
                if (markAnchors == null) {
                    markAnchors = new TreeMap<>();
                }
                anchorIvOM = AnchorIvOperationMode.CLICK;
                break;
            case TRANSLATE:
                if (markAnchors == null) {
                    markAnchors = new TreeMap<>();
                }
                anchorIvOM = AnchorIvOperationMode.MARK;
                break;
            case KEYWORDS:
                if (markAnchors == null) {
                    markAnchors = new TreeMap<>();
                }
                anchorIvOM = AnchorIvOperationMode.SHOW;
                break;
            case LANGUAGE:
                if (markAnchors == null) {
                    markAnchors = new TreeMap<>();
                }
                anchorIvOM = AnchorIvOperationMode.SHOW;
                break;
        }
    }

    @Override
    public void onDrawAnchor(Anchor anchor, RectF docRect, float heightRatio, float widthRatio, Canvas canvas) {

    }

    /**
     * Called by the view for each anchor after its own drawing; it paints only anchors that are
     * present in markAnchors.
     */
    @Override
    public void onDrawAnchorAfter(Anchor anchor, RectF docRect, float heightRatio, float widthRatio, float touchX, float touchY, Canvas canvas) {
        if (anchor == null) {
            return;
        }
        if (docRect == null) {
            return;
        }
        if (markAnchors == null) {
            return;
        }
        if (markAnchors.size() <= 0) {
            return;
        }
        // Builds the paints on first use; later calls reuse them.
        initDrawTagAnchor();
        for (Integer i : markAnchors.keySet()) {
            Anchor item = markAnchors.get(i);
            if (item.equals(anchor)) {
                // Play units get a 20 dp play icon at their top-left instead of a fill. Example:
                // left 100, heightRatio 1.5 and a 20 dp icon give right = 150 + 20 dp; the icon is
                // drawn at x = 150 - 7 dp when that is positive, otherwise at 150.
                if (StringUtils.equals("clickReadUnit", anchor.type)) {
                    //开始绘制点读单元播放按钮
                    Bitmap play = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.click_read_unit_play_new);
                    play = BitmapUtils.zoomImg(play, dpToPx(20), dpToPx(20));
                    // The anchor's right and bottom are overwritten in view pixels, so the icon's
                    // bounds match the drawn bitmap.
                    anchor.right = anchor.left * heightRatio + dpToPx(20);
                    anchor.bottom = anchor.top * widthRatio + dpToPx(20);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  //值 1 2  抗锯齿
                    paint.setFilterBitmap(true);
                    paint.setAntiAlias(true);
                    canvas.setDrawFilter(filter);
                    float left = anchor.left * heightRatio - dpToPx(7);
                    //在原有的x上加偏移量
                    if (left > 0) {
                        canvas.drawBitmap(play, left, anchor.top * widthRatio, paint);
                    } else {
                        canvas.drawBitmap(play, anchor.left * heightRatio, anchor.top * widthRatio, paint);
                    }
                } else {
                    // Other marked anchors get a translucent rounded fill using the view's own
                    // corner radius.
                    canvas.drawRoundRect(docRect, anchorImageView.drawRoundRectRadius, anchorImageView.drawRoundRectRadius, paintMark);
                }
            }
        }
    }

    /**
     * Loads the page background from a URL through Glide, posted to the view's queue for the same
     * reason as the local image. A blank URL does nothing and leaves isReload unchanged.
     */
    private void loadImages(String url) {
        if (StringUtils.isBlank(url)) return;
        anchorImageView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Glide.with(mContext).asDrawable()
                            .load(url)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    // Success renders and builds anchors, then clears the reload
                                    // flag.
                                    renderPointDrawable(resource);
                                    isReload = false;
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    isReload = true;
                                    super.onLoadFailed(errorDrawable);
                                }
                            });
                } catch (Exception e) {
                    // A thrown exception, for example from a detached context, marks the page for
                    // reload.
                    isReload = true;
                    TLog.e("TouchLeanFragment 优化OOM",e.getMessage());
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        if (isReload){
            initData();
        }
        super.lazyLoad();
    }

    /**
     * Sets the translation text's visibility from the audio manager's show-translate flag; the
     * text itself is left unchanged.
     */
    public void cleanBottomTranslateAnchor() {
        if (tvTransText != null) {
            if (NewStandantPointAudioManager.getInstance().isShowTranslate()) {
                tvTransText.setVisibility(View.VISIBLE);
            } else {
                tvTransText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In MARK mode, removes the given anchor's highlight by sequence and redraws. translateAnchor
     * is reset in every mode, but only when the argument is not null.
     */
    public void cleanTranslateAnchor(Anchor cleanPreAnchor) {
        if (cleanPreAnchor == null) {
            return;
        }
        if (anchorIvOM != null && anchorIvOM.equals(AnchorIvOperationMode.MARK)) {
            if (markAnchors != null && markAnchors.containsKey(cleanPreAnchor.sequence)) {
                markAnchors.remove(cleanPreAnchor.sequence);
                if (anchorImageView != null) {
                    anchorImageView.postInvalidate();
                }
            }
        }
        translateAnchor = null;
    }


    @Override
    public void onAnchorClick(Anchor anchor, int sequence, float x, float y) {
        BookInfo bookInfo = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(pageParams.getBookId(), pageParams.getPageStartNo());
        // For books whose id contains sh, only pages whose zip tag starts with 0_ are free; other
        // books are free up to mFreeModuleNo by module position. The pay prompt is a broadcast for
        // the specific channel and a dialog otherwise.
        if (!mFree) {
            UniNseSDK.getInstance().setmCurentActivityContext(mContext);
            if (bookInfo.getBookId().contains("sh")) {
                String zipTag = bookInfo.getZipTag();
                if (!zipTag.startsWith("0_")) {
                    if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                        isNeedReFresh = true;
                        Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                        intent.putExtra("goodId", "");
                        intent.putExtra("bookId", "");
                        UIHelper.sendBroadcast(mContext, intent);
                        return;
                    } else {
                        DialogUtils.showPayTip(mContext, bookInfo);
                        return;
                    }
                }
            } else if (bookInfo.getPos() > mFreeModuleNo) {
                if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                    isNeedReFresh = true;
                    Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                    intent.putExtra("goodId", "");
                    intent.putExtra("bookId", "");
                    UIHelper.sendBroadcast(mContext, intent);
                } else {
                    DialogUtils.showPayTip(mContext, bookInfo);
                }
                return;
            }
        }

        // An undownloaded module shows the whole-book download dialog while any start page of the
        // book is still downloading, and otherwise a download prompt.
        if (!DlManager.getInstance(mContext).checkFileDownLoad(bookInfo.getUrl())) {
            //判断资源是否下载
            List<BookInfo> mBookList = DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookInfo.getBookId());
            for (int i = 0; i < mBookList.size(); i++) {
                BookInfo startPageInfo = TasksManager.getImpl().getByStartPageNo(mBookList, mBookList.get(i).getPageStartNo());
                int status = TasksManager.getImpl().getStatus(startPageInfo.getTaskId(), startPageInfo.getLocalPath());
                if (status == FileDownloadStatus.progress) {
                    DialogUtils.showWholeBookDownloadDialog(mContext, bookInfo, StudyTypeEnum.POINT);
                    return;
                }
            }
            DialogUtils.showDownLoad(mContext, bookInfo, StudyTypeEnum.POINT);
            return;
        }
        if (NewStandantPointAudioManager.getInstance().isShowTranslate()) {
            tvTransText.setVisibility(View.VISIBLE);
        } else {
            tvTransText.setVisibility(View.GONE);
        }
        // A module whose resources need updating is sent back through the download prompt instead
        // of playing.
        boolean isChanged = DlManager.getInstance(mContext).checkBookResNeedUpdate(bookInfo.getUrl());
        if (isChanged) {
            DialogUtils.showDownLoad(mContext, bookInfo, StudyTypeEnum.POINT);
            return;
        }
        AudioManager mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Resource root for this page: the module's local download path followed by the page's zip
        // tag.
        String resPath = DlManager.getInstance(mContext).getDownLoadLocPath(bookInfo.getUrl()) + "/" + pageParams.getZipTag();
        // Audio plays in CLICK mode, and also for play-unit anchors in any mode.
        if (anchorIvOM.equals(AnchorIvOperationMode.CLICK) || StringUtils.equals("clickReadUnit", anchor.type)) {
            try {
                // The anchor's sequence indexes the text bean whose text names the audio file.
                String audioPath = (String) ResUNZip.getRes(resPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "audio", pageParams.getTextBean().get(anchor.sequence).getText());
                File file = new File(audioPath);
                // A missing audio file deletes the module's files, shows a download prompt and
                // uploads a failure log, so the next attempt downloads again.
                if (!file.exists()) {
                    ToastUtils.show(mContext, "点读音频资源不存在");
                    DlManager.getInstance(mContext).delAllFileWithModule(bookInfo.getUrl());
                    DialogUtils.showDownLoad(mContext, bookInfo, StudyTypeEnum.POINT);
                    UniNseSDK.getInstance().uploadSdkActionLog(mContext, "点读资源获取失败", bookInfo.getBookId(), "", "HENAN", true, "获取不到音频文件地址");
                    return;
                }
                // The path is stored for later use by the continuous-read flow.
                SharedPreferencesUtils.setString(mContext, "continuereadmoduleanchorpath", audioPath);
                if (audioLoader != null) {
                    audioLoader.stop();
                    // A play-unit tap leaves any reading mode: it shows a tip for the current
                    // status, broadcasts clear-all, resets status to 0 and rebuilds the view. It
                    // then plays through the shared play-bar loader and shows the bar.
                    if (StringUtils.equals("clickReadUnit", anchor.type)) {
                        if (NewStandantPointAudioManager.getInstance().getStatus() != 0) {
                            if (NewStandantPointAudioManager.getInstance().getStatus() == 1) {
                                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_cotinueread));
                            } else if (NewStandantPointAudioManager.getInstance().getStatus() == 2) {
                                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
                            } else if (NewStandantPointAudioManager.getInstance().getStatus() == 3) {
                                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_singleread));
                            }
                            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_ClEARALL_READ_SOUND);
                            UIHelper.sendBroadcast(mContext, intent);
                            NewStandantPointAudioManager.getInstance().setStatus(0);
                            loadTouchView();
                        }
                        try {
                            // The unit stays highlighted only while it plays; completion clears
                            // the marks and redraws.
                            markAnchors.clear();
                            markAnchors.put(anchor.sequence, anchor);
                            anchorPre = anchor;
                            DianduTouchAudioLoaderPlayBarManager.getInstance().setAudioPath(audioPath);
                            if (DianduTouchAudioLoaderPlayBarManager.getInstance().getAudioLoader() != null) {
                                DianduTouchAudioLoaderPlayBarManager.getInstance().getAudioLoader().play(audioPath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        markAnchors.clear();
                                        anchorImageView.postInvalidate();
                                    }
                                });
                                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_PLAYERBAR_SHOW);
                                UIHelper.sendBroadcast(mContext, intent);
                            }
                        } catch (Exception e) {
                            TLog.e(getClass().getName(), e.getMessage());
                            return;
                        }


                    } else {
                        // A normal region hides and stops the play bar, so only one player runs at
                        // a time.
                        DianduTouchAudioLoaderPlayBarManager.getInstance().stopPlay();
                        Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_PLAYERBAR_HIDE);
                        UIHelper.sendBroadcast(mContext, intent);
                        markAnchors.clear();
                        // Status 3 (single read): highlights the anchor, loads its translation and
                        // hands playback to the audio manager.
                        if (NewStandantPointAudioManager.getInstance().getStatus() == 3) {
                            anchorPre = anchor;
                            anchorImageView.setCurrentClickAnchor(anchor);
                            String content = null;
                            if (pageParams != null) {
                                // The translation text is read from the trans resource named by
                                // the bean's cid; its description has keyword markup cleaned and
                                // HTML removed before display.
                                if (pageParams.getTextBean().get(anchor.sequence).getCid() != null) {

                                    try {
                                        content = (String) ResUNZip.getRes(resPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "trans", pageParams.getTextBean().get(anchor.sequence).getCid());
                                        JSONObject descObj = JSON.parseObject(content);
                                        String des = descObj.get("description").toString();
                                        String trans = NsData.cleanKeywordTitleText(des);
                                        trans = HTMLUtil.filterHtml(trans);
                                        content = Html.fromHtml(trans).toString();
                                        if (content != null) {
                                            tvTransText.setText(content);
                                        }
                                        if (NewStandantPointAudioManager.getInstance().isShowTranslate()) {
                                            tvTransText.setVisibility(View.VISIBLE);
                                        } else {
                                            tvTransText.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // Without a cid translation, the sort item whose audio equals the
                            // bean's text supplies the translation instead.
                            if (content == null && pageConfig.getSrClickRead() != null) {
                                List<RespBookPageConfig.SrcClickReadBean> srcClickReadBeans = pageConfig.getSrClickRead();
                                for (int i = 0; i < srcClickReadBeans.size(); i++) {
                                    RespBookPageConfig.SrcClickReadBean srcClickReadBean = srcClickReadBeans.get(i);
                                    if (srcClickReadBean.getAudio().equals(pageParams.getTextBean().get(anchor.sequence).getText())) {
                                        tvTransText.setText(srcClickReadBean.getTranslate());
                                        if (NewStandantPointAudioManager.getInstance().isShowTranslate()) {
                                            tvTransText.setVisibility(View.VISIBLE);
                                        } else {
                                            tvTransText.setVisibility(View.GONE);
                                        }
                                    }
                                }

                            }
                            NewStandantPointAudioManager.getInstance().setPause(false);
                            NewStandantPointAudioManager.getInstance().playSingleRead(audioPath, content);
                            return;
                        } else if (NewStandantPointAudioManager.getInstance().getStatus() == 1) {
                            anchorPre = anchor;
                            anchorImageView.setCurrentClickAnchor(anchor);
                            NewStandantPointAudioManager.getInstance().setPause(false);
                            NewStandantPointAudioManager.getInstance().insertAndPlayCotinueRead(audioPath);
                            return;
                        } else if (NewStandantPointAudioManager.getInstance().getStatus() == 2) {
                            if (NewStandantPointAudioManager.getInstance().getStartParams() == null) {
                                anchorPre = null;
                                anchorImageView.setCurrentClickAnchor(null);
                                anchorImageView.setReReadStartClickAnchor(anchor);
                                Intent intent1 = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_RESTORE_REREAD_SOUND);
                                UIHelper.sendBroadcast(mContext, intent1);
                                List<RespBookPageConfig.SrcClickReadBean> srClickRead = pageConfig.getSrClickRead();
                                if (srClickRead == null) {
                                } else {
                                    if (srClickRead.size() > 0) {
                                        for (int i = 0; i < srClickRead.size(); i++) {
                                            RespBookPageConfig.SrcClickReadBean srcClickReadBean = srClickRead.get(i);
                                            if (srcClickReadBean != null) {
                                                if (srcClickReadBean.getAudio() != null) {
                                                    // When several items match, the last matching index
                                                    // wins.
                                                    if (pageParams.getTextBean().get(anchor.sequence).getText().contains(srcClickReadBean.getAudio())) {
                                                        NewStandantPointAudioManager.getInstance().setStartReReadSequence(i);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                NewStandantPointAudioManager.getInstance().setStartParams(pageParams);
                                NewStandantPointAudioManager.getInstance().setCurrentReReadParams(pageParams);
                                NewStandantPointAudioManager.getInstance().setStartReReadVoicePath(audioPath);
                            } else if (NewStandantPointAudioManager.getInstance().getEndParams() == null) {
                                anchorImageView.setReReadEndClickAnchor(anchor);
                                List<RespBookPageConfig.SrcClickReadBean> srClickRead = pageConfig.getSrClickRead();
                                if (srClickRead == null) {
                                } else {
                                    if (srClickRead.size() > 0) {
                                        for (int i = 0; i < srClickRead.size(); i++) {
                                            RespBookPageConfig.SrcClickReadBean srcClickReadBean = srClickRead.get(i);
                                            if (srcClickReadBean != null) {
                                                if (srcClickReadBean.getAudio() != null) {
                                                    if (pageParams.getTextBean().get(anchor.sequence).getText().contains(srcClickReadBean.getAudio())) {
                                                        Log.e("sdk_module", "复读模式 --> start --> " + i + "");
                                                        NewStandantPointAudioManager.getInstance().setEndReReadSequence(i);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                NewStandantPointAudioManager.getInstance().setEndParams(pageParams);
                                NewStandantPointAudioManager.getInstance().setEndReReadVoicePath(audioPath);
                                Intent intent1 = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_RESTORE_REREAD_END_SOUND);
                                UIHelper.sendBroadcast(mContext, intent1);
                            }
                            return;
                        }

                        // No reading mode active: highlight the region, play its audio through
                        // this page's loader, and show its translation the same way as single
                        // read.
                        anchorPre = anchor;
                        anchorImageView.setCurrentClickAnchor(anchor);
                        audioLoader.play(audioPath);
                        String content = null;
                        if (pageParams != null) {
                            if (pageParams.getTextBean().get(anchor.sequence).getCid() != null) {
                                try {
                                    content = (String) ResUNZip.getRes(resPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "trans", pageParams.getTextBean().get(anchor.sequence).getCid());
                                    JSONObject descObj = JSON.parseObject(content);
                                    String des = descObj.get("description").toString();
                                    String trans = NsData.cleanKeywordTitleText(des);
                                    trans = HTMLUtil.filterHtml(trans);
                                    content = Html.fromHtml(trans).toString();
                                    if (content != null) {
                                        tvTransText.setText(content);
                                    }
                                    if (NewStandantPointAudioManager.getInstance().isShowTranslate()) {
                                        tvTransText.setVisibility(View.VISIBLE);
                                    } else {
                                        tvTransText.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (content == null && pageConfig.getSrClickRead() != null) {
                            List<RespBookPageConfig.SrcClickReadBean> srcClickReadBeans = pageConfig.getSrClickRead();
                            for (int i = 0; i < srcClickReadBeans.size(); i++) {
                                RespBookPageConfig.SrcClickReadBean srcClickReadBean = srcClickReadBeans.get(i);
                                if (srcClickReadBean.getAudio().equals(pageParams.getTextBean().get(anchor.sequence).getText())) {
                                    tvTransText.setText(srcClickReadBean.getTranslate());
                                    if (NewStandantPointAudioManager.getInstance().isShowTranslate()) {
                                        tvTransText.setVisibility(View.VISIBLE);
                                    } else {
                                        tvTransText.setVisibility(View.GONE);
                                    }
                                }
                            }

                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            if (anchorIvOM.equals(AnchorIvOperationMode.MARK)) {
                //如果点读的是存在的
                if (markAnchors.containsKey(anchor.sequence)) {
                    markAnchors.remove(anchor.sequence);
                } else {
                    try {
                        markAnchors.clear();
                        translateAnchor = anchor;
                        String content = (String) ResUNZip.getRes(resPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "trans", pageParams.getTextBean().get(anchor.sequence).getCid());
                        // The bean's text is overwritten with the plain translation description,
                        // so later reads of this bean's text return the translation rather than
                        // the original value.
                        pageParams.getTextBean().get(anchor.sequence).setText(Html.fromHtml(HTMLUtil.filterHtml(NsData.cleanKeywordTitleText(JSON.parseObject(content).get("description").toString()))).toString());
                        markAnchors.put(anchor.sequence, anchor);
                    } catch (Exception e) {
                        TLog.e(getClass().getName(), e.getMessage());
                    }
                }
                stopAnchorPlay(anchorPre);
                anchorImageView.postInvalidate();
                // The translation text is shown on every MARK tap, including one that removes the
                // mark.
                showTrans(resPath, anchor, true, bookInfo);
            } else if (anchorIvOM.equals(AnchorIvOperationMode.SHOW)) {
                try {
                    if (touchTypeEnum.equals(TouchTypeEnum.KEYWORDS)) {
                        // Keyword files come in two formats: books of the old senior-high group,
                        // named by the literal, and book ids sh1 to sh8 use the old XML format
                        // with a file name prefixed by an underscore; all others use the map
                        // format.
                        if (!StringUtils.equals("旧版高中", groupName) && !bookInfo.getBookId().equals("sh1") && !bookInfo.getBookId().equals("sh2") && !bookInfo.getBookId().equals("sh3") && !bookInfo.getBookId().equals("sh4") && !bookInfo.getBookId().equals("sh5") && !bookInfo.getBookId().equals("sh6") && !bookInfo.getBookId().equals("sh7") && !bookInfo.getBookId().equals("sh8")) {
                            String content = (String) ResUNZip.getRes(resPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "word", pageParams.getTextBean().get(anchor.sequence).getText());
                            Map<String, String> maps = NsData.parseToMapFormXml(content);
                            DialogUtils.showKeyWordsDialog(mContext, maps, bookInfo.getBookId(), pageParams, resPath, anchor);
                        } else {
                            String content = (String) ResUNZip.getRes(resPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "word", "_" + pageParams.getTextBean().get(anchor.sequence).getText());
                            List<KeyWordsParams> maps = NsData.parseToMapFormOldXml(content);
                            DialogUtils.showKeyWordsOldDialog(mContext, maps, bookInfo.getBookId(), pageParams, resPath, anchor);
                        }
                    } else {
                        // LANGUAGE mode loads the grammar resource named by the bean's cid and
                        // shows it in a dialog.
                        String content = (String) ResUNZip.getRes(resPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "grammar", pageParams.getTextBean().get(anchor.sequence).getCid());
                        DialogUtils.showLanguageDialog(mContext, pageParams.getBookId(), pageParams.getPageNo(), pageParams.getTextBean().get(anchor.sequence).getCid(), content);
                    }
                    stopAnchorPlay(anchorPre);
                } catch (Exception e) {
                    SimpleToast.show("数据解析错误");
                    TLog.e(getClass().getName(), e.getMessage());
                }
            }
        }
    }

    /**
     * Shows the translation for an anchor from the trans resource named by its bean's cid. A
     * missing description or any read failure deletes the module's files, prompts a download and
     * uploads a failure log. The false flag does nothing.
     */
    public void showTrans(String resPath, Anchor anchor, boolean isShowTrans, BookInfo bookInfo) {
        if (isShowTrans) {
            tvTransText.setVisibility(View.VISIBLE);
            String content = null;
            try {
                content = (String) ResUNZip.getRes(resPath, AppContext.getAppResID(), AppContext.getAppResKey(), pageParams.getBookId(), pageParams.getPageNo(), "trans", pageParams.getTextBean().get(anchor.sequence).getCid());
                Object jsondesc = JSON.parseObject(content).get("description");
                if (jsondesc == null) {
                    ToastUtils.show(mContext, "翻译资源不存在");
                    DlManager.getInstance(mContext).delAllFileWithModule(bookInfo.getUrl());
                    DialogUtils.showDownLoad(mContext, bookInfo, StudyTypeEnum.POINT);
                    UniNseSDK.getInstance().uploadSdkActionLog(mContext, "翻译资源不存在", bookInfo.getBookId(), "", "HENAN", true, "获取不到翻译资源");
                    return;
                }
                String descContent = JSON.parseObject(content).getString("description");
                // Each long ellipsis is replaced by a dotted one before the HTML is rendered.
                descContent = descContent.replace("……", "······");
                if (jsondesc == null) {
                    tvTransText.setText("暂无翻译");
                } else {
                    tvTransText.setText(Html.fromHtml(descContent));
                }
            } catch (Exception e) {
                e.printStackTrace();
                tvTransText.setText("暂无翻译");
                ToastUtils.show(mContext, "翻译资源不存在");
                if (mContext != null) {
                    DlManager.getInstance(mContext).delAllFileWithModule(bookInfo.getUrl());
                    DialogUtils.showDownLoad(mContext, bookInfo, StudyTypeEnum.POINT);
                    UniNseSDK.getInstance().uploadSdkActionLog(mContext, "翻译资源不存在", bookInfo.getBookId(), "", "HENAN", true, "获取不到翻译资源");
                }
            }
        }
    }

    /**
     * Stops this page's loader and clears all marks; invalidate is called directly, so this must
     * run on the UI thread, as the receiver does.
     */
    public void stopPlayVoice() {
        if (audioLoader != null) {
            audioLoader.stop();
        }
        if (markAnchors != null) {
            markAnchors.clear();
            anchorImageView.invalidate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (audioLoader != null) {
            audioLoader.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContext != null) {
            if (audioLoader != null) {
                audioLoader.stopAndRelease();
            }
            if (mReceiver != null) {
                localBroadcastManager.unregisterReceiver(mReceiver);
            }
            AppContext.getInstance().set("su_touch_learn_init", false);
        }
    }

    /**
     * Creates the mark paints and sizes once; values already set are kept. The text center offset
     * is the mean of the font's top and bottom. Example: top -30 and bottom 8 give a center offset
     * of -11 and a text height of 38.
     */
    public void initDrawTagAnchor() {
        if (paintMarkTextBackRadius <= 0) {
            paintMarkTextBackRadius = anchorImageView.dpToPx(7);
        }
        if (paintMarkTextBackPadding <= 0) {
            paintMarkTextBackPadding = anchorImageView.dpToPx(7);
        }
        if (paintMarkTextBackMargin <= 0) {
            paintMarkTextBackMargin = anchorImageView.dpToPx(20);
        }

        if (paintMarkTextBack == null) {
            paintMarkTextBack = new Paint();
            paintMarkTextBack.setColor(Color.WHITE);
            paintMarkTextBack.setStyle(Paint.Style.FILL);
            paintMarkTextBack.setAntiAlias(true);
            paintMarkTextBack.setShadowLayer(10, 5, 5, 0xFFCCCCCC);
        }
        if (paintMarkText == null) {
            paintMarkText = new TextPaint();
            paintMarkText.setColor(Color.BLACK);
            paintMarkText.setTextSize(anchorImageView.dpToPx(11));
            paintMarkText.setStyle(Paint.Style.FILL);
            paintMarkText.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fms = paintMarkText.getFontMetrics();
            toCenterDistance = fms.top / 2 + fms.bottom / 2;
            paintMarkTextHeight = fms.bottom - fms.top;
        }
        if (paintMark == null) {
            paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintMark.setStyle(Paint.Style.FILL_AND_STROKE);
            paintMark.setStrokeCap(Paint.Cap.ROUND);
            paintMark.setColor(Color.parseColor("#2400ff"));
            // Alpha 70 out of 255 keeps the fill translucent so the page text under a marked
            // region stays readable.
            paintMark.setAlpha(70);
        }
    }

    /**
     * Stops this page's audio and, for a play-unit anchor, removes its highlight. With no loader,
     * nothing happens and no redraw is posted.
     */
    public void stopAnchorPlay(Anchor operationAnchor) {
        if (audioLoader != null) {
            audioLoader.stop();
            if (operationAnchor != null) {
                if (markAnchors != null) {
                    if (StringUtils.equals("clickReadUnit", operationAnchor.type)) {
                        if (markAnchors.containsKey(operationAnchor.sequence)) {
                            markAnchors.remove(operationAnchor.sequence);
                        }
                    }
                }
            }
            anchorImageView.postInvalidate();
        }
    }

    /**
     * Converts dp to pixels with this fragment's display metrics; for example, 20 dp at density
     * 3.0 is 60 px, truncated to an int.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }
}
