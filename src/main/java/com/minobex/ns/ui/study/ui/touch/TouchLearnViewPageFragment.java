/*
 * Hosts a touch-to-read textbook as a page pager and runs its tabs and reading modes. Setup is a
 * chain of calls. initData starts getMyRes, whose answer sets the purchase state and then calls
 * requestBookConfigData. That call starts initPageView and fetches the catalog. The page zip
 * download then builds the adapter. In parallel, getMySortData decides whether the sort zip that
 * the modes need must be fetched again. The mode in force (0 none, 1 continue read, 2 reread, 3
 * single-sentence loop) lives in the NewStandantPointAudioManager singleton, which the top
 * buttons, the pager touch listener and mReceiver all read and change. Pages report back through
 * local broadcasts, and a Timer feeds the single-clip seek bar through handler.
 */
package com.minobex.ns.ui.study.ui.touch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minobex.ns.AppContext;
import com.minobex.ns.Constants;
import com.minobex.ns.base.recycler.fragment.BaseFragment;
import com.minobex.ns.manager.NewStandantPointAudioManager;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.model.study.RespBookCatalog;
import com.minobex.ns.model.study.RespBookConfig;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.model.study.touch.PageParams;
import com.minobex.ns.model.study.touch.TouchTypeEnum;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.index.widget.TouchGuideDialog;
import com.minobex.ns.ui.study.DianduTouchAudioLoaderPlayBarManager;
import com.minobex.ns.ui.study.adapter.touch.TouchLearnViewPageAdapter;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.core.utils.download.DlSimpleCallback;
import com.minobex.ns.ui.study.core.utils.download.batch.TasksManager;
import com.minobex.ns.ui.study.core.widget.anchor.view.AudioLoader;
import com.minobex.ns.ui.study.core.widget.dialog.DialogUtils;
import com.minobex.ns.ui.study.core.widget.dialog.ModuleDialog;
import com.minobex.ns.ui.study.core.widget.dialog.TouchReadSettingDialog;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.utils.NetworkUtils;
import com.minobex.ns.utils.SharedPreferencesUtils;
import com.minobex.ns.utils.ToastUtils;
import com.minobex.ns.widget.EmptyLayout;
import com.minobex.ns.widget.ViewPagerFixed;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdkns.R;
import com.topstcn.core.AppManager;
import com.topstcn.core.BaseAppContext;
import com.topstcn.core.utils.DateUtils;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;

import cz.msebera.android.httpclient.Header;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

/**
 * mContext, titBack and isQuit() are not declared in this class, so they come from BaseFragment.
 * Taps on views registered with setOnClickListener(this) arrive in the onClick override below.
 */
public class TouchLearnViewPageFragment extends BaseFragment {

    public static final String BUNDLE_PAGE_POS = "bundle_page_pos";
    public static final String BUNDLE_BOOK_CONFIG = "bundle_book_config";
    public static final String BUNDLE_TOUCH_TYPE = "bundle_touch_type";
    public static final String BUNDLE_PAGE_FREE = "bundle_page_free";
    public static final String BUNDLE_PAGE_FREEMODULENO = "bundle_page_free_no";
    public static final String BUNDLE_RES_OBJ = "bundle_res_obj";
    public static final String BUNDLE_GROUP_NAME = "BUNDLE_GROUP_NAME";
    /**
     * Stays null until the page zip download succeeds in initPageView, because that is where the
     * adapter is built and set on the pager.
     */
    protected TouchLearnViewPageAdapter mAdapter;
    ViewPagerFixed mViewPager;
    /**
     * Serves as both the loading screen and the progress display. The download callback writes
     * progress text into it. Several top buttons refuse to act while its isLoading() reports true.
     */
    EmptyLayout mErrorLayout;
    TextView title;
    View titleEmptyView;
    View touchVpRoot;

    /**
     * These are the four content tabs. Each tab's selected state must match currentTouchTypeEnum,
     * because onClick returns early when the tapped tab is already current.
     */
    TextView tvPoint, tvTranslate, tvKeyworkds, tvLanguage, tvReReadTitleTip;
    /**
     * These are the rows for the continue-read, reread, single-read and translate buttons. They
     * are shown or hidden as a group, and only the point tab shows them.
     */
    protected LinearLayout continueReadLL,reReadLL,singleReadLL,translateLL,tryagainLL;
    protected Button tryAgainRefleshBtn;
    /**
     * Defaults to POINT. getReadVisiable may change it before the adapter exists. The value is
     * passed to the adapter constructor and to NsData.dealPageParams, and tabChangeBroadCast sends
     * it to the pages.
     */
    private TouchTypeEnum currentTouchTypeEnum = TouchTypeEnum.POINT;
    /**
     * Read from the bundle in initBundle. It decides whether the language tab shows, and it is
     * passed to the adapter and to the catalog builder.
     */
    private String groupName;

    /**
     * 已经提示wifi网络连接
     */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;
    /**
     * Holds one entry per pager position, built in the download success callback. getCurrPageParam
     * indexes it with curpos.
     */
    private List<PageParams> pageParamsPointList;
    /**
     * The catalog as parsed, before NsData.buildBookCatalog processes it. intBookCatalogView and
     * the module button both rebuild the processed list from it.
     */
    private List<RespBookCatalog> respBookCatalogList;
    /**
     * Set by requestBookConfigData. Its getCoverpages() is the offset between a pager position and
     * a catalog page number, used by toPos, intBookCatalogView and the WAIYANAI start page.
     */
    private RespBookConfig respBookConfig;
    private RespMyBookList mMyRes;
    private String  bookId;
    private TouchReadSettingDialog touchReadSettingDialog;
    /**
     * Starts true and turns false on the first progress callback of the page download. Success
     * sets it back to true. If onDestroy still finds it false, it deletes the partial module.
     */
    private boolean isDownloadComplete = true;
    /**
     * Mirrors the pager position. onPageSelected updates it, and the NEXTPAGE broadcast steps it
     * forward, and back again if it passes the end. The mode buttons use it to find the current
     * page parameters.
     */
    private int curpos = 0;
    private int startpos = 0;
    /**
     * Set to true when initPageView starts and cleared on download success. While it is true, back
     * and titBack finish the activity at once and skip the whole-book download check. A failed
     * download leaves it true.
     */
    private boolean isFirstDownLoad = false;
    /**
     * mFree is true when the purchase list holds this book. mFreeModuleNo is the highest module
     * position that may be read without it. checkIsFreeAndDownLoad compares a page's module
     * position against both.
     */
    private boolean mFree = false;
    private int mFreeModuleNo = 0;
    private boolean isReadVisible=true;
    ImageButton translateButton;
    ImageButton continueReadButton;
    ImageButton reReadButton;
    ImageButton singleReadButton;
    ImageButton moduleButton;
    ImageButton settingButton;
    /**
     * startTime is taken in initBundle and endTime just before setActivityBack. Both travel in the
     * back broadcast.
     */
    private long startTime;
    private long endTime;
    /**
     * getReadVisiable sets this to true when any of the first four read-visibility flags is 0. The
     * download success callback then skips the first-open guide.
     */
    public boolean isHideGlide=false;
    /**
     * Limits the reload triggered by a SORT_DATA_NOT_EXIST broadcast to one per fragment instance,
     * so repeated reports from pages do not start repeated downloads.
     */
    public boolean hasReLoadSortData=false;
    /**
     * Resets the shared "book_is_free" and "book_module_no" preferences to false and -1. Anything
     * reading them before getMyRes answers therefore sees a locked book. The group flag is stored
     * at once from the bundle value.
     */
    @Override
    protected void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        if (bundle!=null){
            bookId= bundle.getString("bookId");
            groupName = bundle.getString("groupName");
        }
        startTime=System.currentTimeMillis();
        SharedPreferencesUtils.setBoolean(mContext,"book_is_free",false);
        SharedPreferencesUtils.setInt(mContext,"book_module_no",-1);
        saveGroupName(groupName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.us_touch_learn_viewpage_fragment;
    }

    /**
     * During the first page download the activity is finished directly. Otherwise
     * onTouchLearnBackPressed may show a dialog and stay open. Either way the return value is the
     * one from BaseFragment.
     */
    @Override
    public boolean onBackPressed() {
        if(!isFirstDownLoad){
            onTouchLearnBackPressed();
        }else {
            ((Activity) mContext).finish();
        }
        return super.onBackPressed();
    }

    /**
     * Binds views, registers mReceiver and wires the click listeners. It also resets the shared
     * audio manager, so it must run before any page can broadcast into this fragment.
     */
    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        touchVpRoot = parentView.findViewById(R.id.touch_vp_root);
        mErrorLayout = parentView.findViewById(R.id.error_layout);
        mViewPager = parentView.findViewById(R.id.pager);

