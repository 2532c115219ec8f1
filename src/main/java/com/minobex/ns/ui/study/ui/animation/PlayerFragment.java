/*
 * Plays a book unit's animation video above a scrolling list of subtitle sentences and keeps that
 * list in step with playback. initWidget builds the list and the translation switch, then initData
 * sets up the video source (an entry from the downloaded book archive when there is one, otherwise
 * a remote URL) and requests the sentence JSON. On success the sentences fill the adapter,
 * placeholder score records are stored and playback start is primed. The player's progress
 * callback highlights the sentence whose time window holds the current position and scrolls toward
 * it, while tapping a sentence seeks the video to that sentence's start. An accelerometer
 * listener, registered in onResume and removed in onPause, drives automatic fullscreen.
 */
package com.minobex.ns.ui.study.ui.animation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.minobex.ns.AppContext;
import com.minobex.ns.base.recycler.adapter.BaseRecyclerAdapter;
import com.minobex.ns.base.recycler.fragment.BaseFragment;
import com.minobex.ns.model.study.RespBookCatalog;
import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.model.study.touch.RespVideoWords;
import com.minobex.ns.service.AppOperator;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.adapter.animation.PlayerAdapter;
import com.minobex.ns.ui.study.core.utils.ResUNZip;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.ui.animation.player.MinobexPlayer;
import com.minobex.ns.ui.study.ui.animation.player.JZMediaIjkplayer;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.model.VoiceRecord;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.utils.NetworkUtils;
import com.minobex.ns.utils.SharedPreferencesUtils;
import com.minobex.ns.utils.ToastUtils;
import com.minobex.ns.widget.BetterRecyclerView;
import com.minobex.sdkns.R;
import com.stkouyu.SkEgnManager;
import com.topstcn.core.AppManager;
import com.topstcn.core.utils.CollectionUtils;
import com.topstcn.core.utils.Lists;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TDevice;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class PlayerFragment extends BaseFragment implements
        View.OnClickListener,
        BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Assigned in initVideo; onResume and onPause call methods on it, so initVideo must have run
     * before either.
     */
    SensorManager sensorManager;
    protected MinobexPlayer jzvdStd;
    protected RespBookCatalog respBookCatalog;
    protected String bookId, roleName;
    protected int roleIndex;
    protected RespVideoWords respVideoWords;
    protected PlayerAdapter adapter;
    protected BetterRecyclerView recyclerView;
    protected LinearLayoutManager linearLayoutManager;
    protected JZAutoFullscreenListener sensorEventListener;

    public RelativeLayout playfragmentRl;
    public TextView tipPlayVideoTv;
    public Switch mTranslateSwitch;
    /**
     * Set back to -1 by resetSeekToLengthPre, which initSpStart calls before priming playback.
     */
    protected long seekTolengthPre = -1;

    /**
     * Gates JZAutoFullscreenListener: while false, accelerometer events are not passed on to the
     * player.
     */
    public boolean isAutoFullscreen = true;

    /**
     * Row that moveToPosition scrolls to; RecyclerViewListener reads it again to finish an
     * alignment that needed two steps.
     */
    private int mIndex;
    /**
     * Set only when the target row lay below the visible range, so the next scroll callback aligns
     * it to the top once and clears the flag.
     */
    private boolean move = false;

    /**
     * Index that the highlight search starts from; each progress tick first resets it to 0, so a
     * search from the callback always scans from the first sentence.
     */
    public int progressPosition = 0;
    public boolean isSeekTo = true;
    public boolean isRusumePlay = true;
    /**
     * Lead time in milliseconds by which a sentence's window opens before its start; it is static,
     * so every instance of this fragment shares it.
     */
    public static long mPlayerTime = 300;
    public static long mStartTime = 300;
    public static long mtime = 300;
    /**
     * SharedPreferences key for the saved sentence position; while it is empty, seekToRecycleView
     * does not save.
     */
    public String playType = "";
    private static final String CACHE_KEY = "su_my_books_index_header_01";

    @Override
    protected int getLayoutId() {
        return R.layout.us_fragment_ani;
    }

    @Override
    protected void initStatusBarColor(Activity activity) {
    }

    @Override
    protected void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        // initVideo and sendRequest call methods on respBookCatalog, so the bundle must carry
        // "bookCatalog".
        if (bundle != null) {
            bookId = bundle.getString("bookId");
            roleName = bundle.getString("roleName");
            respBookCatalog = (RespBookCatalog) bundle.getSerializable("bookCatalog");
            roleIndex = bundle.getInt("roleIndex");
        }
    }

    @Override
    public void initWidget(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        jzvdStd = view.findViewById(R.id.videoplayer);

        playfragmentRl = view.findViewById(R.id.playfragment_rl);
        tipPlayVideoTv = view.findViewById(R.id.tip_play_video_tv);

        adapter = new PlayerAdapter(mContext, this, 0);
        adapter.setOnItemClickListener(this);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The scroll listener finishes moveToPosition's alignment when the target row started off
        // screen below.
        recyclerView.setOnScrollListener(new RecyclerViewListener());
        recyclerView.setAdapter(adapter);
        // For book ids containing "sh", the sentence list, the tip text and their container are
        // hidden, leaving only the video.
        if (bookId != null && bookId.contains("sh")) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (tipPlayVideoTv != null) {
                tipPlayVideoTv.setVisibility(View.GONE);
            }
            if (playfragmentRl != null) {
                playfragmentRl.setVisibility(View.GONE);
            }
        }

        mTranslateSwitch = view.findViewById(R.id.translate_switch);
        // Starts with translations hidden; each toggle redraws every row with the new setting.
        mTranslateSwitch.setChecked(false);
        mTranslateSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.setHasShowTranslate(isChecked);
                adapter.notifyMyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        // The player is set up, and may start, before the sentences arrive; until respVideoWords
        // is set, progress ticks change nothing in the list.
        initVideo();
        sendRequest();
    }

    private void buildBottomView() {
        adapter.setItems(respVideoWords.getSentenceList());
    }

    public String replace(String str, String srcString, String desString) {
        // Cuts the last four characters, which matches ".swf", so "a.swf" with "_h264.mp4" gives
        // "a_h264.mp4"; a name not ending in srcString is returned unchanged.
        return (str.endsWith(srcString)) ? str.substring(0, str.length() - 4) + desString : str;
    }

    protected void initVideo() {
        ViewGroup.LayoutParams lp = jzvdStd.getLayoutParams();
        // Gives the player a 3 to 3.8 aspect: a 1080-pixel-wide screen yields 3240 / 3.8 = 852.6,
        // truncated to 852.
        lp.height = (int) ((TDevice.getScreenWidth() * 3f) / 3.8);
        jzvdStd.setLayoutParams(lp);

        BookInfo bookInfo = DBManager.get().getBookInfoDao().queryBookInfoByPageNo(bookId, respBookCatalog.getPNumber());
        String videoName = respBookCatalog.getVideo();
        // The thumbnail comes from the same catalog name as the video, with ".swf" swapped for
        // ".jpg".
        String previewName = respBookCatalog.getVideo();
        String gvideoName = replace(videoName, ".swf", "_h264.mp4");
        String thumbName = replace(previewName, ".swf", ".jpg");

        String videoPath = NsApi.getVideoRes(bookId, gvideoName);
        String url = NsApi.getVideoRes(bookId, thumbName);
        if (bookInfo != null) {
            // When the book's package has been downloaded, the video is read from the local
            // archive instead; if that read throws, the remote path built above is kept.
            if (DlManager.getInstance(mContext).checkFileDownLoad(bookInfo.getUrl())) {
                try {
                    videoPath = (String) ResUNZip.getRes(bookInfo.getLocalPathWithoutExt(), AppContext.getAppResID(), AppContext.getAppResKey(), bookId, "any", "video", gvideoName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        JZDataSource jzDataSource = new JZDataSource(videoPath);
        jzvdStd.setUp(jzDataSource, Jzvd.SCREEN_WINDOW_NORMAL);
        Glide.with(mContext)
                .load(url)
                .into(jzvdStd.thumbImageView);
        jzvdStd.backButton.setVisibility(View.VISIBLE);
        jzvdStd.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
        // On every tick the position cursor and lead times are reset, then the matching sentence
        // is highlighted; from 98 percent on, all highlights are cleared so the list ends with no
        // sentence selected.
        jzvdStd.setMinobexPlayerListener(new MinobexPlayer.MinobexPlayerListener() {
            @Override
            public void onProgress(int percent, long current, long total) {
                resertProgressPosition();
                onProgressListener(current);
                if (percent >= 98) {
                    resetToRecycleView();
                }
            }
        });

        // setMediaInterface is static on Jzvd, so every player created afterwards uses this media
        // engine.
        Jzvd.setMediaInterface(new JZMediaIjkplayer());

        sensorManager = (SensorManager) mContext.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensorEventListener = new JZAutoFullscreenListener();
        // With autoPlay returning true the start button is clicked at once; the else branch shows
        // a prepared, resumed player without its start icon, and any exception there is ignored.
        if (autoPlay())
            jzvdStd.startButton.performClick();
        else {
            try {
                jzvdStd.hideStartImage();
                jzvdStd.onStatePrepared();
                jzvdStd.Resume();
            } catch (Exception e) {
            }
        }
    }

    protected boolean autoPlay() {
        return true;
    }

    protected void onProgressListener(long current) {
        //当前视频进度
        seekToRecycleView(current);
    }

    /**
     * Also resets the static lead and timing values, which affects every instance of this
     * fragment.
     */
    public void resertProgressPosition() {
        progressPosition = 0;
        mStartTime = 300;
        mtime = 300;
        mPlayerTime = 300;
        isSeekTo = true;
        isRusumePlay = true;
    }

    /**
     * seekToRecycleView saves index plus one, so subtracting one gives the last highlighted index.
     * With three sentences, a saved 3 gives 2, the last one, so it restarts at 0; a saved 2 gives
     * 1; nothing saved gives -1, clamped to 0. It also stores the result in progressPosition.
     */
    public int getProgressPosition() {
        progressPosition = SharedPreferencesUtils.getInt(mContext, playType, 0) - 1;
        if (respVideoWords != null && !CollectionUtils.isEmpty(respVideoWords.getSentenceList())) {
            if (progressPosition == (respVideoWords.getSentenceList().size() - 1)) {
                return 0;
            } else {
                return progressPosition < 0 ? 0 : progressPosition;
            }
        } else {
            return 0;
        }
    }

    /**
     * Clears every highlight, then finds the first sentence from progressPosition whose window
     * [start - lead, end] holds current. Lead is 30 ms for sentences shorter than 500 ms,
     * otherwise 300 ms: a sentence at 1000–1400 matches from 970, one at 2000–3000 matches from
     * 1700. The match is selected, the list scrolls to the row above it so the previous line stays
     * visible, and index plus one is kept and saved.
     */
    protected void seekToRecycleView(long current) {
        if (respVideoWords != null && !CollectionUtils.isEmpty(respVideoWords.getSentenceList())) {
            for (RespVideoWords.SentenceListBean bean : respVideoWords.getSentenceList()) {
                bean.setSelected(0);
            }
            for (int i = progressPosition; i < respVideoWords.getSentenceList().size(); i++) {
                RespVideoWords.SentenceListBean bean = respVideoWords.getSentenceList().get(i);
                if (bean.getEndDuration() - bean.getStartDuration() < 500) {
                    mPlayerTime = 30;
                } else {
                    mPlayerTime = 300;
                }
                if (current >= bean.getStartDuration() - mPlayerTime && current <= bean.getEndDuration()) {
                    bean.setSelected(1);
                    adapter.notifyMyDataSetChanged();
                    mIndex = i - 1;
                    if (mIndex < 0) {
                        mIndex = 0;
                    }
                    moveToPosition(mIndex);
                    progressPosition = i + 1;
                    if (!StringUtils.isEmpty(playType))
                        SharedPreferencesUtils.setInt(mContext, playType, progressPosition);
                    break;
                }
            }
            // When no sentence matched, the cleared flags are redrawn only for position 0.
            if (current == 0) {
                adapter.notifyMyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Selects only the sentence at index; an index outside the list leaves every sentence
     * unselected.
     */
    protected void seekToRecycleViewByIndex(int index) {
        if (respVideoWords != null && !CollectionUtils.isEmpty(respVideoWords.getSentenceList())) {
            int i = 0;
            for (RespVideoWords.SentenceListBean bean : respVideoWords.getSentenceList()) {
                bean.setSelected(0);
                if (i == index) {
                    bean.setSelected(1);
                }
                i++;
            }
            adapter.notifyMyDataSetChanged();
        }
    }

    protected void resetToRecycleView() {
        if (respVideoWords != null && !CollectionUtils.isEmpty(respVideoWords.getSentenceList())) {
            for (RespVideoWords.SentenceListBean bean : respVideoWords.getSentenceList()) {
                bean.setSelected(0);
            }
            adapter.notifyMyDataSetChanged();
        }
    }

    /**
     * Removes, in place, sentences whose lrc is the all-zero time range; the i-- and size refresh
     * make the loop check the element that shifts into the freed slot. A null lrc is kept, and the
     * same object is returned.
     */
    public RespVideoWords RespVideoWordsFilter(RespVideoWords respVideoWords) {
        int size = respVideoWords.getSentenceList().size();
        for (int i = 0; i < size; i++) {
            RespVideoWords.SentenceListBean bean = respVideoWords.getSentenceList().get(i);
            String lrc = bean.getLrc();
            if (lrc != null && lrc.equals("[00:00:00.00,00:00:00.00]")) {
                respVideoWords.getSentenceList().remove(i);
                size = respVideoWords.getSentenceList().size();
                i--;
            }
        }
        return respVideoWords;
    }

    protected void sendRequest() {
        String srt = respBookCatalog.getSrt();
        // A non-empty srt name replaces ct2, and the request then asks for ct2's JSON counterpart
        // by swapping ".xml" for ".json".
        if (srt != null && !srt.equals("")) {
            respBookCatalog.setCt2(srt);
        }
        NsApi.getVideoWords(mContext, bookId, StringUtils.replace(respBookCatalog.getCt2(), ".xml", ".json"), new TextHandler((Activity) mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                super.onSuccess(statusCode, headers, res);
                // When isQuit() reports true, the current activity is finished instead of filling
                // the list.
                if (!isQuit()) {
                    try {
                        // The order matters: filtering comes before the adapter is filled, so
                        // dropped lines never show; insertRecord reads the filtered list, and
                        // initSpStart reads adapter item 0, so it must follow buildBottomView. An
                        // exception stops the rest of the chain and is only printed.
                        respVideoWords = JSON.parseObject(res, RespVideoWords.class);
                        respVideoWords = RespVideoWordsFilter(respVideoWords);
                        buildBottomView();
                        insertRecord();
                        initSpStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppOperator.runOnThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    AppManager.getAppManager().finishActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                super.onFailure(statusCode, headers, content, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Primes playback at the first sentence. For view mode 1, an idle or finished player is
     * prepared from position 0, and any other state seeks to that sentence's start and resumes.
     */
    public void initSpStart() {
        jzvdStd.setAudioLoader(false);
        resetSeekToLengthPre();
        RespVideoWords.SentenceListBean bean = adapter.getItem(0);
        if (bean != null) {
            if (jzvdStd == null) {
                ToastUtils.show(mContext, "暂时无法播放");
                return;
            }
            if (bean.getViewMode() == 1) {
                resertProgressPosition();
                if (jzvdStd.currentState == Jzvd.CURRENT_STATE_AUTO_COMPLETE ||
                        jzvdStd.currentState == Jzvd.CURRENT_STATE_NORMAL) {
                    jzvdStd.seekToInAdvance = 0l;
                    jzvdStd.onStatePrepared();
                } else {
                    seekToPlayer(bean.getStartDuration());
                    jzvdStd.Resume();
                    jzvdStd.hideStartImage();
                }
            }
        }
    }

    /**
     * Runs at most once per book, unit title and scene type: if records already exist, nothing is
     * added. Otherwise it writes one record per sentence, with score -1, in a single insert call.
     */
    private void insertRecord() {
        try {
            List<VoiceRecord> existingRecords = DBManager.get().getVoiceRecordDao().queryScore(bookId, respBookCatalog.getTitle(), StudyTypeEnum.SCENE.getCode());
            if (CollectionUtils.isNotEmpty(existingRecords)) {
                return;
            }
            List<VoiceRecord> records = Lists.newArrayList();
            for (RespVideoWords.SentenceListBean listBean : respVideoWords.getSentenceList()) {
                VoiceRecord record = new VoiceRecord();
                record.setType(StudyTypeEnum.SCENE.getCode());
                record.setUnitName(respBookCatalog.getTitle());
                record.setBookId(bookId);
                record.setScore(-1);
                record.setTitle(listBean.getNetText());
                record.setUuid(listBean.getUuid());
                records.add(record);
            }
            DBManager.get().getVoiceRecordDao().insertInTx(records);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetSeekToLengthPre() {
        seekTolengthPre = -1;
    }

    /**
     * The folder is cid without "data.xml", so a cid "r/u1/data.xml" with image "a.png" asks for
     * "r/u1/a.png"; position must index the role list.
     */
    public String getRoleImage(int position) {
        String folderName = StringUtils.replace(respVideoWords.getCid(), "data.xml", "");
        String imgPath = respVideoWords.getRoleList().get(position).getImage();
        return NsApi.getRoleRes(bookId, folderName + imgPath);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Without a connection the tap only shows a toast and playback is not changed.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            itemClick(position);
        } else {
            SimpleToast.show(mContext, R.string.tip_no_internet);
        }
    }

    public void speak(int position, boolean isSPeak) {

    }

    public void playRecord(int position, TextView ratingbar) {

    }

    public void showWifiDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(getResources().getString(R.string.tips_not_wifi));
        // Confirming runs the same sentence playback as a direct tap; cancelling or dismissing
        // just closes the dialog.
        alertDialog.setPositiveButton(getResources().getString(R.string.tip_not_wifi_confirm), (dialog, which) -> {
            itemClick(position);
            dialog.dismiss();
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.tip_not_wifi_cancel), (dialog, which) -> dialog.dismiss());
        alertDialog.setOnCancelListener(dialog -> {
            dialog.dismiss();
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // The width is applied after show(), which stretches the dialog to the full display width.
        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        layout.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(layout);
    }

    /**
     * Only sentences with view mode 1 respond. An idle or finished player is started from 0 and,
     * after 200 ms, sought to the sentence start, which gives playback time to begin before the
     * seek; a player in any other state is sought and resumed at once.
     */
    public void itemClick(int position) {
        final RespVideoWords.SentenceListBean bean = adapter.getItem(position);
        if (bean != null) {
            if (jzvdStd == null) {
                ToastUtils.show(mContext, "暂时无法播放");
                return;
            }
            if (bean.getViewMode() == 1) {
                resertProgressPosition();
                if (jzvdStd.currentState == Jzvd.CURRENT_STATE_AUTO_COMPLETE ||
                        jzvdStd.currentState == Jzvd.CURRENT_STATE_NORMAL) {

                    jzvdStd.seekToInAdvance = 0l;
                    jzvdStd.startVideo();
                    jzvdStd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            seekToPlayer(bean.getStartDuration());
                        }
                    }, 200);
                } else {
                    seekToPlayer(bean.getStartDuration());
                    jzvdStd.Resume();
                    jzvdStd.hideStartImage();
                }
            }
        }
    }

    protected void seekToPlayer(long ms) {
        if (jzvdStd != null) {
            // Besides seeking the current media, the position is stored in seekToInAdvance, the
            // position the player uses once it is prepared.
            jzvdStd.seekToInAdvance = ms;
            JZMediaManager.seekTo(ms);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause, so the sensor runs only while the
        // fragment is in front.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Records the current time under this key; onStop and onDestroy send a log with the same
        // key for this book.
        AppContext.getInstance().set("33000001", System.currentTimeMillis());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing releases every Jzvd video, so playback does not continue in the background.
        sensorManager.unregisterListener(sensorEventListener);
        Jzvd.releaseAllVideos();
        SkEgnManager.getInstance(mContext).recycle();
    }

    @Override
    public void onStop() {
        super.onStop();
        UIHelper.sendLog(mContext, "33000001", "", bookId);
    }

    @Override
    public boolean onBackPressed() {
        // When the player handles back itself, false is returned without calling the base handler.
        if (Jzvd.backPress()) {
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContext != null) {
            if (jzvdStd != null)
                jzvdStd.release();
            // Stores the book id and unit title under this cache key as the fragment is destroyed.
            AppContext.getInstance().set("USER_PROCESS_CACHE_ANIMATION", bookId, respBookCatalog.getTitle());
            UIHelper.sendLog(mContext, "33000001", "", bookId);
        }
    }

    /**
     * Passes accelerometer readings to the player's static handler, which decides on fullscreen;
     * accuracy changes are ignored.
     */
    public class JZAutoFullscreenListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (isAutoFullscreen) {
                MinobexPlayer.onSensorMyChanged(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * smoothScrollToPosition only brings a row from below into view, leaving it at the bottom;
     * this second step scrolls by the row's top offset so it reaches the top.
     */
    public class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // n is mIndex's offset among the attached children; when that offset is outside them,
            // the flag is still cleared and no scroll is made.
            if (move) {
                move = false;
                // 获取mIndex在当前显示的第一个item和最后一个item的位置
                int n = mIndex - linearLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < recyclerView.getChildCount()) {
                    View child = recyclerView.getChildAt(n);
                    //相对于顶部的位置
                    int top = child.getTop();
                    recyclerView.smoothScrollBy(0, top);
                }
            }
        }
    }


    /**
     * A target at or above the first visible row is scrolled to directly. A visible target is
     * moved up by its child's top: with first 2, last 6 and n 4, child 2's top is used. A target
     * below the visible rows is scrolled into view and move is set so RecyclerViewListener
     * finishes the alignment.
     */
    private void moveToPosition(int n) {
        mIndex = n;
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        if (n <= first) {
            recyclerView.smoothScrollToPosition(n);
        } else if (n <= last) {
            int top = recyclerView.getChildAt(n - first).getTop();
            recyclerView.smoothScrollBy(0, top);
        } else {
            recyclerView.smoothScrollToPosition(n);
            move = true;
        }
    }
}
