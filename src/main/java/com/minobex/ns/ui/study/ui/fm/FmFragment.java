/*
 * Drives the audio ("FM") playback screen for one book, coordinating a bound PlayService, the
 * shared AudioPlayer singleton and network calls through NsApi. Startup runs in a fixed order:
 * onCreate registers broadcasts and binds the service, onActivityCreated builds the two-page pager
 * and initialises the player, and then getMyRes loads the user's permissions before loadData
 * fetches the book config. If the audio zip is already downloaded and current, loadData resets the
 * player and starts playing; otherwise it shows a download dialog and plays after
 * NsData.saveFmData finishes. Every play, next or previous action first passes validAuth, which
 * compares the module number taken from the track title with mFree and mFreeModuleNo. AudioPlayer
 * events flow back through this fragment to keep the seek bar, lyric views, album cover and play
 * button in step.
 */
package com.minobex.ns.ui.study.ui.fm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.minobex.ns.AppContext;
import com.minobex.ns.base.recycler.fragment.BaseFragment;
import com.minobex.ns.base.swipe.RomUtils;
import com.minobex.ns.base.swipe.StatusBarUtils;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.model.study.RespBookConfig;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.core.base.CommonCallback;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.core.widget.dialog.DialogUtils;
import com.minobex.ns.ui.study.core.widget.dialog.OnDailogListener;
import com.minobex.ns.ui.study.ui.fm.adpater.PlayPagerAdapter;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.model.Music;
import com.minobex.ns.ui.study.ui.fm.model.SearchLrc;
import com.minobex.ns.ui.study.ui.fm.model.enums.PlayModeEnum;
import com.minobex.ns.ui.study.ui.fm.model.enums.PlaySpeedEnum;
import com.minobex.ns.ui.study.ui.fm.service.AudioPlayer;
import com.minobex.ns.ui.study.ui.fm.service.OnPlayerEventListener;
import com.minobex.ns.ui.study.ui.fm.service.PlayService;
import com.minobex.ns.ui.study.ui.fm.storage.preference.Preferences;
import com.minobex.ns.ui.study.ui.fm.utils.CoverLoader;
import com.minobex.ns.ui.study.ui.fm.utils.FileUtils;
import com.minobex.ns.ui.study.ui.fm.widget.AlbumCoverView;
import com.minobex.ns.ui.study.ui.fm.widget.IndicatorLayout;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.utils.NetworkUtils;
import com.minobex.ns.widget.lrcview.LrcView;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdkns.R;
import com.topstcn.core.AppManager;
import com.topstcn.core.utils.DateUtils;
import com.topstcn.core.utils.ImageUtils;
import com.topstcn.core.utils.SaveImageCallback;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TDevice;
import com.topstcn.core.utils.TLog;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own listener for button clicks, pager paging, both seek bars, AudioPlayer
 * events and taps on lyric lines, so each callback below checks which view or event it received.
 */