        title = parentView.findViewById(R.id.tv_title);
        tvPoint = parentView.findViewById(R.id.tv_point);
        tvReReadTitleTip =parentView.findViewById(R.id.re_read_title_tv);
        tvTranslate = parentView.findViewById(R.id.tv_translate);
        tvKeyworkds = parentView.findViewById(R.id.tv_key_words);
        tvLanguage = parentView.findViewById(R.id.tv_language);
        titleEmptyView = parentView.findViewById(R.id.title_empty_view);
        continueReadLL =parentView.findViewById(R.id.ll_continue_read);
        reReadLL =parentView.findViewById(R.id.ll_re_read);
        singleReadLL =parentView.findViewById(R.id.ll_single_read);
        translateLL =parentView.findViewById(R.id.ll_translate);
        // The retry panel starts hidden. Only the download error callback shows it, and it
        // replaces the error layout while it is visible.
        tryagainLL=parentView.findViewById(R.id.touch_error_try_view);
        tryagainLL.setVisibility(View.GONE);
        tryAgainRefleshBtn=parentView.findViewById(R.id.btn_try_again_reflesh);
        // Retrying re-runs the whole chain from getMyRes through config and download. It brings
        // the error layout back as the loading view. When offline, only a toast is shown and the
        // retry panel stays.
        tryAgainRefleshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkConnected(mContext)){
                    getMyRes();
                    tryagainLL.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                }else{
                    ToastUtils.show(mContext,"无网络，请打开网络设置");
                }
            }
        });
        // This is the single-clip play bar with seek bar and times. The module play bar for
        // continue read and reread has only play/pause and close.
        touchPlayBarView=parentView.findViewById(R.id.touch_playbar_view);
        moduleTouchPlayBarView=parentView.findViewById(R.id.touch_module_playbar_view);
        currentTimeTv=touchPlayBarView.findViewById(R.id.playerbar_start_timer_tv);
        endTimerTv=touchPlayBarView.findViewById(R.id.playerbar_end_timer_tv);
        playAndPauseIv=touchPlayBarView.findViewById(R.id.playerbar_pauseandplay_btn);
        closePbIv=touchPlayBarView.findViewById(R.id.playerbar_close_btn);
        mPlayBarSeekBar =touchPlayBarView.findViewById(R.id.playerbar_pb);
        // View.setOnClickListener makes the view clickable even with a null listener. Taps on the
        // bar are therefore consumed and do not fall through to the page beneath it.
        touchPlayBarView.setOnClickListener(null);

        mTopTipContinueReadIv=parentView.findViewById(R.id.iv_continue_read);
        mTopTipReReadIv=parentView.findViewById(R.id.iv_re_read);
        mTopTipSingleReadIv=parentView.findViewById(R.id.iv_single_read);
        mTopTipTranslateIv=parentView.findViewById(R.id.iv_translate);

        mTouchModuleTv=parentView.findViewById(R.id.tv_module);
        mTouchCotinueReadTv=parentView.findViewById(R.id.tv_continue_read);
        mTouchReReadTv=parentView.findViewById(R.id.tv_re_read);
        mTouchSingleReadTv=parentView.findViewById(R.id.tv_single_read);
        mTouchTopTranslateTv=parentView.findViewById(R.id.tv_top_translate);
        mTouchSettingTv=parentView.findViewById(R.id.tv_setting);

        modulelayAndPauseIv=moduleTouchPlayBarView.findViewById(R.id.module_playerbar_pauseandplay_btn);
        moduleClosePbIv=moduleTouchPlayBarView.findViewById(R.id.module_playerbar_close_btn);

        // Every action listed here is handled in mReceiver. An action added there must also be
        // added to this filter, or it is never delivered. The receiver is unregistered in
        // onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter(
                UIHelper.INTENT_ACTION_TOUCH_PLAYERBAR_CHANGE);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_PLAYERBAR_SHOW);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_PLAYERBAR_HIDE);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_PLAYERBAR_STOP);
        intentFilter.addAction(UIHelper.INTENT_ACTION_POINT_NEXTPAGE);
        intentFilter.addAction(UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_SORT_DATA_NOT_EXIST);
        intentFilter.addAction(UIHelper.INTENT_ACTION_REREAD_MODULE_PLAYERBAR_SHOW);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_POINT_START_REREAD_CHANGE_SOUND);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_POINT_RESTORE_REREAD_SOUND);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_POINT_RESTORE_REREAD_END_SOUND);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_POINT_CLEARTIP_REREAD_SOUND);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_POINT_ClEARALL_READ_SOUND);
        intentFilter.addAction(UIHelper.INTENT_ACTION_TOUCH_POINT_REFRESH_CURRENT_CHANGE_SOUND);

        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        tvPoint.setOnClickListener(this);
        tvTranslate.setOnClickListener(this);
        tvKeyworkds.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        mErrorLayout.setOnClickListener(this);
        parentView.findViewById(R.id.tit_module).setOnClickListener(this);
        parentView.findViewById(R.id.tit_setting).setOnClickListener(this);

        translateButton= parentView.findViewById(R.id.tit_translate);
        continueReadButton=parentView.findViewById(R.id.tit_continue_read);
        reReadButton= parentView.findViewById(R.id.tit_re_read);
        singleReadButton= parentView.findViewById(R.id.tit_single_read);
        moduleButton= parentView.findViewById(R.id.tit_module);
        settingButton= parentView.findViewById(R.id.tit_setting);

        settingButton.setOnClickListener(this);


        moduleButton.setOnClickListener(this);

        translateButton.setOnClickListener(this);
        continueReadButton.setOnClickListener(this);
        reReadButton.setOnClickListener(this);
        singleReadButton.setOnClickListener(this);

        // A tap on the error layout runs initData again, which repeats getMyRes and, for books
        // without "sh" in the id, the sort check.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        // Same decision as onBackPressed, so the on-screen back arrow and the system back key
        // behave alike.
        titBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFirstDownLoad){
                    onTouchLearnBackPressed();
                }else {
                    ((Activity) mContext).finish();
                }
            }
        });
        // The language tab starts visible only when groupName equals "初中" exactly or contains
        // "高中". getReadVisiable may still hide it later.
        if (groupName != null) {
            if (showLanguage(groupName))
                tvLanguage.setVisibility(View.VISIBLE);
            else {
                tvLanguage.setVisibility(View.GONE);
            }
        } else {
            tvLanguage.setVisibility(View.GONE);
        }
        // Below API 23 an extra spacer under the title is shown, and from API 23 on it is hidden.
        // Any exception from the lookup is swallowed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleEmptyView.setVisibility(View.GONE);
            }else {
                titleEmptyView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }

        // The audio manager is a process-wide singleton. Resetting its status to 0 here keeps a
        // mode left over from an earlier book from applying to this one.
        NewStandantPointAudioManager.getInstance().setStatus(0);
        NewStandantPointAudioManager.getInstance().setMcontext(mContext);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * getMyRes starts the config and page download chain. The sort data needed by the reading
     * modes is checked only for book ids without "sh", so "sh3" skips it.
     */
    @Override
    protected void initData() {
        super.initData();

        getMyRes();
        if(bookId!=null&&!bookId.contains("sh")) {
            getMySortData();
        }
    }
    /**
     * Stores the current module name first, then broadcasts the back event with the book id and
     * both timestamps. onTouchLearnBackPressed sets endTime before calling this.
     */
    public void setActivityBack(){
        saveModuleName();
        Intent intent=new Intent(UIHelper.INTENT_ACTIVITY_SDK_BACK);
        intent.putExtra("ACTIVITY_BACK","32");
        intent.putExtra("BOOK_ID",bookId);
        intent.putExtra("START_TIME",startTime);
        intent.putExtra("END_TIME",endTime);
        UIHelper.sendBroadcast(mContext,intent);
    }
    /**
     * Compares the sort config's "ver" for this book with the copy cached under
     * "diandusort"+bookId. If the cache holds "3" and the server "4", initSortData(true) fetches
     * again. If both say "3", initSortData(false) fetches only when the file is missing.
     */
    public void getMySortData(){
        String SORT_CONFIG_PATH= "https://cdn.books.example/nse/sdk/books/click_read_res/clickreadBookConfigure.json";
        NsApi.baseSortGet(mContext, SORT_CONFIG_PATH, null, new TextHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                final  String  oldjson=responseBody;
                String currentver=getSortVer(oldjson);
                String oldver= getSortVer(SharedPreferencesUtils.getString(mContext, "diandusort" + bookId, ""));
                // On the first run the cache is empty and getSortVer returns "" for it, so any
                // non-empty server version forces a download. If the book is absent from both
                // copies, both values are "" and count as equal.
                if(currentver!=null&&oldver!=null&&currentver.equals(oldver)){
                    initSortData(false);
                }else{
                    initSortData(true);
                }
                // The fresh body is cached only after the comparison, so the next open compares
                // against this version.
                SharedPreferencesUtils.setString(mContext, "diandusort" + bookId, oldjson);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A failed config request still makes sure a sort file exists, but it never forces
                // a refresh.
                initSortData(false);
            }
        });
    }

    /**
     * Expects a non-null string. It returns "" for empty input, for a JSON without an object keyed
     * by bookId, or when parsing throws. Otherwise it returns that object's "ver" field.
     */
    public  String getSortVer(String  json){
        if(json.equals(""))return "";
        String ver="";
        try {
            JSONObject  jsonObject= JSON.parseObject(json);
            JSONObject jsonObject1= jsonObject.getJSONObject(bookId);
            if (jsonObject1!=null)
                ver= jsonObject1.getString("ver");
        }catch (Exception e){

        }
        return ver;
    }


    /**
     * Used only for the initial visibility of the language tab. "初中" must match exactly here,
     * while "高中" may appear anywhere in the name.
     */
    private boolean showLanguage(String groupName) {
        return StringUtils.equals("初中", groupName) || groupName.contains("高中");
    }

    /**
     * Unlike showLanguage, both group names are matched with contains. A null groupName leaves the
     * stored flag unchanged.
     */
    private void saveGroupName(String groupName) {
        if(groupName!=null)
            SharedPreferencesUtils.setBoolean(mContext, "group_name", (groupName.contains("初中") || groupName.contains("高中")));
    }

    /**
     * 获取图书配置信息
     */
    private void requestBookConfigData() {
            // Parses the book config and stops if the result reports an expired token, after
            // clearing it. Otherwise it saves the book info table, starts the page download and
            // requests the catalog in parallel. If the fragment has quit, the current activity is
            // finished instead.
            NsApi.getBookConfig(mContext, bookId, new TextHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    if (!isQuit()) {
                        try {
                            respBookConfig = JSON.parseObject(responseBody, RespBookConfig.class);
                            if(StringUtils.equals(respBookConfig.getResult(), Constants.RES_TOKEN_EXPIRE)){
                                NsData.clearToken();
                                return;
                            }
                            // initPageView reads rows from the book info table, so
                            // initBookInfoTable must run before it.
                            RespBook respBook = NsData.getBook(bookId);
                            NsData.initBookInfoTable(bookId, respBook, responseBody);
                            initPageView();
                            // The catalog request is not chained to the page download. The dialogs
                            // it builds may exist before or after the pager has an adapter.
                            NsApi.getBookCatalog(mContext, bookId, new TextHandler(mContext) {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                    super.onSuccess(statusCode, headers, responseBody);
                                    if (!isQuit()) {
                                        try {
                                            // A catalog that fails to parse also clears the stored
                                            // token. The module and setting dialogs then stay
                                            // null.
                                            respBookCatalogList = JSON.parseArray(responseBody, RespBookCatalog.class);
                                            intBookCatalogView();
                                        } catch (Exception e) {
                                            try {
                                                TLog.e(getClass().getName(), e.getMessage());
                                                NsData.clearToken();
                                            } catch (Exception err) {
                                                TLog.e(getClass().getName(), err.getMessage());
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }
                            });
                        } catch (Exception e) {
                            TLog.e(getClass().getName(), e.getMessage());
                        }
                    } else {
                        AppManager.getAppManager().finishActivity();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
    }



/**
 * With isupdate the sort zip is always fetched again. Without it the zip is fetched only when
 * checkSortFileDownLoad reports it missing. The lock covers only starting the download; the
 * download itself runs later, outside it. Once unpacked, the pages already loaded read it again.
 */
public synchronized void initSortData(boolean isupdate){
    if(isupdate) {
        // The book id is captured in a final local so the callbacks still log the id this download
        // was started for.
        final String path=bookId;
        NsData.downLoadTouchSortResObjZip(mContext, path, new DlSimpleCallback() {

            @Override
            public void success(long fid) {
                super.success(fid);
                TLog.log("sdk_module-->复读模式 连读模式 --> TouchLearnViewPageFragment ：initsortdata suc");
                if(AppContext.getInstance().getApplicationContext()!=null)
                    UniNseSDK.getInstance().uploadSdkActionLog(AppContext.getInstance().getApplicationContext(),"排序接口解压缩完成",path,"","NAMIBOX",true,"解压缩完成");
                // Pages loaded before the sort data arrived read it now.
                if(mContext!=null)
                    UIHelper.sendBroadcast(mContext, new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH));
            }

            // Only the forced branch overrides downloaded(). It logs the same completion event as
            // success but does not send the refresh broadcast.
            @Override
            public void downloaded() {
                super.downloaded();
                if(AppContext.getInstance().getApplicationContext()!=null)
                UniNseSDK.getInstance().uploadSdkActionLog(AppContext.getInstance().getApplicationContext(),"排序接口解压缩完成",path,"","NAMIBOX",true,"解压缩完成");
            }

            @Override
            public void error(Throwable err) {
                super.error(err);
                if(mContext!=null)
                    UniNseSDK.getInstance().uploadSdkActionLog(mContext,"排序接口",path,"","NAMIBOX",true,"排序接口解压缩失败");
            }

            @Override
            public void progress(String fname, int ftype, int fresid, int fstate, int percent) {
                super.progress(fname, ftype, fresid, fstate, percent);
            }
        });
    }else {
        // When the sort file is already present, this branch does nothing at all. No version check
        // or refresh happens here.
        if(!DlManager.getInstance().checkSortFileDownLoad(bookId)){
            final String path=bookId;
            NsData.downLoadTouchSortResObjZip(mContext, path, new DlSimpleCallback() {

                @Override
                public void success(long fid) {
                    super.success(fid);
                    TLog.log("sdk_module-->复读模式 连读模式 --> TouchLearnViewPageFragment ：initsortdata suc");
                    if(AppContext.getInstance().getApplicationContext()!=null)
                        UniNseSDK.getInstance().uploadSdkActionLog(AppContext.getInstance().getApplicationContext(),"排序接口解压缩完成",path,"","NAMIBOX",true,"解压缩完成");
                    // Pages loaded before the sort data arrived read it now.
                    if(mContext!=null)
                        UIHelper.sendBroadcast(mContext, new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH));
                }

                @Override
                public void error(Throwable err) {
                    super.error(err);
                    if(mContext!=null)
                        UniNseSDK.getInstance().uploadSdkActionLog(mContext,"排序接口",path,"","NAMIBOX",true,"排序接口解压缩失败");
                    Log.e("sdk_module","initSortData --> error:"+err.getMessage());
                }

                @Override
                public void progress(String fname, int ftype, int fresid, int fstate, int percent) {
                    super.progress(fname, ftype, fresid, fstate, percent);
                }
            });
        }
    }

}
    /**
     * Picks the book info row to download: index 0 for ids "sh1" to "sh8", index 1 for any other
     * id. An "sh" book needs at least one row and any other book at least two. The success
     * callback builds the pager, and the error callback shows the retry panel.
     */
    protected void initPageView() {
        isFirstDownLoad=true;
        BookInfo bookInfo;
        if(bookId.equals("sh1") ||bookId.equals("sh2") ||bookId.equals("sh3")||bookId.equals("sh4")||bookId.equals("sh5") ||bookId.equals("sh6") ||bookId.equals("sh7")||bookId.equals("sh8")){
            bookInfo =  DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookId).get(0);
        }else {
            bookInfo =  DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookId).get(1);
        }
        BookInfo firstBookInfo=bookInfo;
        NsData.downLoadTouchResObjZip(mContext, bookInfo, new DlSimpleCallback() {
            @Override
            public void success(long fid) {
                // isFirstDownLoad is cleared before the isAdded check. A fragment detached during
                // the download no longer makes back finish the activity directly.
                isFirstDownLoad = false;
                if (!isAdded()) {
                    return;
                }
                // This reverses the false that progress set, so onDestroy does not delete a module
                // that finished downloading.
                isDownloadComplete = true;
                showTopTouchViewAble();
                // The page list is built for the tab current at this moment. Later tab changes
                // reach the adapter through setTouchTypeEnum, not through a rebuilt list.
                pageParamsPointList = NsData.dealPageParams(respBookConfig, currentTouchTypeEnum);
                // Keeps four pages on each side of the current one alive, so neighbouring page
                // fragments keep their state during swipes.
                mViewPager.setOffscreenPageLimit(4);
                mAdapter = new TouchLearnViewPageAdapter(getChildFragmentManager(), mViewPager, pageParamsPointList, respBookConfig, mFree,mFreeModuleNo, groupName, currentTouchTypeEnum);
                mViewPager.setAdapter(mAdapter);

                // When a finger lifts in any mode, the mode is paused or ended. Continue read (1)
                // pauses its audio and shows the play icon. Reread (2) is ended only once an end
                // point exists. Single loop (3) stops playing. Returning false lets the pager
                // still handle the swipe.
                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_UP:
                                if(NewStandantPointAudioManager.getInstance().getStatus()!=0) {
                                    NewStandantPointAudioManager.getInstance().setPause(true);
                                    if (NewStandantPointAudioManager.getInstance().getStatus() == 1) {//连读
                                        modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
                                        if (NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().isPlaying()) {
                                            NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().pause();
                                        }
                                    } else if (NewStandantPointAudioManager.getInstance().getStatus() == 2) {//复读
                                        // End parameters set means the reread range is complete,
                                        // so touching the pager quits reread. Without them the
                                        // user is still choosing the range and nothing changes.
                                        boolean hasreread = true;
                                        if (NewStandantPointAudioManager.getInstance().getEndParams() != null) {
                                            hasreread = false;
                                        } else {
                                            hasreread = true;
                                        }
                                        if (!hasreread) {
                                            SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
                                            hideModulePlayBar();
                                            NewStandantPointAudioManager.getInstance().stopAllStatus();
                                        }
                                    } else if (NewStandantPointAudioManager.getInstance().getStatus() == 3) {//单句循环
                                        NewStandantPointAudioManager.getInstance().pauseAudioLoader();
                                        NewStandantPointAudioManager.getInstance().stopPlay();
                                    }
                                }

                                break;
                            case MotionEvent.ACTION_DOWN:
                                break;
                        }

                        return false;
                    }
                });
                // Translation popups are hidden on page change only when no mode or single loop is
                // active. The new position is saved under "touch_current_index_"+bookId so the
                // next open resumes there.
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        if(NewStandantPointAudioManager.getInstance().getStatus()==0||NewStandantPointAudioManager.getInstance().getStatus()==3) {
                            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_HIDE_TRANSLATE_SOUND);
                            UIHelper.sendBroadcast(mContext, intent);
                        }
                        curpos=position;
                        BaseAppContext.set("touch_current_index_" + bookId, curpos);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        TLog.log( state + ":state" );
                    }

                });
                // On the WAIYANAI channel, a non-zero SDK page is converted to a pager position by
                // adding the cover pages: SDK page 5 with 2 cover pages opens position 7.
                // Otherwise, and on other channels, the saved index is used, defaulting to 0.
                if(ChannelUtils.getChanel().equals("WAIYANAI")) {
                    if(UniNseSDK.getInstance().getCurentPage()!=0) {
                        int curentPage = UniNseSDK.getInstance().getCurentPage();
                        firstBookInfo.getPos();
                        firstBookInfo.getPageStartNo();
                        curpos=curentPage+respBookConfig.getCoverpages();
                    }else {
                        curpos = BaseAppContext.get("touch_current_index_" + bookId, 0);
                    }
                }else{
                    curpos = BaseAppContext.get("touch_current_index_" + bookId, 0);
                }
                // Setting the position may fire onPageSelected, which stores curpos again under
                // the same key.
                mViewPager.setCurrentItem(curpos);
                mErrorLayout.setErrorType(9);
                if(!isHideGlide)
                    showGuide();
            }

            @Override
            public void error(Throwable err) {
                // On failure the retry panel replaces the loading view. All six top buttons are
                // disabled and their labels greyed with touch_top_color, until
                // showTopTouchViewAble reverses this after a later success.
                tryagainLL.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                translateButton.setEnabled(false);
                continueReadButton.setEnabled(false);
                reReadButton.setEnabled(false);
                singleReadButton.setEnabled(false);
                moduleButton.setEnabled(false);
                settingButton.setEnabled(false);
                if (mContext != null && mTouchModuleTv != null)
                mTouchModuleTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_color)); if (mContext != null && mTouchCotinueReadTv != null)
                mTouchCotinueReadTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_color)); if (mContext != null && mTouchReReadTv != null)
                mTouchReReadTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_color)); if (mContext != null && mTouchSingleReadTv != null)
                mTouchSingleReadTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_color));if (mContext != null && mTouchTopTranslateTv != null)
                mTouchTopTranslateTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_color));if (mContext != null && mTouchSettingTv != null)
                mTouchSettingTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_color));
            }

            @Override
            public void progress(String fname, int ftype, int fresid, int speed, int fstate) {
                // Any progress marks the download as unfinished, so onDestroy deletes the partial
                // module and stops the download. DlManager passes the speed 4th and the stage 5th:
                // RS_STATE_DOWNLOAD is labelled as downloading, any other stage as unzipping.
                isDownloadComplete = false;
                if (fstate == DlManager.RS_STATE_DOWNLOAD) {
                    mErrorLayout.setDataContent("下载中... " + fname);
                } else {
                    mErrorLayout.setDataContent("解压中... " + fname);
                }
            }
        });
    }

    /**
     * Re-enables the six top buttons and gives each label its own colour back. It undoes what the
     * download error callback did.
     */
    public void showTopTouchViewAble(){
        if(translateButton!=null) translateButton.setEnabled(true);
        if(continueReadButton!=null) continueReadButton.setEnabled(true);
        if(reReadButton!=null) reReadButton.setEnabled(true);
        if(singleReadButton!=null) singleReadButton.setEnabled(true);
        if(moduleButton!=null)  moduleButton.setEnabled(true);
        if(settingButton!=null) settingButton.setEnabled(true);
        if(mTouchModuleTv!=null)  mTouchModuleTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_module));
        if(mTouchCotinueReadTv!=null) mTouchCotinueReadTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_continue_read));
        if(mTouchReReadTv!=null)  mTouchReReadTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_re_read));
        if(mTouchSettingTv!=null)  mTouchSettingTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_setting));
        if(mTouchSingleReadTv!=null)  mTouchSingleReadTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_single_read));
        if(mTouchTopTranslateTv!=null)  mTouchTopTranslateTv.setTextColor(mContext.getResources().getColor(R.color.touch_top_translate));

    }

    /**
     * pos is the pager index minus the cover pages. The title comes from the catalog entry whose
     * page number equals pos exactly, and a later match replaces an earlier one. If the pager has
     * no adapter yet, the index is 0, so with 2 cover pages pos is -2.
     */
    private void intBookCatalogView() {
        int pos = mViewPager.getCurrentItem() - respBookConfig.getCoverpages();
        String title = "";
        List<RespBookCatalog> dealBookCatalogList = NsData.buildBookCatalog(
                respBookCatalogList, groupName);
        for (int i = 0; i < dealBookCatalogList.size(); i++) {
            if (dealBookCatalogList.get(i).getPNumber() == pos) {
                title = dealBookCatalogList.get(i).getTitle();
            }
        }
        moduleDialog = new ModuleDialog(this.mContext, title, pos,
                dealBookCatalogList, this);
        // Both dialogs are created only here, once the catalog has arrived. Until then the setting
        // button's null check makes it do nothing.
        touchReadSettingDialog = new TouchReadSettingDialog(this.mContext, this);//设置面板
    }

    /**
     * Converts a catalog page number back to a pager position: page 3 with 2 cover pages selects
     * position 5.
     */
    public void toPos(int position) {
        mViewPager.setCurrentItem(position + respBookConfig.getCoverpages());
    }

    /**
     * Only hides the module bar and shows a toast. hideModulePlayBar itself resets the status to 0
     * and stops the mode audio.
     */
    public void stopReReadModule(){
        SimpleToast.show("已退出复读模式");
        hideModulePlayBar();
    }

    /**
     * The adapter is updated first, so pages rebuilt in reaction to the broadcast already see the
     * new type. The mode buttons exist only on the point tab, so their rows hide for the other
     * three tabs.
     */
    private void tabChangeBroadCast() {
        if (mAdapter != null) {
            mAdapter.setTouchTypeEnum(currentTouchTypeEnum);
        }
        if (currentTouchTypeEnum == TouchTypeEnum.LANGUAGE || currentTouchTypeEnum == TouchTypeEnum.KEYWORDS || currentTouchTypeEnum == TouchTypeEnum.TRANSLATE) {
            hideModuleTitleView();
        }else{
            showModuleTitleView();
        }
        Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_TAB_CHANGE);
        intent.putExtra("touchType", currentTouchTypeEnum);
        UIHelper.sendBroadcast(mContext, intent);
    }

    public void showModuleTitleView(){
        continueReadLL.setVisibility(View.VISIBLE);
        reReadLL.setVisibility(View.VISIBLE);
        singleReadLL.setVisibility(View.VISIBLE);
        translateLL.setVisibility(View.VISIBLE);
    }
    public void hideModuleTitleView(){
        continueReadLL.setVisibility(View.GONE);
        reReadLL.setVisibility(View.GONE);
        singleReadLL.setVisibility(View.GONE);
        translateLL.setVisibility(View.GONE);
    }

    /**
     * Each content tab first leaves any single-loop or reread mode and turns the translation
     * overlay off. Then it returns if that tab is already current. Re-tapping the current tab
     * therefore still clears the mode and the overlay.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_point) {
            if (currentTouchTypeEnum == TouchTypeEnum.POINT)
                return;
            tvPoint.setSelected(true);
            tvTranslate.setSelected(false);
            tvLanguage.setSelected(false);
            tvKeyworkds.setSelected(false);
            currentTouchTypeEnum = TouchTypeEnum.POINT;
            tabChangeBroadCast();

        } else if (v.getId() == R.id.tv_translate) {//屏幕上面点击了翻译
            // hideModulePlayBar sets the status to 0, so after single loop is left here the reread
            // check below cannot also fire.
            if(NewStandantPointAudioManager.getInstance().getStatus()==3){
                hideModulePlayBar();
                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_singleread));
            }
            if(NewStandantPointAudioManager.getInstance().getStatus()==2){
                tvReReadTitleTip.setVisibility(View.GONE); mTopTipReReadIv.setVisibility(View.INVISIBLE);  NewStandantPointAudioManager.getInstance().stopAllStatus();
                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
            }
            // Turning translation off is broadcast before the same-tab check, so pages hide their
            // overlay even when the tab does not change.
            Intent intent=new Intent(UIHelper.INTENT_ACTION_TOUCH_MODULE_HIDE_TRANSLATE_VIEW);
            intent.putExtra("moduleshowtranslate",false);
            NewStandantPointAudioManager.getInstance().setShowTranslate(false);
            mTopTipTranslateIv.setVisibility(View.INVISIBLE);
            translateButton.setSelected(false);
            UIHelper.sendBroadcast(mContext,intent);
            if (currentTouchTypeEnum == TouchTypeEnum.TRANSLATE)
                return;

            tvPoint.setSelected(false);
            tvTranslate.setSelected(true);
            tvLanguage.setSelected(false);
            tvKeyworkds.setSelected(false);
            currentTouchTypeEnum = TouchTypeEnum.TRANSLATE;
            tabChangeBroadCast();

        } else if (v.getId() == R.id.tv_key_words) {
            if(NewStandantPointAudioManager.getInstance().getStatus()==3){
                hideModulePlayBar();
                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_singleread));
            }
            if(NewStandantPointAudioManager.getInstance().getStatus()==2){
                tvReReadTitleTip.setVisibility(View.GONE); mTopTipReReadIv.setVisibility(View.INVISIBLE);NewStandantPointAudioManager.getInstance().stopAllStatus();
                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
            }
            Intent intent=new Intent(UIHelper.INTENT_ACTION_TOUCH_MODULE_HIDE_TRANSLATE_VIEW);
            intent.putExtra("moduleshowtranslate",false);
            NewStandantPointAudioManager.getInstance().setShowTranslate(false);
            mTopTipTranslateIv.setVisibility(View.INVISIBLE);
            translateButton.setSelected(false);
            UIHelper.sendBroadcast(mContext,intent);
            // Any exception while switching to keywords is swallowed. Type and selection may then
            // stay partly changed.
            try {
                if (currentTouchTypeEnum == TouchTypeEnum.KEYWORDS)
                    return;
                if (tvPoint != null)
                    tvPoint.setSelected(false);
                if (tvTranslate != null)
                    tvTranslate.setSelected(false);
                if (tvLanguage != null)
                    tvLanguage.setSelected(false);
                if (tvKeyworkds != null)
                    tvKeyworkds.setSelected(true);
                currentTouchTypeEnum = TouchTypeEnum.KEYWORDS;
                tabChangeBroadCast();
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.tv_language) {
            if(NewStandantPointAudioManager.getInstance().getStatus()==3){
                hideModulePlayBar();
                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_singleread));
            }
            if(NewStandantPointAudioManager.getInstance().getStatus()==2){
                tvReReadTitleTip.setVisibility(View.GONE); mTopTipReReadIv.setVisibility(View.INVISIBLE);NewStandantPointAudioManager.getInstance().stopAllStatus();
                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
            }
            Intent intent=new Intent(UIHelper.INTENT_ACTION_TOUCH_MODULE_HIDE_TRANSLATE_VIEW);
            intent.putExtra("moduleshowtranslate",false);
            NewStandantPointAudioManager.getInstance().setShowTranslate(false);
            mTopTipTranslateIv.setVisibility(View.INVISIBLE);
            translateButton.setSelected(false);
            UIHelper.sendBroadcast(mContext,intent);
            if (currentTouchTypeEnum == TouchTypeEnum.LANGUAGE) {
                return;
            }
            tvPoint.setSelected(false);
            tvTranslate.setSelected(false);
            tvKeyworkds.setSelected(false);
            tvLanguage.setSelected(true);
            currentTouchTypeEnum = TouchTypeEnum.LANGUAGE;
            tabChangeBroadCast();
        } else if (v.getId() == R.id.tit_module) {
            //目录
            NewStandantPointAudioManager.getInstance().setPause(true);
            NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().pause();
            modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
            if (mErrorLayout.isLoading()) {
                SimpleToast.show("请稍等，马上就好了.");
                return;
            }
            int pos = mViewPager.getCurrentItem() - respBookConfig.getCoverpages();
            List<RespBookCatalog> dealBookCatalogList = NsData.buildBookCatalog(
                    respBookCatalogList, groupName);
            // When pos is at or beyond the last section's page, neither branch fires on the last
            // pair. With page numbers 0, 4, 9 and pos 12, the dialog keeps the title it had
            // before.
            for (int i = 0; i < dealBookCatalogList.size(); i++) {
                RespBookCatalog respBookCatalog = dealBookCatalogList.get(i);
                if (i <= dealBookCatalogList.size() - 2) {
                    RespBookCatalog nextCatalog = dealBookCatalogList
                            .get(i + 1);
                    if (respBookCatalog.getPNumber() <= pos
                            && nextCatalog.getPNumber() > pos) {
                        moduleDialog.setMtitle(dealBookCatalogList.get(i)
                                .getTitle());
                        break;
                    } else if (nextCatalog.getPNumber() >= pos) {
                        moduleDialog.setMtitle(dealBookCatalogList.get(i + 1)
                                .getTitle());
                    }
                }
            }
            if (moduleDialog != null) {
                moduleDialog.notifyAdapter();
                moduleDialog.show();
            }

        } else if (v.getId() == R.id.tit_setting) {//设置
            NewStandantPointAudioManager.getInstance().setPause(true);
            NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().pause();
            modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
            if (mErrorLayout.isLoading()) {
                SimpleToast.show("请稍等，马上就好了.");
                return;
            }
            if (touchReadSettingDialog != null) {
                touchReadSettingDialog.show();
            }
        } else if (v.getId() == R.id.tit_single_read) {//单句循环
            if (mErrorLayout.isLoading()) {
                SimpleToast.show("请稍等，马上就好了.");
                return;
            }
            if(!DlManager.getInstance().checkSortFileDownLoad(bookId)) {
                initSortData(false);
                return;
            }
            if(NewStandantPointAudioManager.getInstance().getStatus()==3){
                hideModulePlayBar();
                NewStandantPointAudioManager.getInstance().stopAllStatus();
                changeTopModuleStatus("none");
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
                UIHelper.sendBroadcast(mContext, intent);
                SimpleToast.show("已退出单句循环模式");
                NewStandantPointAudioManager.getInstance().removeMessage();
                return;
            }
            if (audioLoader != null&&audioLoader.getMediaPlayer()!=null) {
                audioLoader.getMediaPlayer().seekTo(0);
                audioLoader.stop();
                hideTouchPlayBar();
            }
            PageParams pageParams=getCurrPageParam(curpos);
            if(checkIsFreeAndDownLoad(pageParams)) {
                if(NewStandantPointAudioManager.getInstance().getStatus()==1){
                    SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_cotinueread));
                }else  if(NewStandantPointAudioManager.getInstance().getStatus()==2){
                    SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
                }
                tvReReadTitleTip.setVisibility(View.GONE);
                // The page refresh is skipped when continue read is being left. The toast above is
                // the only notice of that change.
                if(NewStandantPointAudioManager.getInstance().getStatus()!=1) {
                    Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
                    UIHelper.sendBroadcast(mContext, intent);
                }
                NewStandantPointAudioManager.getInstance().stopAllStatus();
                NewStandantPointAudioManager.getInstance().setStatus(3);
                changeTopModuleStatus("singleread");
                // Single loop has no module play bar, so it is hidden even if continue read or
                // reread had shown it.
                moduleTouchPlayBarView.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.tit_re_read) {//复读
            if (mErrorLayout.isLoading()) {
                SimpleToast.show("请稍等，马上就好了.");
                return;
            }
            if(!DlManager.getInstance().checkSortFileDownLoad(bookId)) {
                initSortData(false);
                return;
            }
            if(NewStandantPointAudioManager.getInstance().getStatus()==2){
                NewStandantPointAudioManager.getInstance().stopAllStatus();
                SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
                tvReReadTitleTip.setVisibility(View.GONE);
                moduleTouchPlayBarView.setVisibility(View.GONE);
                changeTopModuleStatus("none");
                NewStandantPointAudioManager.getInstance().removeMessage();
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
                UIHelper.sendBroadcast(mContext, intent);
                return;
            }
            moduleTouchPlayBarView.setVisibility(View.GONE);
            if (audioLoader != null&&audioLoader.getMediaPlayer()!=null) {
                audioLoader.getMediaPlayer().seekTo(0);
                audioLoader.stop();
                hideTouchPlayBar();
            }
            PageParams pageParams=getCurrPageParam(curpos);
            if(checkIsFreeAndDownLoad(pageParams)) {
                if(NewStandantPointAudioManager.getInstance().getStatus()==1){
                    SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_cotinueread));
                }else  if(NewStandantPointAudioManager.getInstance().getStatus()==3){
                    SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_singleread));
                }
                NewStandantPointAudioManager.getInstance().stopAllStatus();
                NewStandantPointAudioManager.getInstance().setPause(false);
                tvReReadTitleTip.setVisibility(View.VISIBLE);
                changeTopModuleStatus("reread");
                NewStandantPointAudioManager.getInstance().setStatus(2);
                // This is called after stopAllStatus and setStatus(2). Whatever those reset, the
                // start and end points chosen next are not cleared automatically.
                NewStandantPointAudioManager.getInstance().setNeedClearStartAndEndPoint(false);
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
                UIHelper.sendBroadcast(mContext, intent);
                Intent intent1= new Intent(UIHelper.INTENT_ACTION_TOUCH_MODULE_HIDE_TRANSLATE_VIEW);
                UIHelper.sendBroadcast(mContext, intent1);
            }
        } else if (v.getId() == R.id.tit_continue_read) {
            if (mErrorLayout.isLoading()) {
                SimpleToast.show("请稍等，马上就好了.");
                return;
            }
            if(!DlManager.getInstance().checkSortFileDownLoad(bookId)) {
                initSortData(false);
                return;
            }
            if(NewStandantPointAudioManager.getInstance().getStatus()==1){
                hideModulePlayBar();
                NewStandantPointAudioManager.getInstance().stopAllStatus();
                SimpleToast.show("已退出连读模式");
                changeTopModuleStatus("none");
                NewStandantPointAudioManager.getInstance().removeMessage();
                return;
            }
            if (audioLoader != null&&audioLoader.getMediaPlayer()!=null) {
                audioLoader.getMediaPlayer().seekTo(0);
                audioLoader.stop();
                hideTouchPlayBar();
            }
            PageParams pageParams = getCurrPageParam(curpos);
            if(checkIsFreeAndDownLoad(pageParams)) {
                if(NewStandantPointAudioManager.getInstance().getStatus()==2) {
                    // Reread being left on a page whose number contains "backcover" is treated as
                    // reaching the end. Playback stops, reread and single-loop markers clear and a
                    // toast says the last page is reached. The normal continue-read start then
                    // still runs below.
                    if(pageParams!=null&&pageParams.getPageNo().contains("backcover")){
                        SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
                        Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_STOPPLAY);
                        UIHelper.sendBroadcast(mContext, intent);
                        NewStandantPointAudioManager.getInstance().setPause( false);
                        tvReReadTitleTip.setVisibility(View.GONE);
                        mTopTipReReadIv.setVisibility(View.INVISIBLE);
                        reReadButton.setSelected(false);
                        mTopTipSingleReadIv.setVisibility(View.INVISIBLE);
                        singleReadButton.setSelected(false);
                        NewStandantPointAudioManager.getInstance().stopAllStatus();
                        SimpleToast.show("已到最后一页，连读模式结束");
                    }else{
                        SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
                    }
                    Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
                    UIHelper.sendBroadcast(mContext, intent);
                }else  if( NewStandantPointAudioManager.getInstance().getStatus()==3){
                    SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_singleread));
                }
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_STOPPLAY);
                UIHelper.sendBroadcast(mContext, intent);
                NewStandantPointAudioManager.getInstance().setPause( false);
                tvReReadTitleTip.setVisibility(View.GONE);
                changeTopModuleStatus("continueread");
                showModulePlayBar();
                NewStandantPointAudioManager.getInstance().stopAllStatus();
                // setStatus(1) comes after stopAllStatus, so whatever stopAllStatus resets, the
                // status ends at 1 before the page parameters are handed over.
                NewStandantPointAudioManager.getInstance().setStatus(1);
                NewStandantPointAudioManager.getInstance().setCurentPageParams(pageParams);
                NewStandantPointAudioManager.getInstance().checkStartPosForCointuneRead();
            }
        } else if (v.getId() == R.id.tit_translate) {//翻译
            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_MODULE_HIDE_TRANSLATE_VIEW);
            if(! NewStandantPointAudioManager.getInstance().isShowTranslate()) {
                NewStandantPointAudioManager.getInstance().setShowTranslate(true);
                mTopTipTranslateIv.setVisibility(View.VISIBLE);
                translateButton.setSelected(true);
                intent.putExtra("moduleshowtranslate", true);
            }else {
                intent.putExtra("moduleshowtranslate", false);
                NewStandantPointAudioManager.getInstance().setShowTranslate(false);
                mTopTipTranslateIv.setVisibility(View.INVISIBLE);
                translateButton.setSelected(false);
            }
            UIHelper.sendBroadcast(mContext, intent);
        }
    }

    /**
     * Lights the icon and button of exactly one mode, or none for "none". Any other string leaves
     * all three as they were.
     */
    public void changeTopModuleStatus(String status){
        if(status.equals("continueread")){
            mTopTipContinueReadIv.setVisibility(View.VISIBLE);
            continueReadButton.setSelected(true);
            mTopTipReReadIv.setVisibility(View.INVISIBLE);
            reReadButton.setSelected(false);
            mTopTipSingleReadIv.setVisibility(View.INVISIBLE);
            singleReadButton.setSelected(false);
        }else  if(status.equals("reread")){
            mTopTipReReadIv.setVisibility(View.VISIBLE);
            reReadButton.setSelected(true);
            mTopTipSingleReadIv.setVisibility(View.INVISIBLE);
            singleReadButton.setSelected(false);
            mTopTipContinueReadIv.setVisibility(View.INVISIBLE);
            continueReadButton.setSelected(false);
        }else  if(status.equals("singleread")){
            mTopTipSingleReadIv.setVisibility(View.VISIBLE);
            singleReadButton.setSelected(true);
            mTopTipContinueReadIv.setVisibility(View.INVISIBLE);
            continueReadButton.setSelected(false);
            mTopTipReReadIv.setVisibility(View.INVISIBLE);
            reReadButton.setSelected(false);
        }else  if(status.equals("none")){
            mTopTipContinueReadIv.setVisibility(View.INVISIBLE);
            continueReadButton.setSelected(false);
            mTopTipReReadIv.setVisibility(View.INVISIBLE);
            reReadButton.setSelected(false);
            mTopTipSingleReadIv.setVisibility(View.INVISIBLE);
            singleReadButton.setSelected(false);
        }
    }

    /**
     * A null page, before the list exists or out of range, returns true and lets the mode start. A
     * locked module shows the payment prompt: a broadcast on WAIYANAI, a dialog elsewhere. A
     * module not yet on disk shows a download dialog. Both cases return false.
     */
    public  boolean  checkIsFreeAndDownLoad(PageParams pageParams){
        if(pageParams==null)return  true;
        BookInfo bookInfo = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(pageParams.getBookId(), pageParams.getPageStartNo());
        // With mFreeModuleNo 2 and no purchase, a module at position 2 passes and one at position
        // 3 is blocked.
        if(!mFree&&bookInfo.getPos()>mFreeModuleNo){
            UniNseSDK.getInstance().setmCurentActivityContext(mContext);
            if(ChannelUtils.getChanel().equals("WAIYANAI")) {
                Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                intent.putExtra("goodId", "");
                intent.putExtra("bookId", "");
                UIHelper.sendBroadcast(mContext, intent);
            }else {
                DialogUtils.showPayTip(mContext, bookInfo);
            }
            return false;
        }
        if (!DlManager.getInstance(mContext).checkFileDownLoad(bookInfo.getUrl())) {
            //获取整本图书所有BookInfo
            List<BookInfo> bookInfos = DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookInfo.getBookId());
            // If any module of the book is downloading, the whole-book download dialog is shown
            // instead of the single-module one. The scan stops at the first module found in
            // progress.
            int size = bookInfos.size();
            for (int i = 0; i < size; i++) {
                int pageStartNo = bookInfos.get(i).getPageStartNo();
                BookInfo currentBookInfo = TasksManager.getImpl().getByStartPageNo(bookInfos, pageStartNo);
                if(TasksManager.getImpl().getStatus(currentBookInfo.getTaskId(), currentBookInfo.getLocalPath())==FileDownloadStatus.progress) {
                    DialogUtils.showWholeBookDownloadDialog(mContext, bookInfo, StudyTypeEnum.POINT);
                    return false;
                }
            }
            DialogUtils.showDownLoad(mContext, bookInfo, StudyTypeEnum.POINT);
            return false;
        }
        return true;
    }

    /**
     * Shows the guide only while "touch_first_open" is true and an activity is current. The flag
     * is cleared only after the dialog is shown, so a missing activity leaves it for the next
     * open.
     */
    public void showGuide() {
        try {
            if (BaseAppContext.get("touch_first_open", true)) {
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity != null) {
                    TouchGuideDialog touchGuideDialog = new TouchGuideDialog(activity);
                    touchGuideDialog.setCanceledOnTouchOutside(false);
                    touchGuideDialog.setCancelable(false);
                    touchGuideDialog.show();
                    BaseAppContext.set("touch_first_open", false);
                }
            }
        } catch (Exception e) {
            Log.e("data", "showguide");
        }
    }

    /**
     * Confirming records that the tip was accepted and starts the config request. Cancelling
     * finishes the activity. After show(), the dialog window is widened to the full display width.
     */
    public void showWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tip_not_wifi_confirm), (dialog, which) -> {
            WIFI_TIP_DIALOG_SHOWED = true;
            requestBookConfigData();
            dialog.dismiss();
        });
        builder.setNegativeButton(getResources().getString(R.string.tip_not_wifi_cancel), (dialog, which) -> {
            ((Activity) mContext).finish();
            dialog.dismiss();
        });
        builder.setOnCancelListener(dialog -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();

        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = window.getWindowManager().getDefaultDisplay().getWidth();
        alertDialog.getWindow().setAttributes(layoutParams);
    }
    @Override
    protected boolean lightStatusBar() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns null while the list is unbuilt or when current is not below its size, for example
     * position 10 in a 10-page list.
     */
    private PageParams getCurrPageParam(int current) {
        if (pageParamsPointList != null && pageParamsPointList.size() > current) {
            return pageParamsPointList.get(current);
        }
        return null;
    }
    /**
     * On WAIYANAI, the purchase state is fetched again on every resume. The current time is stored
     * under the key that onStop sends to UIHelper.sendLog.
     */
    public void onResume() {
        super.onResume();
        if(ChannelUtils.getChanel().equals("WAIYANAI")) {
            getMyResForWaiYanAi();
        }
        BaseAppContext.set("34000000", System.currentTimeMillis());
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        UIHelper.sendLog(mContext,"34000000","",bookId);
    }

    /**
     * Stops the clip timer, unregisters the receiver registered in initWidget and releases both
     * audio managers. If the page download never finished, the files of the first resource module
     * are deleted and the download is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimer();
        if (mReceiver != null)
            localBroadcastManager.unregisterReceiver(mReceiver);
        DianduTouchAudioLoaderPlayBarManager.getInstance().destroy();

        if (!isDownloadComplete) {
            DlManager.getInstance(mContext).delAllFileWithModule(NsData.getPageDownLoadUrl(respBookConfig, NsData.getMresobjs(respBookConfig).get(0)));
            NsData.stopDownLoadTouchResObjZip();
        }
        NewStandantPointAudioManager.getInstance().onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Handles the actions registered in initWidget. onReceive runs on the main thread, so each
     * branch may touch views directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UIHelper.INTENT_ACTION_TOUCH_PLAYERBAR_SHOW)) {
                showTouchPlayBarLayout(DianduTouchAudioLoaderPlayBarManager.getInstance().getAudioLoader());
            }else if (action.equals(UIHelper.INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH)) {
                getMyRes();
            }else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_PLAYERBAR_HIDE)) {
                hideTouchPlayBar();
            }else if (action.equals(UIHelper.INTENT_ACTION_REREAD_MODULE_PLAYERBAR_SHOW)) {
                showModulePlayBar();
            }else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_SORT_DATA_NOT_EXIST)) {
                if(!hasReLoadSortData){
                    if(NetworkUtils.isNetworkConnected(mContext)&&!bookId.contains("sh")) {
                        initSortData(false);
                        hasReLoadSortData=true;
                    }
                }

            }else if (action.equals(UIHelper.INTENT_ACTION_POINT_NEXTPAGE)) {
                curpos++;
                if(curpos<mAdapter.getCount()){
                    mViewPager.setCurrentItem(curpos);
                    PageParams  pageParams=pageParamsPointList.get(curpos);
                    Intent intent2=new Intent(UIHelper.INTENT_ACTION_TOUCH_MODULE_NEXTPAGEREAD_VIEW);
                    intent2.putExtra("pageno",pageParams.getPageNo());
                    intent2.putExtra("pagecurpos",curpos);
                    UIHelper.sendBroadcast(mContext, intent2);
                }else{
                    curpos--;
                    hideModulePlayBar();
                    NewStandantPointAudioManager.getInstance().stopAllStatus();
                    SimpleToast.show("已到最后一页，连读模式结束");
                }
            }else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_POINT_START_REREAD_CHANGE_SOUND)) {//复读点击起始
                if(NewStandantPointAudioManager.getInstance().getStartReReadPos() != 0){
                    mViewPager.setCurrentItem(NewStandantPointAudioManager.getInstance().getStartReReadPos());
                }
            }  else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_POINT_RESTORE_REREAD_SOUND)) {//复读存储起始
                NewStandantPointAudioManager.getInstance().setStartReReadPos(curpos);
            }  else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_POINT_RESTORE_REREAD_END_SOUND)) {//存储完毕

                tvReReadTitleTip.setVisibility(View.GONE);
                NewStandantPointAudioManager.getInstance().setEndReReadPos(curpos);
                NewStandantPointAudioManager.getInstance().sortReReadData();
                NewStandantPointAudioManager.getInstance().jumpToStartReReadPage();
                NewStandantPointAudioManager.getInstance().setPause(false);
                NewStandantPointAudioManager.getInstance().startReRead(1);
                showModulePlayBar();
            }else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_POINT_CLEARTIP_REREAD_SOUND)) {//清除缓存
                tvReReadTitleTip.setVisibility(View.GONE);
            }  else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_POINT_REFRESH_CURRENT_CHANGE_SOUND)) {//刷新播放状态
                boolean ispasueturn=intent.getBooleanExtra("ispausemodulestate",false);
                if(modulelayAndPauseIv!=null){
                    if(ispasueturn) {
                        modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
                        NewStandantPointAudioManager.getInstance().setPause(true);
                    }else{
                        modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_pause);
                    }
                }
            }  else if (action.equals(UIHelper.INTENT_ACTION_TOUCH_POINT_ClEARALL_READ_SOUND)) {//清除全部
                tvReReadTitleTip.setVisibility(View.GONE);
                NewStandantPointAudioManager.getInstance().stopAllStatus();
                moduleTouchPlayBarView.setVisibility(View.GONE);
                changeTopModuleStatus("none");
            }
        }
    };

    /**
     * Saves the current page's module name for this book, so the progress can be resumed from it.
     * Nothing is saved while no page parameters exist.
     */
    public void saveModuleName(){
        PageParams currParams=getCurrPageParam(curpos);
        if(currParams!=null){
            BaseAppContext.set("USER_PROCESS_CACHE_POINT",bookId,currParams.getModuleName());
        }
    }
    /**
     * The "tianjin" channel uses the SDK book list, and other channels use the normal one. Both
     * parse the list, apply the visibility flags, derive mFree and mFreeModuleNo, store both in
     * preferences and then call requestBookConfigData. Only the non-tianjin branch reports a
     * payment log, on success and on failure.
     */
    private void getMyRes() {
        String channel = AppContext.getChannel();
        if (!StringUtils.isEmpty(channel) && channel.equals("tianjin")) {
            NsApi.getMySdkBooks(mContext, new TextHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    TLog.log("getMyRes-->" + responseBody);
                    if (isAdded())
                        super.onSuccess(statusCode, headers, responseBody);
                    if(mContext!=null)
                        UniNseSDK.getInstance().uploadSdkActionLog(AppContext.getInstance().getApplicationContext(), "刷新购买", "", "", "NAMIBOX", true, responseBody);
                    if (!isQuit()) {
                        mMyRes = JSON.parseObject(responseBody, RespMyBookList.class);
                        getVisiable(mMyRes);
                        getReadVisiable(mMyRes);
                        mFree = isFree(bookId);
                        if(mMyRes.getDefaultX()!=null)
                            mFreeModuleNo=mMyRes.getDefaultX().get(StudyTypeEnum.POINT.getIndex());
                        SharedPreferencesUtils.setBoolean(mContext,"book_is_free",mFree);
                        SharedPreferencesUtils.setInt(mContext,"book_module_no",mFreeModuleNo);//免费最大模块号
                        requestBookConfigData();
                    }
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            NsApi.getMyBooks(mContext, new TextHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    if (isAdded())
                        super.onSuccess(statusCode, headers, responseBody);
                    TLog.log("getMyRes-->" + responseBody);
                    if(mContext!=null)
                        UniNseSDK.getInstance().uploadSdkActionLog(AppContext.getInstance().getApplicationContext(), "刷新购买", "", "", "NAMIBOX", true, responseBody);
                    if (!isQuit()) {
                        mMyRes = JSON.parseObject(responseBody, RespMyBookList.class);
                        getVisiable(mMyRes);
                        getReadVisiable(mMyRes);
                        mFree = isFree(bookId);
                        mFreeModuleNo=mMyRes.getDefaultX().get(StudyTypeEnum.POINT.getIndex());
                        SharedPreferencesUtils.setBoolean(mContext,"book_is_free",mFree);
                        SharedPreferencesUtils.setInt(mContext,"book_module_no",mFreeModuleNo);//免费最大模块号
                        requestBookConfigData();
                        /**
                         * 支付接口埋点上报
                         */
                        if(mContext!=null)
                            UniNseSDK.getInstance().uploadPayActionLog(mContext,"","",true,responseBody);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    if(mContext!=null)
                        UniNseSDK.getInstance().uploadPayActionLog(mContext,"","",false,responseBody);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Mirrors getMyRes for WAIYANAI resumes. The non-tianjin branch only refreshes the free state
     * and does not request the config again, so the pager is not rebuilt. The tianjin branch still
     * calls requestBookConfigData.
     */
    private void getMyResForWaiYanAi() {
        String channel = AppContext.getChannel();
        if (!StringUtils.isEmpty(channel) && channel.equals("tianjin")) {
            NsApi.getMySdkBooks(mContext, new TextHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    TLog.log("getMyRes-->" + responseBody);
                    if (isAdded())
                        super.onSuccess(statusCode, headers, responseBody);
                    if(mContext!=null)
                        UniNseSDK.getInstance().uploadSdkActionLog(AppContext.getInstance().getApplicationContext(), "刷新购买", "", "", "NAMIBOX", true, responseBody);
                    if (!isQuit()) {
                        mMyRes = JSON.parseObject(responseBody, RespMyBookList.class);
                        getVisiable(mMyRes);
                        getReadVisiable(mMyRes);
                        mFree = isFree(bookId);
                        if(mMyRes.getDefaultX()!=null)
                            mFreeModuleNo=mMyRes.getDefaultX().get(StudyTypeEnum.POINT.getIndex());
                        SharedPreferencesUtils.setBoolean(mContext,"book_is_free",mFree);
                        SharedPreferencesUtils.setInt(mContext,"book_module_no",mFreeModuleNo);//免费最大模块号
                        requestBookConfigData();
                    }
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            NsApi.getMyBooks(mContext, new TextHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    if (isAdded())
                        super.onSuccess(statusCode, headers, responseBody);
                    TLog.log("getMyRes-->" + responseBody);
                    if(mContext!=null)
                        UniNseSDK.getInstance().uploadSdkActionLog(AppContext.getInstance().getApplicationContext(), "刷新购买", "", "", "NAMIBOX", true, responseBody);
                    if (!isQuit()) {
                        mMyRes = JSON.parseObject(responseBody, RespMyBookList.class);
                        getVisiable(mMyRes);
                        getReadVisiable(mMyRes);
                        mFree = isFree(bookId);
                        mFreeModuleNo=mMyRes.getDefaultX().get(StudyTypeEnum.POINT.getIndex());
                        SharedPreferencesUtils.setBoolean(mContext,"book_is_free",mFree);
                        SharedPreferencesUtils.setInt(mContext,"book_module_no",mFreeModuleNo);//免费最大模块号
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    if(mContext!=null)
                        UniNseSDK.getInstance().uploadPayActionLog(mContext,"","",false,responseBody);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Acts only when the list has at least six entries. A first entry other than 1 broadcasts a
     * no-permission event with indexId 0 and finishes the activity. A shorter or null list changes
     * nothing.
     */
    private void getVisiable(RespMyBookList respMyBookList) {
        List<Integer> visiable = respMyBookList.getVisiable();
        if (visiable != null && visiable.size() >= 6) {
            if (visiable.get(0) != 1) {
                Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_AUTHORITY);
                intent.putExtra("indexId", 0);
                intent.putExtra("message", "点读功能无权限");
                UIHelper.sendBroadcast(mContext, intent);
                ((Activity) mContext).finish();
            }
        }
    }
    /**
     * Entries 0 to 3 drive the point, translate, keywords and language tabs, and 0 hides a tab.
     * The flags are applied from language back to point, so each fallback picks the nearest
     * visible tab. With [0,0,1,1] both fallbacks end on KEYWORDS.
     */
    private void getReadVisiable(RespMyBookList respMyBookList) {
        List<Integer> visiable = respMyBookList.getReadvisiable();
        if (visiable != null && visiable.size() >= 4) {
            if(visiable.get(0)==0||visiable.get(1)==0||visiable.get(2)==0||visiable.get(3)==0){
                isHideGlide=true;
            }else {
                isHideGlide=false;
            }
            if(visiable.get(3)==0){
                tvLanguage.setVisibility(View.GONE);
            }
            if(visiable.get(2)==0){
                tvKeyworkds.setVisibility(View.GONE);
                // The fallback to language also respects the visibility initWidget set from
                // groupName. A language tab hidden by group keeps the current type unchanged.
                if(tvLanguage.getVisibility()!=View.GONE){
                    currentTouchTypeEnum = TouchTypeEnum.LANGUAGE;
                    tvLanguage.setSelected(true);
                }
            }
            if(visiable.get(1)==0){
                tvTranslate.setVisibility(View.GONE);
                if(tvKeyworkds.getVisibility()!=View.GONE){
                    currentTouchTypeEnum = TouchTypeEnum.KEYWORDS;
                    tvKeyworkds.setSelected(true);
                }
                if(tvKeyworkds.getVisibility()==View.GONE&&tvLanguage.getVisibility()!=View.GONE){
                    currentTouchTypeEnum = TouchTypeEnum.LANGUAGE;
                    tvLanguage.setSelected(true);
                }
            }
            if (visiable.get(0) == 0) {
                tvPoint.setVisibility(View.GONE);
                hideModuleTitleView();
                if(tvTranslate.getVisibility()!=View.GONE){
                    currentTouchTypeEnum = TouchTypeEnum.TRANSLATE;
                    tvTranslate.setSelected(true);
                    tvLanguage.setSelected(false);
                    tvPoint.setSelected(false);
                    tvKeyworkds.setSelected(false);
                }
                if(tvTranslate.getVisibility()==View.GONE&&tvKeyworkds.getVisibility()!=View.GONE){
                    currentTouchTypeEnum = TouchTypeEnum.KEYWORDS;
                    tvKeyworkds.setSelected(true);
                    tvTranslate.setSelected(true);
                    tvLanguage.setSelected(false);
                    tvPoint.setSelected(false);
                }
                if(tvTranslate.getVisibility()==View.GONE&&tvKeyworkds.getVisibility()==View.GONE&&tvLanguage.getVisibility()!=View.GONE){
                    currentTouchTypeEnum = TouchTypeEnum.LANGUAGE;
                    tvLanguage.setSelected(true);
                    tvTranslate.setSelected(true);
                    tvPoint.setSelected(false);
                    tvKeyworkds.setSelected(false);
                }
            } else {
                // With point allowed, the "TIANJIN" channel still hides point for ids containing
                // both "sh" and "_V2" and opens on translate. Every other case shows point with
                // its mode rows and selects it.
                if (bookId!=null&&ChannelUtils.getChanel().equals("TIANJIN")&& bookId.contains("sh") && bookId.contains("_V2")) {
                    tvPoint.setVisibility(View.GONE);
                    hideModuleTitleView();
                    currentTouchTypeEnum = TouchTypeEnum.TRANSLATE;
                    tvPoint.setSelected(false);
                    tvTranslate.setSelected(true);
                } else {
                    tvPoint.setVisibility(View.VISIBLE);
                    showModuleTitleView();
                    currentTouchTypeEnum = TouchTypeEnum.POINT;
                    tvPoint.setSelected(true);
                    tvTranslate.setSelected(false);
                }
                tvKeyworkds.setSelected(false);
                tvLanguage.setSelected(false);
            }
        }
        // On WAIYANAI, any id containing "sh" forces the translate tab after all flags are
        // applied. This also holds when the list is absent or shorter than four entries.
        if(bookId!=null&&ChannelUtils.getChanel().equals("WAIYANAI")&& bookId.contains("sh")){
            tvPoint.setVisibility(View.GONE);
            hideModuleTitleView();
            currentTouchTypeEnum = TouchTypeEnum.TRANSLATE;
            tvPoint.setSelected(false);
            tvTranslate.setSelected(true);
        }
    }
    /**
     * Commas are removed from the id before it is looked up among the purchased resources in
     * mMyRes.
     */
    private boolean isFree(String bookId) {
        return NsData.hasBookRes(StringUtils.replace(bookId, ",", ""), mMyRes);
    }
    /**
     *
     *
     * 连读和复读板块
     *
     * */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * touchPlayBarView plays single clips tapped on a page, with a seek bar and times.
     * moduleTouchPlayBarView controls the continue-read and reread modes with play/pause and close
     * only.
     */
    protected RelativeLayout touchPlayBarView;
    protected RelativeLayout moduleTouchPlayBarView;
    private TextView currentTimeTv,endTimerTv;
    private ImageView playAndPauseIv,closePbIv,modulelayAndPauseIv,moduleClosePbIv;

    private ImageView mTopTipContinueReadIv,mTopTipReReadIv,mTopTipSingleReadIv,mTopTipTranslateIv;
    private TextView mTouchModuleTv,mTouchCotinueReadTv,mTouchReReadTv,mTouchSingleReadTv,mTouchTopTranslateTv,mTouchSettingTv;

    private SeekBar mPlayBarSeekBar;
    /**
     * True while the seek bar is being dragged or the clip is paused. The timer skips updates
     * then, so the bar stays where the user left it.
     */
    private boolean isChanging=false;
    private ModuleDialog moduleDialog;
    /**
     * Set by start() to the clip loader being shown. The mode buttons stop and rewind it before a
     * mode begins.
     */
    private AudioLoader audioLoader;
    /**
     * Tracks whether the single clip should be playing. The play/pause button and the seek
     * handlers read and flip it.
     */
    private boolean isplay=false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Created on the main thread with the fragment, so messages are handled there. Message 1
     * carries a timer reading into the seek bar and time labels, and message 2 pauses the current
     * clip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    mPlayBarSeekBar.setProgress((int)bundle.getLong("position"));
                    currentTimeTv.setText(bundle.getString("currenttime"));
                    endTimerTv.setText(bundle.getString("endtime"));
                    break;
                case 2:
                    audioLoader.getMediaPlayer().pause();
            }

        }
    };
    /**
     * The refresh broadcast is decided from the status before it is reset to 0. Leaving continue
     * read therefore does not refresh the pages. The mode audio is paused and then stopped.
     */
    public void hideModulePlayBar(){
        moduleTouchPlayBarView.setVisibility(View.GONE);
        tvReReadTitleTip.setVisibility(View.GONE);
        changeTopModuleStatus("none");
        if(NewStandantPointAudioManager.getInstance().getStatus()!=1) {
            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
            UIHelper.sendBroadcast(mContext, intent);
        }
        NewStandantPointAudioManager.getInstance().setStatus(0);
        NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().pause();
        NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().stop();

    }

    /**
     * Each call re-binds both listeners, so the latest call decides what the buttons do. The icon
     * always starts as pause.
     */
    public void showModulePlayBar(){
        moduleTouchPlayBarView.setVisibility(View.VISIBLE);
        modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_pause);
        modulelayAndPauseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When paused, continue read checks the current page again and restarts from it,
                // calling showModulePlayBar again to re-bind. Reread simply resumes the player.
                // When playing, pending manager messages are removed before pausing, so no queued
                // step restarts the audio.
                if(NewStandantPointAudioManager.getInstance().isPause()) {//暂停
                    if (NewStandantPointAudioManager.getInstance().getStatus() == 1) {//连读
                        PageParams pageParams=getCurrPageParam(curpos);
                        if(checkIsFreeAndDownLoad(pageParams)) {
                            modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_pause);
                            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_STOPPLAY);
                            UIHelper.sendBroadcast(mContext, intent);
                            NewStandantPointAudioManager.getInstance().setPause( false);
                            tvReReadTitleTip.setVisibility(View.GONE);
                            changeTopModuleStatus("continueread");
                            showModulePlayBar();
                            NewStandantPointAudioManager.getInstance().stopPlay();
                            NewStandantPointAudioManager.getInstance().setStatus(1);
                            NewStandantPointAudioManager.getInstance().setCurentPageParams(pageParams);
                            NewStandantPointAudioManager.getInstance().checkStartPosForCointuneRead();
                        }else{
                            NewStandantPointAudioManager.getInstance().setPause( false);
                            modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
                        }
                    } else if (NewStandantPointAudioManager.getInstance().getStatus() == 2) {//复读
                        NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().start();
                        NewStandantPointAudioManager.getInstance().setPause(false);
                        modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_pause);
                    }
                }else{
                    if (NewStandantPointAudioManager.getInstance().getStatus() == 1) {//连读
                        NewStandantPointAudioManager.getInstance().removeMessage();
                        NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().pause();
                        NewStandantPointAudioManager.getInstance().setPause(true);
                    }else  if (NewStandantPointAudioManager.getInstance().getStatus() == 2) {//复读
                        NewStandantPointAudioManager.getInstance().removeMessage();
                        NewStandantPointAudioManager.getInstance().getAudioLoader().getMediaPlayer().pause();
                        NewStandantPointAudioManager.getInstance().setPause(true);
                    }
                    modulelayAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
                }

            }
        });
        // The toast names the mode being left by status 1, 2 or 3. Then the bar is hidden and
        // every mode stops.
        moduleClosePbIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NewStandantPointAudioManager.getInstance().getStatus() == 1){
                    SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_cotinueread));
                }else if(NewStandantPointAudioManager.getInstance().getStatus() == 2){
                    SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_reread));
                }else if(NewStandantPointAudioManager.getInstance().getStatus() == 3){
                    SimpleToast.show(getResources().getString(R.string.tips_module_touch_out_singleread));
                }
                hideModulePlayBar();
                NewStandantPointAudioManager.getInstance().stopAllStatus();
            }
        });
    }
    /**
     * Stops the timer before hiding, so no late reading moves the bar after it is gone.
     */
    public void hideTouchPlayBar(){
        clearTimer();
        mPlayBarSeekBar.setProgress(0);
        touchPlayBarView.setVisibility(View.GONE);
    }
    /**
     * Binds the controls to this loader and starts polling. isplay is set to true just before
     * start, matching the pause icon shown.
     */
    public void showTouchPlayBarLayout(final AudioLoader audioLoader){
        if(touchPlayBarView.getVisibility()!=View.VISIBLE)
            touchPlayBarView.setVisibility(View.VISIBLE);
        isChanging=false;
        playAndPauseIv.setImageResource(R.drawable.iv_touch_pb_pause);
        playAndPauseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets isChanging so the timer stops moving the bar. Resuming clears it.
                if(isplay){//暂停
                    isplay=false;
                    audioLoader.getMediaPlayer().pause();
                    playAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
                    isChanging=true;
                }else{
                    isplay=true;
                    audioLoader.getMediaPlayer().start();
                    playAndPauseIv.setImageResource(R.drawable.iv_touch_pb_pause);
                    isChanging=false;
                }
            }
        });
        // Rewinds and stops the clip, stops the timer and hides the bar. This mirrors what the
        // completion listener in start does.
        closePbIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioLoader.getMediaPlayer().seekTo(0);
                audioLoader.stop();
                clearTimer();
                mPlayBarSeekBar.setProgress(0);
                touchPlayBarView.setVisibility(View.GONE);
            }
        });
        // The seek bar's maximum is the clip duration, so its progress is in milliseconds and goes
        // to seekTo unchanged.
        mPlayBarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            /**
             * 开始滑动时调用
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // seekBar开始滑动
                isChanging = true;
                // Dragging while paused keeps the clip paused and the play icon shown. While
                // playing, the pause icon stays.
                if(!isplay) {
                    audioLoader.getMediaPlayer().pause();
                    playAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
                }else {
                    playAndPauseIv.setImageResource(R.drawable.iv_touch_pb_pause);
                }
            }
            /**
             * 滑动完成后调用
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 让MediaPlayer跑到seekBar最后暂停的地方
                audioLoader.getMediaPlayer().seekTo(mPlayBarSeekBar.getProgress());
                // After a seek while paused, the clip is paused now if it plays, and again 500 ms
                // later through message 2. The bar stays frozen with isChanging true. While
                // playing, the clip resumes at the new place.
                if(!isplay) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( audioLoader.getMediaPlayer().isPlaying())
                            audioLoader.getMediaPlayer().pause();
                            Message msg =new Message();
                            msg.what=2;
                            Bundle bundle=new Bundle();
                            msg.setData(bundle);
                            handler.sendMessageDelayed(msg,500);
                            playAndPauseIv.setImageResource(R.drawable.iv_touch_pb_play);
                            isChanging = true;
                            isplay = false;
                        }
                    });
                }else {
                    playAndPauseIv.setImageResource(R.drawable.iv_touch_pb_pause);
                    isChanging = false;
                    audioLoader.getMediaPlayer().start();
                    isplay = true;
                }
            }
        });
        isplay=true;
        start(audioLoader);
    }

    /**
     * Records the loader so later code can stop it, starts the timer and sets the bar's maximum to
     * the clip length in milliseconds. The completion listener hides the bar and stops polling
     * when the clip ends.
     */
    public void start(AudioLoader audioLoader){
        this.audioLoader=audioLoader;
        startTimer();
        mPlayBarSeekBar.setProgress(0);
        if (this.audioLoader.getMediaPlayer() != null)
            mPlayBarSeekBar.setMax(this.audioLoader.getMediaPlayer().getDuration());
        this.audioLoader.getMediaPlayer().setOnCompletionListener(new  MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                clearTimer();
                mPlayBarSeekBar.setProgress(0);
                touchPlayBarView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both fields are nulled so repeated calls do nothing more. This is called from onDestroy, on
     * clip completion, from both ways of closing the play bar and before a new timer starts.
     */
    public void clearTimer(){
        // cancel() on the Timer drops all scheduled tasks, and cancel() on the task stops it even
        // if it was scheduled elsewhere.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        if(mTimerTask!=null){
            mTimerTask.cancel();
            mTimerTask=null;
        }
    }
    /**
     * Polls the player every 500 ms, starting at once, on the Timer's own thread. Views cannot be
     * touched from that thread, so each reading is posted to handler as message 1. No reading is
     * sent while isChanging is true (the user is dragging or has paused) or while the player is
     * not playing, so the bar stays where it was left. A timer still running from the previous
     * clip is cancelled first.
     */
    public void startTimer(){
        clearTimer();
        mTimer=new Timer();
        mTimerTask=new TimerTask() {
            @Override
            public void run() {
                // A reading is skipped entirely while isChanging is set, which makes pausing or
                // dragging freeze the bar.
                if(isChanging)return;
                if(audioLoader.getMediaPlayer()!=null) {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    try {
                        if (audioLoader.getMediaPlayer() != null && audioLoader.getMediaPlayer().isPlaying()) {
                            bundle.putString("currenttime", formatTime(audioLoader.getMediaPlayer().getCurrentPosition()));
                            bundle.putString("endtime", formatTime(audioLoader.getMediaPlayer().getDuration()));
                            bundle.putLong("position", audioLoader.getMediaPlayer().getCurrentPosition());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };
        // The first run is immediate, so the labels fill in as soon as the clip starts playing.
        mTimer.schedule(mTimerTask,0,500);
    }

    /**
     * If any module of the book is still downloading, a dialog about leaving the whole-book
     * download is shown and the fragment stays. Otherwise the end time is taken, the back
     * broadcast is sent, the activity finishes and the log is sent.
     */
    public void onTouchLearnBackPressed(){
        boolean showCurrentPage = false;
        List<BookInfo> bookInfos = DBManager.get().getBookInfoDao().queryBookInfoByBookId(bookId);
        //是否已开始下载整本图书
        int size = bookInfos.size();
        for (int i = 0; i < size; i++) {
            int pageStartNo = bookInfos.get(i).getPageStartNo();
            BookInfo currentBookInfo = TasksManager.getImpl().getByStartPageNo(bookInfos, pageStartNo);
            if (TasksManager.getImpl().getStatus(currentBookInfo.getTaskId(), currentBookInfo.getLocalPath()) == FileDownloadStatus.progress) {
                showCurrentPage = true;
                break;
            }
        }
        if (showCurrentPage) {
            DialogUtils.showWholeBookDownLoadOutDialog(mContext, StudyTypeEnum.POINT);
        } else {
            endTime=System.currentTimeMillis();
            setActivityBack();
            ((Activity) mContext).finish();
            UIHelper.sendLog(mContext,"34000000","",bookId);
        }
    }

    /**
     * Formats a millisecond position with the pattern mm:ss, which has no hour field.
     */
    private String formatTime(long time){
        return DateUtils.format(new Date(time),"mm:ss");
    }
}