public class FmFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener,
        OnPlayerEventListener, LrcView.OnPlayClickListener {
    /**
     * Comes from the "bookId" bundle extra or from a refresh broadcast. It keys the config
     * request, the cover and download paths, authorisation and the study logs. Commas are removed
     * from it before hasBookRes is called.
     */
    private String bookId;
    private String cover;
    /**
     * Path of the first audio resource in the book config. loadData checks it for download state,
     * and downLoadData stores it in the BookInfo and derives the zip tag from it.
     */
    private String durl;
    ImageView ivPlayingBg;
    ImageView ivBack;
    ImageView ivChange;
    TextView tvTitle;
    TextView tvArtist;
    ViewPager vpPlay;
    IndicatorLayout ilIndicator;
    SeekBar sbProgress;
    TextView tvCurrentTime;
    TextView tvTotalTime;
    ImageView ivMode;
    ImageView ivPlay;
    ImageView ivNext;
    ImageView ivPrev;
    ImageView ivSpeed;
    ImageView ivPlayList;
    /**
     * Assigned only in PlayServiceConnection.onServiceConnected, so it stays null until the
     * asynchronous bind completes.
     */
    protected PlayService playService;
    private ServiceConnection serviceConnection;
    private List<View> mViewPagerContent;
    private AlbumCoverView mAlbumCoverView;
    private LrcView mLrcViewSingle;
    private LrcView mLrcViewFull;
    private SeekBar sbVolume;

    private AudioManager mAudioManager;
    /**
     * Progress value at which the current-time label was last refreshed, so that onProgressChanged
     * rewrites the label only every 1000 units or more.
     */
    private int mLastProgress;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch on sbProgress, so that onPublish
     * does not move the thumb away from the user's finger.
     */
    private boolean isDraggingProgress;

    /**
     * Null until loadData parses a response. While it is null, validAuth skips the module check
     * and allows playback.
     */
    private RespBookConfig respBookConfig;
    private RespMyBookList mMyRes;

    LinearLayout llContent;
    /**
     * mFree is set from NsData.hasBookRes, and mFreeModuleNo is the highest module number a user
     * who has not paid may play. validAuth reads both of them.
     */
    private boolean mFree;
    private int mFreeModuleNo;
    /**
     * Set to true when playback starts after a completed download and cleared in
     * onPlayerCompleted.
     */
    private boolean download;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Handles two local broadcasts. A book switch replaces bookId and cover and reloads the
     * config. A prevPage refresh only re-runs getMyRes with an empty callback, which refreshes the
     * permission fields.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.minobex.ns.ui.study.StudyFragment" +
                    ".refresh" +
                    ".books")) {
                RespBook book = (RespBook) intent.getSerializableExtra("book");
                bookId = book.getBookId();
                cover = book.getCover();
                // Only the config is reloaded here; permissions are not re-fetched for the new
                // book.
                loadData();// 重新加载数据
            } else if (action.equals("com.minobex.ns.ui.bookdetail" +
                    ".refresh" +
                    ".prevPage")) {
                // An empty callback is passed rather than null; getMyRes skips null callbacks
                // anyway.
                getMyRes(new CommonCallback() {
                    @Override
                    public void callbback() {
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver registered here is unregistered in onDestroy, so it stays active for the
        // fragment's whole lifetime.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentfilter = new IntentFilter("com.minobex.ns" +
                ".ui.study.StudyFragment.refresh.books");
        intentfilter.addAction("com.minobex.ns" +
                ".ui" +
                ".bookdetail.refresh.prevPage");
        localBroadcastManager.registerReceiver(mReceiver, intentfilter);
        //statuebar transparent
        if (!RomUtils.isMiui()) {
            StatusBarUtils.setSystemBarTransparent(((Activity) mContext));
        }
        // The service is bound at creation and unbound in onDestroy; binding is asynchronous, so
        // playService is not ready yet.
        bindService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.us_fragment_fm;
    }

    @Override
    protected void initBundle(Bundle extras) {
        super.initBundle(extras);
        // Without extras, bookId and cover stay null until a refresh broadcast supplies them.
        if (extras != null) {
            bookId = extras.getString("bookId");
            cover = extras.getString("cover");
        }
    }


    /**
     * Finds only the views in the fragment's own layout. ivSpeed and sbVolume live inside the
     * pager pages, so they are looked up in initViewPager.
     */
    protected void onBindViewBefore(View view) {
        super.onBindViewBefore(view);
        llContent = (LinearLayout) view.findViewById(R.id.ll_content);
        ivPlayingBg = (ImageView) view.findViewById(R.id.iv_play_page_bg);
        ivBack = (ImageView) view.findViewById(R.id.iv_back_btn);
        ivChange = (ImageView) view.findViewById(R.id.iv_change_btn);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvArtist = (TextView) view.findViewById(R.id.tv_artist);
        vpPlay = (ViewPager) view.findViewById(R.id.vp_play_page);
        ilIndicator = (IndicatorLayout) view.findViewById(R.id.il_indicator);
        sbProgress = (SeekBar) view.findViewById(R.id.sb_progress);
        tvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time);
        tvTotalTime = (TextView) view.findViewById(R.id.tv_total_time);
        ivMode = (ImageView) view.findViewById(R.id.iv_mode);
        ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        ivNext = (ImageView) view.findViewById(R.id.iv_next);
        ivPrev = (ImageView) view.findViewById(R.id.iv_prev);
        ivPlayList = (ImageView) view.findViewById(R.id.iv_play_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. init must run before anything asks AudioPlayer for its music, and
        // initViewPager must run before ilIndicator.create (which needs the page count, 2) and
        // before initPlaySpeed (which uses ivSpeed).
        init();
        initSystemBar();
        initViewPager();
        ilIndicator.create(mViewPagerContent.size());
        initPlayMode();
        initPlaySpeed(true);
        // Shows whatever track the player already holds; onChangeImpl returns early when it is
        // null.
        onChangeImpl(AudioPlayer.get().getPlayMusic());
        // Registers for player events; the listener is removed in onDestroy.
        AudioPlayer.get().addOnPlayEventListener(this);
        // loadData runs only after the permission response arrives, so mFree and mFreeModuleNo are
        // set before loadData can start playback.
        getMyRes(new CommonCallback() {
            @Override
            public void callbback() {
                loadData();
            }
        });
    }

    /**
     * Re-initialises the cover loader and the player for the current bookId. It is called again
     * every time the downloaded audio data changes.
     */
    private void init() {
        CoverLoader.get().init(mContext);
        AudioPlayer.get().init(mContext, bookId);
    }

    protected void loadData() {
        // Requests the book config and then either plays the downloaded audio or asks the user to
        // download it.
        NsApi.getBookConfig(mContext, bookId,
                new TextHandler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String res) {
                        super.onSuccess(statusCode, headers, res);
                        // When the handler reports quit, the current activity is finished instead
                        // of parsing the response.
                        if (!isQuit()) {
                            try {
                                respBookConfig =
                                        JSON.parseObject(res,
                                                RespBookConfig.class);
                                // A config without an audio resource list stops here with a
                                // parse-error toast.
                                if (respBookConfig.getAudioresobj() == null) {
                                    SimpleToast.show("数据解析错误");
                                    return;
                                }
                                // Only the first audio resource is used.
                                durl =
                                        respBookConfig.getAudioresobj().get(0).getPath();
                                // Playback starts directly only when the file is downloaded and
                                // needs no update. Every other case falls through to the cover
                                // image and the download prompt.
                                if (DlManager.getInstance(FmFragment.this.mContext).checkFileDownLoad(durl)) {// 判断
                                    // 文件下载是否正常。
                                    if (!DlManager.getInstance(FmFragment.this.mContext).checkBookResNeedUpdate(durl)) {
                                        getMyRes(null);
                                        //音频重新设置数据
                                        AudioPlayer.get().stopPlayer();
                                        init();
                                        Preferences.savePlayPosition(0);
                                        onChangeImpl(AudioPlayer.get().getPlayMusic());
                                        play();
                                        return;
                                    }
                                }
                                // Fetches the cover so the screen shows an image while the user
                                // decides about the download.
                                loadDefaultImage();
                                DialogUtils.fmDownLoadConfirm(FmFragment.this.mContext,
                                        NsData.getBook(bookId).getShowName(), "下载课本资源才能使用",
                                        new OnDailogListener() {
                                            @Override
                                            public void callback(BaseDialog dialog) {
                                                // In the confirm callback, no network shows a toast
                                                // and leaves the dialog open. A mobile connection
                                                // hands over to the Wi-Fi warning dialog. Any other
                                                // connection dismisses the dialog and downloads at
                                                // once.
                                                if (!NetworkUtils.isNetworkConnected(FmFragment.this.mContext)) {
                                                    SimpleToast.show(FmFragment.this.mContext, R.string.tip_no_internet);
                                                    return;
                                                }
                                                if (NetworkUtils.isMobileType(FmFragment.this.mContext)) {
                                                    showWifiDialog();
                                                    dialog.dismiss();
                                                } else {
                                                    dialog.dismiss();
                                                    downLoadData();
                                                }
                                            }
                                        }, new OnDailogListener() {
                                            @Override
                                            public void callback(BaseDialog dialog) {
                                                ((Activity) FmFragment.this.mContext).finish();
                                                dialog.dismiss();
                                            }
                                        });
                            } catch (Exception e) {
                                // Parse or other errors are only printed, which leaves the screen
                                // without audio and without a dialog.
                                e.printStackTrace();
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
     * Builds a BookInfo for the download dialog. For example, a durl ending in "/res/abc123.zip"
     * splits on "/" to the last segment "abc123.zip", which gives the zip tag "abc123". It relies
     * on respBookConfig and durl, which loadData sets before offering this path.
     */
    public void downLoadData() {
        final BookInfo bookInfo = new BookInfo();
        bookInfo.setBookName(respBookConfig.getBookname());
        bookInfo.setUrl(durl);
        bookInfo.setFmUrl(durl);
        bookInfo.setBookId(bookId);
        bookInfo.setDownLoadType(1);
        String[] urlParts = StringUtils.split(durl, "/");
        bookInfo.setZipTag(urlParts[urlParts.length - 1].replace(".zip", ""));
        DialogUtils.showDownLoadProgress(mContext, bookInfo, StudyTypeEnum.FM,
                new OnDailogListener() {
                    @Override
                    public void callback(BaseDialog dialog) {
                        // 判断页面是否还存在？
                        if (!isAdded()) {
                            return;
                        }
                        // A Handler with no arguments binds to the looper of the thread running
                        // this callback, so handleMessage runs there and not on the worker thread
                        // below.
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(final Message msg) {

                                // Only success (what == 1) reloads permissions, resets the player
                                // and starts playback; a failure (-1) is ignored.
                                if (msg.what == 1) {
                                    getMyRes(null);
                                    //重新加载数据？
                                    AudioPlayer.get().stopPlayer();
                                    init();
                                    Preferences.savePlayPosition(0);
                                    onChangeImpl(AudioPlayer.get().getPlayMusic());
                                    download = true;
                                    play();
                                }
                            }
                        };
                        // The downloaded data is saved off the calling thread, and the result is
                        // reported back through the handler.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                try {
                                    NsData.saveFmData(mContext, bookId);
                                    msg.what = 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    msg.what = -1;
                                }
                                handler.sendMessage(msg);
                            }
                        };

                        t.start();
                        ivPlayList.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
    }

    public void showWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Warns about mobile data. The positive button starts downLoadData directly, without
        // checking the connection again.
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string
                .tip_not_wifi_confirm), (dialog, which) -> {
                    downLoadData();
                    dialog.dismiss();
        });
        builder.setNegativeButton(getResources().getString(R.string
                .tip_not_wifi_cancel), (dialog, which) -> dialog.dismiss());
        builder.setOnCancelListener(
                (dialog) -> {
                    dialog.dismiss();
                });
        final AlertDialog dialog = builder.create();

        dialog.show();
        //设置宽度
        android.view.Window window = dialog.getWindow();
        // The window is read after show(), and its width is stretched to the full display width.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Loads the user's book permissions. The channel value selects the SDK endpoint or the regular
     * one. Both branches parse a RespMyBookList, run the visibility check, compute mFree and
     * mFreeModuleNo, and then invoke the callback only when it is not null and the handler is not
     * quitting.
     */
    private void getMyRes(final CommonCallback commonCallback) {
        String channel = AppContext.getChannel();
        if (!StringUtils.isEmpty(channel) && channel.equals("tianjin")) {
            NsApi.getMySdkBooks(mContext,
                    new TextHandler(mContext) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String res) {
                            super.onSuccess(statusCode, headers, res);
                            TLog.log("getMyRes-->" + res);
                            if (isAdded()) {
                                super.onSuccess(statusCode, headers, res);
                            }
                            if (!isQuit()) {
                                mMyRes =
                                        JSON.parseObject(res, RespMyBookList.class);
                                getVisiable(mMyRes);// 验证权限
                                // Commas are removed from bookId first; for example "ab,cd" is
                                // looked up as "abcd".
                                mFree =
                                        NsData.hasBookRes(StringUtils.replace(bookId, ",",
                                                ""),
                                                mMyRes);// 判读 课本 是否免费
                                // In this branch a missing default list keeps the previous
                                // mFreeModuleNo.
                                if (mMyRes.getDefaultX() != null) {
                                    // The entry at the FM enum's index in the default list becomes
                                    // the free-module limit.
                                    mFreeModuleNo =
                                            mMyRes.getDefaultX().get(StudyTypeEnum.FM.getIndex());// 获取
                                    // 默认列表
                                }
                                if (commonCallback != null) {
                                    commonCallback.callbback();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } else {
            NsApi.getMyBooks(mContext,
                    new TextHandler(((Activity) mContext)) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String res) {
                            // The base success handling runs only while the fragment is still
                            // added.
                            if (isAdded()) {
                                super.onSuccess(statusCode, headers, res);
                            }
                            TLog.log("getMyRes-->" + res);
                            if (!isQuit()) {
                                mMyRes =
                                        JSON.parseObject(res, RespMyBookList.class);
                                getVisiable(mMyRes);//验证权限
                                mFree =
                                        NsData.hasBookRes(StringUtils.replace(bookId, ",",
                                                ""),
                                                mMyRes);// 判读 课本 是否免费
                                // The free-module limit is taken from the default list at the FM
                                // enum's index.
                                mFreeModuleNo =
                                        mMyRes.getDefaultX().get(StudyTypeEnum.FM.getIndex());//获取默认列表
                                if (commonCallback != null) {
                                    commonCallback.callbback();
                                }


                                // The raw permission response is passed to the SDK's pay-action
                                // log while a context is available.
                                if (FmFragment.this.mContext != null) {
                                    UniNseSDK
                                            .getInstance()
                                            .uploadPayActionLog(FmFragment.this.mContext, "", "", true, res);
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    //验证权限
    private void getVisiable(RespMyBookList mMyRes) {
        // The check runs only when at least six flags are present. The entry at index 1 must equal
        // 1; otherwise an authority broadcast with indexId 1 is sent and the activity is finished.
        // A null or shorter list allows access.
        List<Integer> visibles = mMyRes.getVisiable();
        if (visibles != null && visibles.size() >= 6) {
            if (visibles.get(1) != 1) {
                Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_AUTHORITY);
                intent.putExtra("indexId", 1);
                intent.putExtra("message", "FM功能无权限");
                UIHelper.sendBroadcast(mContext, intent);
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * Downloads the book's cover into "<download path>/<bookId>/audiolrc/<bookId>" after deleting
     * any earlier copy. A blank cover skips the whole step.
     */
    private void loadDefaultImage() {
        if (StringUtils.isNotBlank(cover)) {
            String savePath =
                    DlManager.getInstance(mContext).getDownLoadPath() + "/" + bookId + "/audiolrc";

            final String coverLocPath = savePath + "/" + bookId;
            File coverFile = new File(coverLocPath);
            if (coverFile.exists()) {
                coverFile.delete();
            }

            // The handler is created on the calling thread. It posts onto the cover view, which
            // builds a Music of type 1 pointing at the saved file and shows it as the cover.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    if (msg.what == 1) {
                        mAlbumCoverView.post(new Runnable() {
                            @Override
                            public void run() {
                                Music m = new Music();
                                m.setCoverPath(coverLocPath);
                                m.setType(1);
                                setCoverAndBg(m);
                            }
                        });
                    }
                }
            };
            // Fetches the cover URL built from NsApi.getSurl() and bookId off the calling thread.
            new Thread() {

                public void run() {
                    Message msg = new Message();
                    try {
                        String url = NsApi.getSurl()
                                + "/books/app_offline/bookcovers/"
                                + bookId + ".cd.png";
                        ImageUtils.saveImage(mContext, url, coverLocPath, true,
                                new SaveImageCallback() {
                                    @Override
                                    public void callback() {
                                        // A message is sent only from the save callback, so a
                                        // thrown exception sends nothing and the default cover
                                        // stays.
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = -1;
                    }
                }
            }.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 加載音量廣播
        IntentFilter filter =
                new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // The volume receiver keeps sbVolume in step with hardware volume keys; it is unregistered
        // in onDestroy.
        getContext().registerReceiver(mVolumeReceiver, filter);
        // 记录用户学习时间
        AppContext.getInstance().set("32000001", System.currentTimeMillis());
        // 判断渠道是否是外研
        if (ChannelUtils.getChanel().equals("WAIYANAI")) {
            // For this channel, permissions are refreshed every time the screen resumes, with an
            // empty callback.
            getMyRes(new CommonCallback() {
                @Override
                public void callbback() {

                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 统计用户学习记录
         UIHelper.sendLog(mContext, "32000001", "", bookId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, after onActivityCreated, so ivSpeed and sbVolume from
        // initViewPager already exist.
        setListener();
    }

    protected void setListener() {
        // The change button is hidden but still wired to pause the player.
        ivChange.setVisibility(View.GONE);
        ivChange.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMode.setOnClickListener(this);
        ivSpeed.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivPrev.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivPlayList.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(this);
        sbVolume.setOnSeekBarChangeListener(this);
        vpPlay.addOnPageChangeListener(this);
    }

    /**
     * Builds two pager pages. Page 0 holds the album cover, the single-line lyrics and the speed
     * button. Page 1 holds the full lyrics and the volume bar. Only the full lyric view reports
     * taps on a line back to onPlayClick.
     */
    private void initViewPager() {
        View coverView =
                LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_page_cover,
                        null);
        View lrcView =
                LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_page_lrc, null);
        mAlbumCoverView = (AlbumCoverView) coverView.findViewById(R.id.album_cover_view);
        mLrcViewSingle = (LrcView) coverView.findViewById(R.id.lrc_view_single);
        ivSpeed = (ImageView) coverView.findViewById(R.id.iv_speed);
        mLrcViewFull = (LrcView) lrcView.findViewById(R.id.lrc_view_full);
        sbVolume = (SeekBar) lrcView.findViewById(R.id.sb_volume);
        // The needle starts in the position that matches whether audio is already playing.
        mAlbumCoverView.initNeedle(AudioPlayer.get().isPlaying());
        mLrcViewFull.setOnPlayClickListener(this);
        initVolume();
        mViewPagerContent = new ArrayList<>(2);
        mViewPagerContent.add(coverView);
        mViewPagerContent.add(lrcView);
        vpPlay.setAdapter(new PlayPagerAdapter(mViewPagerContent));
        // The cover page's lyric view shows one line at a time.
        mLrcViewSingle.setSingle(true);

    }

    private void initVolume() {
        // The volume bar uses the music stream's own scale, from 0 to its maximum index, so its
        // progress maps directly onto setStreamVolume.
        mAudioManager =
                (AudioManager) getContext().getSystemService(getContext().AUDIO_SERVICE);
        sbVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void initPlayMode() {
        // The stored mode integer is used directly as the drawable level of the mode icon.
        int mode = Preferences.getPlayMode();
        ivMode.setImageLevel(mode);
    }

    /**
     * Below Android M the speed icon is fixed at level 1. Otherwise the saved speed drives the
     * icon. When fromInit is false, the same value is also applied to the player.
     */
    private void initPlaySpeed(boolean fromInit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ivSpeed.setImageLevel(1);
            if (!fromInit) {
                AudioPlayer.get().changeAudioSpeed(1);
            }
        } else {
            int speed = Preferences.getPlaySpeed();
            ivSpeed.setImageLevel(speed);
            if (!fromInit) {
                AudioPlayer.get().changeAudioSpeed(speed);
            }
        }
    }

    @Override
    public void onChange(Music music) {
        onChangeImpl(music);
    }

    @Override
    public void onPlayerStart() {
        // The selected state turns the play button into its playing icon, and the cover starts
        // spinning.
        ivPlay.setSelected(true);
        mAlbumCoverView.start();
    }

    @Override
    public void onPlayerPause() {
        ivPlay.setSelected(false);
        mAlbumCoverView.pause();
    }

    @Override
    public boolean onPlayerCompleted(Music music) {
        // Before the player moves on after a track ends, authorisation for that track is checked
        // again. False pauses playback and tells the player not to continue.
        if (!validAuth(music, true)) {
            pause();
            return false;
        }
        download = false;
        return true;
    }

    @Override
    public void onPublish(int progress) {
        // While the user drags the thumb, reported progress is ignored so the thumb stays under
        // the finger.
        if (!isDraggingProgress) {
            sbProgress.setProgress(progress);
        }

        // Both lyric views are moved only when lyrics were loaded; the single-line view stands in
        // for both.
        if (mLrcViewSingle.hasLrc()) {
            mLrcViewSingle.updateTime(progress);
            mLrcViewFull.updateTime(progress);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Converts the buffer percentage onto the seek bar's scale. For example, a max of 200000
        // and 45 percent gives a secondary progress of 90000.
        sbProgress.setSecondaryProgress(sbProgress.getMax() * percent / 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_btn) {
            backPressed();
        } else if (v.getId() == R.id.iv_change_btn) {
            AudioPlayer.get().pausePlayer();
        } else if (v.getId() == R.id.iv_mode) {
            switchPlayMode();
        } else if (v.getId() == R.id.iv_speed) {
            switchPlaySpeed();
        } else if (v.getId() == R.id.iv_play) {
            play();
        } else if (v.getId() == R.id.iv_next) {
            nextClick();
        } else if (v.getId() == R.id.iv_prev) {
            prevClick();
        } else if (v.getId() == R.id.iv_play_list) {
            // Opens the play list for this book with this fragment as the listener.
            DialogUtils.showPlayList(mContext, NsData.getPlaySourceList(mContext,
                    bookId), this);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the page indicator dots in step with the visible page.
        ilIndicator.setCurrent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (seekBar == sbProgress) {
            // Throttles the label to 1000-unit steps. With the last value at 3000, a progress of
            // 3800 is skipped and 4000 updates the label to "00:04".
            if (Math.abs(progress - mLastProgress) >= 1000L) {
                tvCurrentTime.setText(formatTime(progress));
                mLastProgress = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == sbProgress) {
            isDraggingProgress = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == sbProgress) {
            isDraggingProgress = false;
            // Seeking applies only while a track is playing or paused; when idle the thumb snaps
            // back to 0. The lyrics follow the seek at once rather than waiting for the next
            // onPublish.
            if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()) {
                int progress = seekBar.getProgress();
                AudioPlayer.get().seekTo(progress);

                if (mLrcViewSingle.hasLrc()) {
                    mLrcViewSingle.updateTime(progress);
                    mLrcViewFull.updateTime(progress);
                }
            } else {
                seekBar.setProgress(0);
            }
        } else if (seekBar == sbVolume) {
            // Volume is applied only when the user releases the thumb, and without the system
            // sound or vibration feedback.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    seekBar.getProgress(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    @Override
    public boolean onPlayClick(long time) {
        // Tapping a lyric line seeks to its time and resumes if paused. It returns false when
        // nothing is loaded or playing, so the tap has no effect.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()) {
            AudioPlayer.get().seekTo((int) time);
            if (AudioPlayer.get().isPausing()) {
                AudioPlayer.get().playPause();
            }
            return true;
        }
        return false;
    }

    private void onChangeImpl(Music music) {
        // A null track leaves the previous display unchanged.
        if (music == null) {
            return;
        }
        tvTitle.setText(music.getTitle());
        tvArtist.setText(music.getArtist());
        // Progress and max are both in the track's duration units, and formatTime renders them as
        // mm:ss. The max is set from getDuration, for example 185000 becomes "03:05".
        sbProgress.setProgress((int) AudioPlayer.get().getAudioPosition());
        sbProgress.setSecondaryProgress(0);
        sbProgress.setMax((int) music.getDuration());
        mLastProgress = 0;
        tvCurrentTime.setText(R.string.play_time_start);
        tvTotalTime.setText(formatTime(music.getDuration()));
        setCoverAndBg(music);
        setLrc(music);
        // The preparing state counts as playing, so the button and cover animation do not flicker
        // while a new track loads.
        if (AudioPlayer.get().isPlaying()
                || AudioPlayer.get().isPreparing()) {
            ivPlay.setSelected(true);
            mAlbumCoverView.start();
        } else {
            ivPlay.setSelected(false);
            mAlbumCoverView.pause();
        }
    }

    private void play() {
        AudioManager am = (AudioManager)
                mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Requests transient audio focus with no change listener, so focus loss is not handled on
        // this screen.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The current track is authorised before playPause is called; a denied track is paused
        // instead.
        if (!validAuth(AudioPlayer.get().getPlayMusic(), true)) {
            pause();
            return;
        }
        AudioPlayer.get().playPause();
    }

    private void next() {
        // Each navigation method authorises the track it would move to, not the current one, and
        // pauses instead of moving when authorisation is denied.
        if (!validAuth(AudioPlayer.get().getPlayNextMusic(), true)) {
            pause();
            return;
        }
        AudioPlayer.get().next();
    }

    private void nextClick() {
        if (!validAuth(AudioPlayer.get().getPlayNextClickMusic(), true)) {
            pause();
            return;
        }
        AudioPlayer.get().nextClick();
    }

    private void prevClick() {
        if (!validAuth(AudioPlayer.get().getPlayPreMusic(), true)) {
            pause();
            return;
        }
        AudioPlayer.get().prevClick();
    }

    private void prev() {
        if (!validAuth(AudioPlayer.get().getPlayPreMusic(), true)) {
            pause();
            return;
        }

        AudioPlayer.get().prev();
    }

    public void pause() {
        // The player and the spinning cover are paused together so the animation matches the
        // audio.
        AudioPlayer.get().pausePlayer();
        mAlbumCoverView.pause();
    }

    /**
     * 验证音频权限
     *
     * @param music
     * @param showTip 是否显示提示框
     * @return true 验证正确 false 验证失败
     */
    public boolean validAuth(Music music, boolean showTip) {
        // Without internet, access is always denied with a toast, whatever showTip says.
        if (!TDevice.hasInternet()) {
            SimpleToast.show(mContext, R.string.tip_no_internet);
            return false;
        }

        // Before the config loads, every track is allowed.
        if (respBookConfig == null) {
            return true;
        }
        BookInfo bookInfo = new BookInfo();
        bookInfo.setBookId(bookId);
        bookInfo.setBookName(respBookConfig.getBookname());
        try {
            // The module number is the second space-separated token of the title; for example
            // "Unit 3" gives 3. With mFreeModuleNo at 2 and the book not free, 3 is denied.
            int moduleNo =
                    Integer.valueOf(StringUtils.split(music.getTitle(), " ")[1]);
            bookInfo.setPos(moduleNo);
            if (!mFree && bookInfo.getPos() > mFreeModuleNo) {
                if (showTip) {
                    // The channel checked here gets a no-pay broadcast through the SDK; every
                    // other channel gets the pay tip dialog.
                    if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                        UniNseSDK.getInstance().setmCurentActivityContext(mContext);
                        Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                        intent.putExtra("goodId", "");
                        intent.putExtra("bookId", "");
                        UIHelper.sendBroadcast(mContext, intent);
                    } else {
                        DialogUtils.showPayTip(mContext, bookInfo);
                    }
                }
                return false;
            }
        } catch (Exception e) {
            // A title with no second token, a non-numeric token or a null music ends up here.
            // Access is then denied only when the book is not free.
            TLog.e("FM计算moduleNo", "出错了");
            if (!mFree) {
                if (showTip) {
                    UniNseSDK.getInstance().setmCurentActivityContext(mContext);
                    if (ChannelUtils.getChanel().equals("WAIYANAI")) {
                        Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
                        intent.putExtra("goodId", "");
                        intent.putExtra("bookId", "");
                        UIHelper.sendBroadcast(mContext, intent);
                    } else {
                        DialogUtils.showPayTip(mContext, bookInfo);
                    }
                }
                return false;
            }
        }
        return true;
    }

    private void switchPlayMode() {
        // LOOP and SINGLE swap with a toast. Any other mode is saved back unchanged. The icon is
        // refreshed from the saved value.
        PlayModeEnum mode = PlayModeEnum.valueOf(Preferences.getPlayMode());
        switch (mode) {
            case LOOP:
                mode = PlayModeEnum.SINGLE;
                SimpleToast.show(getResources().getString(R.string
                        .mode_one));
                break;
            case SINGLE:
                mode = PlayModeEnum.LOOP;
                SimpleToast.show(getResources().getString(R.string
                        .mode_loop));
                break;
        }
        Preferences.savePlayMode(mode.value());
        initPlayMode();
    }

    private void switchPlaySpeed() {
        // Below Android M speed changes are refused with a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SimpleToast.show("您的手机操作系统版本过低，不支持此功能");
        } else {
            PlaySpeedEnum speed = PlaySpeedEnum.valueOf(Preferences.getPlaySpeed());
            // Speed cycles SLOW to NORMAL to FAST and back to SLOW. It is saved first, then
            // initPlaySpeed(false) reads it back to update the icon and the player.
            switch (speed) {
                case SLOW:
                    speed = PlaySpeedEnum.NORMAL;
                    break;
                case NORMAL:
                    speed = PlaySpeedEnum.FAST;
                    break;
                case FAST:
                    speed = PlaySpeedEnum.SLOW;
                    break;
            }
            Preferences.savePlaySpeed(speed.value());
            initPlaySpeed(false);
        }
    }

    /**
     * An empty hook called once the service binds; subclasses can override it to use playService.
     */
    protected void onServiceBound() {
    }

    private void backPressed() {
        ((Activity) mContext).onBackPressed();
        ivBack.setEnabled(false);
        handler.postDelayed(() -> ivBack.setEnabled(true), 300);
    }


    private void setCoverAndBg(Music music) {
        // Only the round cover bitmap is set; no separate background is loaded.
        mAlbumCoverView.setCoverBitmap(CoverLoader.get().loadRound(music));
    }

    private void setLrc(final Music music) {
        // A Music with a non-zero type reads lyrics from the local lyric directory, under a file
        // name built from artist and title. A type 0 track uses embedded lyric text if present,
        // and otherwise searches for it.
        if (music.getType() != 0) {
            String lrcPath = FileUtils.getLrcDir() +
                    FileUtils.getLrcFileName(music.getArtist(),
                            music.getTitle());
            loadLrc(lrcPath);
            return;
        }

        if (!TextUtils.isEmpty(music.getLrcText())) {
            loadLrc(music.getLrcText());
        } else {
            new SearchLrc(music.getArtist(), music.getTitle()) {
                @Override
                public void onPrepare() {
                    // The pager's tag records which track the search belongs to. A result that
                    // arrives after the track has changed finds a different tag and is dropped.
                    vpPlay.setTag(music);
                    loadLrc("");
                    setLrcLabel("正在搜索歌词");
                }

                @Override
                public void onExecuteSuccess(String lrcText) {
                    if (vpPlay.getTag() != music) {
                        return;
                    }
                    vpPlay.setTag(null);
                    loadLrc(lrcText);
                    setLrcLabel("暂无歌词");
                }

                @Override
                public void onExecuteFail(Exception e) {
                    if (vpPlay.getTag() != music) {
                        return;
                    }
                    vpPlay.setTag(null);
                    setLrcLabel("暂无歌词");
                }
            }.execute();
        }
    }

    private void loadLrc(String path) {
        // Both lyric views always get the same content, so onPublish can test only the single-line
        // view.
        mLrcViewSingle.loadLrc(path);
        mLrcViewFull.loadLrc(path);
    }

    private void setLrcLabel(String label) {
        mLrcViewSingle.setLabel(label);
        mLrcViewFull.setLabel(label);
    }


    private String formatTime(long time) {
        // Formats a value in milliseconds as minutes and seconds; for example 83000 becomes
        // "01:23".
        return DateUtils.format(new Date(time), "mm:ss");
    }

    /**
     * true: 亮色，即状态栏字体和图标是深色，false : 暗色，即状态栏字体和图标是浅色
     */
    @Override
    protected boolean lightStatusBar() {
        // Returning true asks for dark status bar text and icons over the transparent bar.
        return true;
    }

    @Override
    public void onDestroy() {
        // All teardown is skipped when mContext is null.
        if (mContext != null) {
            getContext().unregisterReceiver(mVolumeReceiver);
            AudioPlayer.get().removeOnPlayEventListener(this);
            super.onDestroy();
            // The teardown order follows setup: receivers, player listener, then the service
            // binding.
            if (mReceiver != null) {
                localBroadcastManager.unregisterReceiver(mReceiver);
            }
            if (serviceConnection != null && mContext != null) {
                ((Activity) mContext).unbindService(serviceConnection);
            }
            // Before the player stops, the current track title is stored under a cache key
            // together with bookId.
            if (AudioPlayer.get().getPlayMusic() != null) {
                AppContext.set("USER_PROCESS_CACHE_FM",
                        bookId, AudioPlayer.get().getPlayMusic().getTitle());
            }
            AudioPlayer.get().stopPlayer();
            // 统计用户学习记录
            UIHelper.sendLog(mContext, "32000001", "", bookId);

            // Broadcasts the prevPage refresh action, which this fragment also listens for, to
            // refresh the screen underneath.
            Intent localIntent = new Intent();
            localIntent.setAction("com.minobex.ns.ui.bookdetail" +
                    ".refresh" +
                    ".prevPage");
            localIntent.putExtra("bookId", "1l10_V2");
            UIHelper.sendBroadcast(mContext, localIntent);
        }

    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is created if needed. The connection object is
     * kept for unbinding in onDestroy, and failures are only printed.
     */
    private void bindService() {
        try {
            Intent intent = new Intent();
            intent.setClass(((Activity) mContext), PlayService.class);
            serviceConnection = new PlayServiceConnection();
            ((Activity) mContext).bindService(intent,
                    serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the service through PlayService's binder and then calls the onServiceBound hook.
     */
    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            playService = ((PlayService.PlayBinder) service).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e(getClass().getSimpleName(), "service disconnected");
        }
    }

    /**
     * Reads the music stream volume again on each system volume change, because the broadcast's
     * own extras are not used.
     */
    private BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //如果音量发生变化则更改seekbar的位置
            int currVolume =
                    mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前的媒体音量
            sbVolume.setProgress(currVolume);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view stops playback and resets the saved position to 0. It also resets the
        // saved speed to 1, the level initPlaySpeed uses below Android M.
        AudioPlayer.get().stopPlayer();
        Preferences.savePlayPosition(0);
        Preferences.savePlaySpeed(1);
    }

    private void initSystemBar() {
    }
}
