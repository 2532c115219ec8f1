/*
 * Plays the audio of a book's touch-to-read pages in three modes: continuous reading of a page's
 * clickable items, repeating one item, and re-reading a range from a start item to an end item
 * that may lie on different pages. Per-page configuration sits in a map keyed by page number. Each
 * mode resolves an item's audio file through ResUNZip under the book's download folder and plays
 * it on one shared AudioLoader. Each completion callback queues the next step as a delayed Message
 * on the handler, which checks the pause flag and status again before it broadcasts the highlight
 * change and plays on. Moving to another page is only requested by broadcast, and setMcontext must
 * come first because every playback entry returns while the context is null.
 */
package com.minobex.ns.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minobex.ns.AppContext;
import com.minobex.ns.model.study.RespBookPageConfig;
import com.minobex.ns.model.study.touch.PageParams;
import com.minobex.ns.model.study.touch.PointAudioParams;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.core.utils.ResUNZip;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.core.widget.anchor.view.AudioLoader;
import com.minobex.ns.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * One shared instance comes from getInstance. Its fields are plain and unsynchronized, and they
 * are read by callers, by completion callbacks and by the handler alike.
 */
public class NewStandantPointAudioManager {
    /**
     * Lazily created by getInstance and never reset to null here.
     */
    private static NewStandantPointAudioManager mNewStandantPointAudioManager;
    /**
     * Turns the "intervalmoduletime" preference into milliseconds: a stored 3 gives a 3 * 1000 =
     * 3000 ms pause between items.
     */
    private final int mInterTime = 1000;
    /**
     * Used instead when the preference is 0, its default, so the next item follows after 300 ms.
     */
    private final int mFirstInterTime = 300;
    /*配置的音频数据*/
    private PageParams curentPageParams;

    /**
     * The constructor sets 0 right after this initializer, so -1 only comes back through
     * setStatus. Handler steps are dropped in 0 or -1, and the single-read loop only goes on in 3.
     */
    private int status = -1;//0为初始状态、3为单个播放状态
    /**
     * Items of curentPageParams in playing order. The indices carried in continue-read messages
     * point into this list, so replacing it while a step is queued changes which item that index
     * names.
     */
    private List<RespBookPageConfig.SrcClickReadBean> mSrcClicklist;
    private List<RespBookPageConfig.SrcClickReadBean> mReReadCurrentSrcClicklist;//某一页的重读按顺序排列的音频
    /**
     * Written by checkStartPosForCointuneRead and playCointuneRead and read when the next item's
     * path is resolved, so it must belong to the same page as mSrcClicklist.
     */
    private String localResPath;//某一页zip资源解压路径
    /**
     * Same role for the page being re-read; set by startReRead and continueReRead before they
     * play.
     */
    private String reReadLocalResPath;
    private boolean isTranslate;
    /**
     * Keys are page numbers; every lookup passes getPageNo() of the current, re-read or start
     * page.
     */
    private HashMap<String, PointAudioParams> pointAudioParamsMap;
    private Context mcontext;
    /**
     * Only compared in sortReReadData, as a tie-breaker when start and end share the same
     * position.
     */
    private int startReReadSequence;
    private int endReReadSequence;
    public boolean isInsert = false;// 是否插入音频
    /**
     * While true, completion callbacks queue nothing and the handler drops what is already queued.
     * setPause only stores the flag, so nothing in this class restarts a chain that stopped during
     * a pause.
     */
    private boolean isPause = false; //app是否为onpause状态
    /**
     * The file repeated in single-read mode; each completion re-queues this same path.
     */
    private String mSingleReadVoicePath;
    private boolean isShowTranslate = false; // 是否显示翻译查看窗口
    private String startReReadVoicePath;
    private String endReReadVoicePath;
    private PageParams currentReReadParams;
    private PageParams startParams;
    private PageParams endParams;
    /**
     * startReReadPos and endReReadPos are the first ordering key compared by sortReReadData and
     * are swapped by changeReReadData.
     */
    private int startReReadPos = 0;
    private int endReReadPos = 0;
    /**
     * Set back to true by stopAllStatus; this class only stores it for callers.
     */
    private boolean isNeedClearStartAndEndPoint = true;

    /**
     * Each `what` code below names one kind of queued step; removeMessage cancels all six at once.
     */
    public final int MODULE_CONTINUE_READ_ITEM_CHANGE = 1;

    public final int MODULE_READ_ITEM_PAUSE = 2;

    public final int MODULE_SINGLE_READ_ITEM_CHANGE = 3;

    public final int MODULE_REREAD_ITEM_CHANGE = 4;

    public final int MODULE_READ_NEXTPAGE_CHANGE = 5;

    public final int MODULE_REREAD_START_CHANGE = 6;

    /**
     * Ends every mode. It stops the player, clears the re-read range and the continue-read page
     * and list, and asks the UI to hide the translate view. The page map, localResPath, isPause
     * and isShowTranslate are left as they are.
     */
    public void stopAllStatus() {
        isNeedClearStartAndEndPoint = true;
        stopPlay();
        // Queued messages are not removed here. Status 0 makes the handler ignore any step still
        // waiting to be delivered.
        status = 0;
        startParams = null;
        currentReReadParams = null;
        endParams = null;
        startReReadVoicePath = null;
        endReReadVoicePath = null;
        reReadLocalResPath = null;
        curentPageParams = null;
        mSrcClicklist = null;
        isInsert = false;
        startReReadPos = 0;
        endReReadPos = 0;
        mReReadCurrentSrcClicklist = null;
        endReReadSequence = 0;
        startReReadSequence = 0;
        mSingleReadVoicePath = null;
        // Without a context the broadcast is skipped, but the state above is still reset.
        if (mcontext != null) {
            Intent intent2 = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_HIDE_TRANSLATE_SOUND);
            UIHelper.sendBroadcast(mcontext, intent2);
        }

    }

    /**
     * Only broadcasts. The handler calls this when a re-read range ends, just before it restarts
     * from the start item.
     */
    public void jumpToStartReReadPage() {
        if (mcontext != null) {
            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_START_REREAD_CHANGE_SOUND);
            UIHelper.sendBroadcast(mcontext, intent);
        }

    }

    /**
     * Puts start before end so that re-reading runs forward: position decides first, and sequence
     * only when positions are equal. For example, start position 3 and end position 1 are swapped.
     * Start and end both at position 2 with sequences 5 and 2 are swapped too, while sequences 2
     * and 5 stay.
     */
    public void sortReReadData() {
        if (startReReadPos < endReReadPos) {
            return;
        } else if (startReReadPos == endReReadPos) {
            if (startReReadSequence <= endReReadSequence) {
                return;
            } else {
                changeReReadData();
            }
        } else if (startReReadPos > endReReadPos) {
            changeReReadData();
        }
    }

    /**
     * Swaps the page params, voice paths and positions of the two ends. It also points
     * currentReReadParams at the new start so that startReRead begins on the right page.
     */
    public void changeReReadData() {
        PageParams params = startParams;
        startParams = endParams;
        currentReReadParams = startParams;
        endParams = params;

        String startReReadPath = startReReadVoicePath;
        startReReadVoicePath = endReReadVoicePath;
        endReReadVoicePath = startReReadPath;

        int startpostion = startReReadPos;
        startReReadPos = endReReadPos;
        endReReadPos = startpostion;
    }


    /**
     * Cancels queued steps of every mode but does not stop the sound that is playing; stopPlay
     * does that.
     */
    public synchronized void removeMessage() {
        handler.removeMessages(MODULE_CONTINUE_READ_ITEM_CHANGE);
        handler.removeMessages(MODULE_READ_ITEM_PAUSE);
        handler.removeMessages(MODULE_SINGLE_READ_ITEM_CHANGE);
        handler.removeMessages(MODULE_REREAD_ITEM_CHANGE);
        handler.removeMessages(MODULE_READ_NEXTPAGE_CHANGE);
        handler.removeMessages(MODULE_REREAD_START_CHANGE);
    }
    /**
     * Starts a re-read range on currentReReadParams at the item whose resolved audio path equals
     * startReReadVoicePath. It broadcasts that item's highlight and plays it, and the chain then
     * goes on through playReReadAudio. A mark of 1 adds the "rereadfirst" extra; the handler's
     * loop-back passes 0.
     */
    public void startReRead(int mark) {
        if (pointAudioParamsMap == null) {
            return;
        }
        if (currentReReadParams == null) {
            return;
        }

        if (currentReReadParams.getPageNo() != null) {
            PointAudioParams pointAudioParams = pointAudioParamsMap.get(currentReReadParams.getPageNo());
            //当前页面的点读配置参数
            if (pointAudioParams == null) {
                return;
            }
            if (pointAudioParams.getBookInfo() == null) {
                return;
            }
            if (mcontext == null) {
                return;
            }
            // The book's download folder plus "/" plus the page's zip tag. It is kept in the field
            // because the completion callback resolves the following items from it.
            reReadLocalResPath = DlManager.getInstance(mcontext).getDownLoadLocPath(pointAudioParams.getBookInfo().getUrl()) + "/" + pointAudioParams.getPageParams().getZipTag();
            if (pointAudioParams != null) {
                if (pointAudioParams.getRespBookPageConfig() != null) {
                    mReReadCurrentSrcClicklist = pointAudioParams.getRespBookPageConfig().getSrClickRead();
                    if (mReReadCurrentSrcClicklist != null && mReReadCurrentSrcClicklist.size() > 0) {
                        int postion = -1;
                        // The loop has no break, so when several items resolve to the start path
                        // the last one wins. An item whose lookup throws is skipped.
                        for (int i = 0; i < mReReadCurrentSrcClicklist.size(); i++) {
                            try {
                                String path = (String) ResUNZip.getRes(reReadLocalResPath, AppContext.getAppResID(), AppContext.getAppResKey(), pointAudioParams.getPageParams().getBookId(), pointAudioParams.getPageParams().getPageNo(), "audio", mReReadCurrentSrcClicklist.get(i).getAudio());
                                if (path.equals(startReReadVoicePath)) {
                                    postion = i;
                                }
                            } catch (Exception e) {

                            }
                        }

                        // If the start path is not among this page's items, nothing plays and
                        // nothing is queued, so the re-read stops here.
                        if (postion != -1) {
                            RespBookPageConfig.TextBean textBean = new RespBookPageConfig.TextBean();
                            textBean.setX(mReReadCurrentSrcClicklist.get(postion).getX());
                            textBean.setY(mReReadCurrentSrcClicklist.get(postion).getY());
                            textBean.setTranslate(mReReadCurrentSrcClicklist.get(postion).getTranslate());
                            textBean.setCid(mReReadCurrentSrcClicklist.get(postion).getAudio());
                            Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND);
                            intent.putExtra("textbean", textBean);//本条数据识别
                            intent.putExtra("pageNo", currentReReadParams.getPageNo());
                            if (mark == 1) {
                                intent.putExtra("rereadfirst", true);
                            }
                            UIHelper.sendBroadcast(mcontext, intent);
                            playReReadAudio(postion, startReReadVoicePath);
                        }
                    }

                }

            }
        }
    }

    /**
     * Re-reads the page in currentReReadParams from its first item instead of looking up the start
     * path. A page with no items is passed over by requesting the next page.
     */
    public void continueReRead() {
        if (pointAudioParamsMap == null) {
            return;
        }
        if (currentReReadParams == null) {
            return;
        }

        if (currentReReadParams.getPageNo() != null) {
            PointAudioParams pointAudioParams = pointAudioParamsMap.get(currentReReadParams.getPageNo());
            //当前页面的点读配置参数
            if (pointAudioParams == null) {
                return;
            }
            if (pointAudioParams.getBookInfo() == null) {
                return;
            }
            if (mcontext == null) {
                return;
            }
            reReadLocalResPath = DlManager.getInstance(mcontext).getDownLoadLocPath(pointAudioParams.getBookInfo().getUrl()) + "/" + pointAudioParams.getPageParams().getZipTag();
            if (pointAudioParams != null) {
                if (pointAudioParams.getRespBookPageConfig() != null) {
                    mReReadCurrentSrcClicklist = pointAudioParams.getRespBookPageConfig().getSrClickRead();
                    if (mReReadCurrentSrcClicklist != null && mReReadCurrentSrcClicklist.size() > 0) {
                        try {
                            String path = (String) ResUNZip.getRes(reReadLocalResPath, AppContext.getAppResID(), AppContext.getAppResKey(), pointAudioParams.getPageParams().getBookId(), pointAudioParams.getPageParams().getPageNo(), "audio", mReReadCurrentSrcClicklist.get(0).getAudio());
                            RespBookPageConfig.TextBean textBean = new RespBookPageConfig.TextBean();
                            textBean.setX(mReReadCurrentSrcClicklist.get(0).getX());
                            textBean.setY(mReReadCurrentSrcClicklist.get(0).getY());
                            textBean.setTranslate(mReReadCurrentSrcClicklist.get(0).getTranslate());
                            textBean.setCid(mReReadCurrentSrcClicklist.get(0).getAudio());
                            final Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND);
                            intent.putExtra("textbean", textBean);//本条数据标识
                            intent.putExtra("pageNo", currentReReadParams.getPageNo());//本页标识
                            // A new Handler on the calling thread posts the highlight 500 ms
                            // later, while the audio below starts at once.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UIHelper.sendBroadcast(mcontext, intent);
                                }
                            }, 500);
                            playReReadAudio(0, path);
                        } catch (Exception e) {

                        }
                    } else {
                        Log.e("12ab","xiayiye");
                        // A page without items is skipped: after the usual interval the handler
                        // broadcasts a next-page request.
                        Message message = new Message();
                        message.what = MODULE_READ_NEXTPAGE_CHANGE;
                        if (!isPause) {
                            // A stored 0 gives 300 ms, and any other n gives n * 1000 ms. The same
                            // rule decides every delay in this class.
                            int time = SharedPreferencesUtils.getInt(mcontext, "intervalmoduletime", 0);
                            if (time == 0)
                                handler.sendMessageDelayed(message, mFirstInterTime);
                            else
                                handler.sendMessageDelayed(message, time * mInterTime);
                        }
                    }

                }

            }
        }

    }

    /**
     * Plays one item of a re-read range and decides what follows it. If this is the end item,
     * completion queues a jump back to the start. Otherwise completion queues the page's next
     * item, or, after the last item, a next-page request. Every exception is swallowed, so a
     * failure simply ends the chain.
     */
    public void playReReadAudio(final int sortId, String voicePath) {
        try {
            if (mcontext == null) {
                return;
            }
            AudioManager mAudioManager = (AudioManager)
                    mcontext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Asks for transient focus on the music stream with no listener, so later focus
            // changes are not observed here.
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (audioLoader == null) {
                audioLoader = new AudioLoader();
            } else {
                audioLoader.stop();
            }
            // The previous sound has already been stopped. With no file there is no completion
            // callback and nothing further is queued.
            File voicefile = new File(voicePath);
            if (!voicefile.exists()) {
                return;
            }
            // The end item is reached when the current page number equals endParams' and this path
            // equals endReReadVoicePath. If endParams is null this throws, the outer catch
            // swallows it and nothing plays.
            if (currentReReadParams.getPageNo() != null && currentReReadParams.getPageNo() != null && currentReReadParams.getPageNo().equals(endParams.getPageNo()) && voicePath.equals(endReReadVoicePath)) {
                audioLoader.play(voicePath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Message message = new Message();
                        message.what = MODULE_REREAD_START_CHANGE;
                        if (!isPause) {
                            int time = SharedPreferencesUtils.getInt(mcontext, "intervalmoduletime", 0);
                            if (time == 0)
                                handler.sendMessageDelayed(message, mFirstInterTime);
                            else
                                handler.sendMessageDelayed(message, time * mInterTime);
                        }
                    }
                });
            } else {
                audioLoader.play(voicePath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            if (mReReadCurrentSrcClicklist != null && mReReadCurrentSrcClicklist.size() > 0) {
                                // With 4 items, a finished index 2 queues index 3. A finished
                                // index 3 is the last item, so the page-end branch below runs.
                                if (sortId < (mReReadCurrentSrcClicklist.size() - 1)) {
                                    int tempSortId = sortId + 1;

                                    // Resolved when the callback runs, from whatever
                                    // currentReReadParams and reReadLocalResPath hold at that
                                    // moment.
                                    String tempvoicePath = (String) ResUNZip.getRes(reReadLocalResPath, AppContext.getAppResID(), AppContext.getAppResKey(), currentReReadParams.getBookId(), currentReReadParams.getPageNo(), "audio", mReReadCurrentSrcClicklist.get(tempSortId).getAudio());

                                    RespBookPageConfig.TextBean bean = new RespBookPageConfig.TextBean();
                                    bean.setX(mReReadCurrentSrcClicklist.get(tempSortId).getX());
                                    bean.setY(mReReadCurrentSrcClicklist.get(tempSortId).getY());
                                    bean.setTranslate(mReReadCurrentSrcClicklist.get(tempSortId).getTranslate());
                                    bean.setCid(mReReadCurrentSrcClicklist.get(tempSortId).getAudio());
                                    //刷新视图
                                    Message message = new Message();
                                    message.what = MODULE_REREAD_ITEM_CHANGE;
                                    // The handler reads these three keys back: the path to play,
                                    // the index to pass on, and the bean for the highlight.
                                    Bundle bundleNew = new Bundle();
                                    bundleNew.putString("respath", tempvoicePath);
                                    bundleNew.putInt("id", tempSortId);
                                    bundleNew.putSerializable("textbean", bean);
                                    message.setData(bundleNew);
                                    if (!isPause) {
                                        int time = SharedPreferencesUtils.getInt(mcontext, "intervalmoduletime", 0);
                                        if (time == 0)
                                            handler.sendMessageDelayed(message, mFirstInterTime);
                                        else
                                            handler.sendMessageDelayed(message, time * mInterTime);
                                    }
                                } else {//此页数据前台遍历完毕,刷新一页
                                    // The refresh broadcast goes out at once, while the next-page
                                    // request waits for the interval and is dropped if the player
                                    // is paused by then.
                                    Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
                                    UIHelper.sendBroadcast(mcontext, intent);
                                    //通过handler交给下一页处理
                                    Message message = new Message();
                                    message.what = MODULE_READ_NEXTPAGE_CHANGE;
                                    if (!isPause) {
                                        int time = SharedPreferencesUtils.getInt(mcontext, "intervalmoduletime", 0);
                                        if (time == 0)
                                            handler.sendMessageDelayed(message, mFirstInterTime);
                                        else
                                            handler.sendMessageDelayed(message, time * mInterTime);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates the map on first use; a second call with the same key replaces that page's entry.
     */
    public void setPointAudioParams(String targetkey, PointAudioParams pointAudioParams) {
        if (pointAudioParamsMap == null) {
            pointAudioParamsMap = new HashMap<String, PointAudioParams>();
        }
        pointAudioParamsMap.put(targetkey, pointAudioParams);
    }


    /**
     * Jumps continuous reading to the current page's item whose resolved path equals voicePath. It
     * relies on mSrcClicklist, localResPath, curentPageParams and the page map already being set,
     * as checkStartPosForCointuneRead or playCointuneRead leave them.
     */
    public void insertAndPlayCotinueRead(String voicePath) {
        if (mcontext == null) {
            return;
        }
        // While this flag is set, the handler drops queued continue-read steps, so an advance
        // already scheduled from the old item cannot overtake the jump. It is cleared at the end,
        // also when no item of the page matches.
        isInsert = true;
        //查找单个语音
        if (mSrcClicklist != null && mSrcClicklist.size() > 0) {
            // Used only for its book id and page number when the item paths are resolved.
            PointAudioParams pointAudioParams = pointAudioParamsMap.get(curentPageParams.getPageNo());
            int postion = -1;
            // Stops at the first match, unlike the search in startReRead.
            for (int i = 0; i < mSrcClicklist.size(); i++) {
                try {
                    String path = (String) ResUNZip.getRes(localResPath, AppContext.getAppResID(), AppContext.getAppResKey(), pointAudioParams.getPageParams().getBookId(), pointAudioParams.getPageParams().getPageNo(), "audio", mSrcClicklist.get(i).getAudio());
                    if (path.equals(voicePath)) {
                        postion = i;
                        break;
                    }
                } catch (Exception e) {

                }
            }
            if (postion != -1) {
                RespBookPageConfig.TextBean textBean = new RespBookPageConfig.TextBean();
                textBean.setX(mSrcClicklist.get(postion).getX());
                textBean.setY(mSrcClicklist.get(postion).getY());
                textBean.setTranslate(mSrcClicklist.get(postion).getTranslate());
                textBean.setCid(mSrcClicklist.get(postion).getAudio());
                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND);
                intent.putExtra("textbean", textBean);//本条数据识别
                intent.putExtra("pageNo", curentPageParams.getPageNo());
                UIHelper.sendBroadcast(mcontext, intent);
                // Tells the UI that the module is not paused.
                Intent intent1 = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_REFRESH_CURRENT_CHANGE_SOUND);
                intent1.putExtra("ispausemodulestate", false);
                UIHelper.sendBroadcast(mcontext, intent1);
                // Cancels queued steps of every mode, not only continue read, before the chosen
                // item starts its own chain.
                removeMessage();
                playContinueItem(postion, voicePath);
            }


        }
        // Reached whether or not an item matched, and also when the list is empty.
        isInsert = false;

    }

    /**
     * Plays one file and, while status is 3 and not paused, queues the same file again after the
     * interval, so it repeats until the status changes. The trans text goes with each repeat so
     * the handler can show the translate view again.
     */
    public void playSingleRead(String voicePath, final String trans) {
        if (mcontext == null) {
            return;
        }
        mSingleReadVoicePath = voicePath;
        if (audioLoader == null) {
            audioLoader = new AudioLoader();
        } else {
            audioLoader.stop();
        }

        // The old sound was stopped above, so a missing file leaves the player silent with nothing
        // queued.
        File voicefile = new File(mSingleReadVoicePath);
        if (!voicefile.exists()) {
            return;
        }

        try {
            AudioManager mAudioManager = (AudioManager)
                    mcontext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioLoader.play(mSingleReadVoicePath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        // Read when the sound ends, so a status change during playback ends the
                        // loop.
                        if (status != 3) {
                            //非单独播放音频状态下.
                            return;
                        }
                        if (!isPause) {
                            Message message = new Message();
                            message.what = MODULE_SINGLE_READ_ITEM_CHANGE;
                            Bundle bundleNew = new Bundle();
                            bundleNew.putString("respath", mSingleReadVoicePath);
                            bundleNew.putString("trans", trans);
                            message.setData(bundleNew);
                            int time = SharedPreferencesUtils.getInt(mcontext, "intervalmoduletime", 0);
                            // The path is read again here because setting it to null elsewhere
                            // before completion stops the repeat.
                            if (mSingleReadVoicePath != null) {
                                if (time == 0)
                                    handler.sendMessageDelayed(message, mFirstInterTime);
                                else
                                    handler.sendMessageDelayed(message, time * mInterTime);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Resumes continuous reading from the item saved in the "continuereadmoduleanchorpath"
     * preference. An empty anchor, or one not found on the current page, starts from the first
     * item instead. If the page has no RespBookPageConfig, nothing plays.
     */
    public void checkStartPosForCointuneRead() {
        if (mcontext == null) {
            return;
        }
        // playContinueItem writes this for each item it plays, and onDestroy resets it to "".
        String filePath = SharedPreferencesUtils.getString(mcontext, "continuereadmoduleanchorpath", "");
        if (filePath.equals("")) {
            playCointuneRead();
            return;
        }
        if (pointAudioParamsMap == null) {
            return;
        }

        if (curentPageParams == null) {
            return;
        }

        if (curentPageParams.getPageNo() != null) {
            PointAudioParams pointAudioParams = pointAudioParamsMap.get(curentPageParams.getPageNo());
            if (pointAudioParams == null) {
                return;
            }
            if (pointAudioParams.getRespBookPageConfig() != null) {
                mSrcClicklist = pointAudioParams.getRespBookPageConfig().getSrClickRead();
                // Must be set before insertAndPlayCotinueRead, which resolves paths from this
                // field and from mSrcClicklist.
                localResPath = DlManager.getInstance(mcontext).getDownLoadLocPath(pointAudioParams.getBookInfo().getUrl()) + "/" + pointAudioParams.getPageParams().getZipTag();
                if (mSrcClicklist != null && mSrcClicklist.size() > 0) {
                    //查找单个语音
                    int postion = -1;
                    for (int i = 0; i < mSrcClicklist.size(); i++) {
                        try {
                            String path = (String) ResUNZip.getRes(localResPath, AppContext.getAppResID(), AppContext.getAppResKey(), pointAudioParams.getPageParams().getBookId(), pointAudioParams.getPageParams().getPageNo(), "audio", mSrcClicklist.get(i).getAudio());
                            if (path.equals(filePath)) {
                                postion = i;
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                    if (postion != -1) {
                        // insertAndPlayCotinueRead repeats the same search to find the index
                        // again.
                        insertAndPlayCotinueRead(filePath);
                    } else {
                        playCointuneRead();
                    }
                } else {
                    playCointuneRead();
                }
            }

        }
    }

    /**
     * Starts continuous reading of curentPageParams from its first item. An empty page is skipped
     * by a refresh broadcast and a delayed next-page request. Any exception while resolving or
     * playing is swallowed and nothing plays.
     */
    public void playCointuneRead() {
        if (mcontext == null) {
            return;
        }
        if (pointAudioParamsMap == null) {
            return;
        }
        if (curentPageParams == null) {
            return;
        }

        if (curentPageParams.getPageNo() != null) {
            final PointAudioParams pointAudioParams = pointAudioParamsMap.get(curentPageParams.getPageNo());
            //当前页面的点读配置参数
            if (pointAudioParams == null) {
                return;
            }
            if (pointAudioParams.getRespBookPageConfig() != null) {
                mSrcClicklist = pointAudioParams.getRespBookPageConfig().getSrClickRead();
                if (mSrcClicklist != null && mSrcClicklist.size() > 0) {
                    try {
                        // Computed before the first item, because the completion callback resolves
                        // every following item from this path.
                        localResPath = DlManager.getInstance(mcontext).getDownLoadLocPath(pointAudioParams.getBookInfo().getUrl()) + "/" + pointAudioParams.getPageParams().getZipTag();
                        // Created if missing. Stopping the previous sound happens in
                        // playContinueItem.
                        if (audioLoader == null) {
                            audioLoader = new AudioLoader();
                        }
                        final Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND);
                        RespBookPageConfig.TextBean bean = new RespBookPageConfig.TextBean();
                        bean.setX(mSrcClicklist.get(0).getX());
                        bean.setY(mSrcClicklist.get(0).getY());
                        bean.setTranslate(mSrcClicklist.get(0).getTranslate());
                        bean.setCid(mSrcClicklist.get(0).getAudio());
                        intent.putExtra("textbean", bean);//本条数据识别
                        intent.putExtra("pageNo", curentPageParams.getPageNo());
                        // Inside this block the local Handler shadows the field; the else branch
                        // below queues on the field handler.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.sendBroadcast(mcontext, intent);
                            }
                        }, 500);
                        // The same path rule as in the completion callback, here applied to index
                        // 0.
                        String voicePath = (String) ResUNZip.getRes(localResPath, AppContext.getAppResID(), AppContext.getAppResKey(), pointAudioParams.getPageParams().getBookId(), pointAudioParams.getPageParams().getPageNo(), "audio", mSrcClicklist.get(0).getAudio());
                        playContinueItem(0, voicePath);
                    } catch (Exception e) {

                    }
                } else {
                    // Refresh at once, next page after the interval.
                    Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
                    UIHelper.sendBroadcast(mcontext, intent);
                    //通过handler交给下一页处理
                    Message message = new Message();
                    message.what = MODULE_READ_NEXTPAGE_CHANGE;
                    if (!isPause) {
                        int time = SharedPreferencesUtils.getInt(mcontext, "intervalmoduletime", 0);
                        if (time == 0)
                            handler.sendMessageDelayed(message, mFirstInterTime);
                        else
                            handler.sendMessageDelayed(message, time * mInterTime);
                    }
                }

            }
        }
    }

    /**
     * Plays item postion of mSrcClicklist and, on completion, queues the next index or a next-page
     * request. Both are built from the fields as they are when the sound ends.
     */
    public void playContinueItem(final int postion, String voicePath) {
        if (mcontext == null) {
            return;
        }
        // Saved before the file check, so a missing file still becomes the resume point.
        SharedPreferencesUtils.setString(mcontext, "continuereadmoduleanchorpath", voicePath);
        //播放音频
        try {
            AudioManager mAudioManager = (AudioManager)
                    mcontext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (audioLoader == null) {
                audioLoader = new AudioLoader();
            } else {
                audioLoader.stop();
            }


            // No file means no completion callback, so continuous reading stops here.
            File voicefile = new File(voicePath);
            if (!voicefile.exists()) {
                return;
            }


            audioLoader.play(voicePath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (mSrcClicklist != null && mSrcClicklist.size() > 0) {
                            // With 5 items, index 3 queues index 4, and index 4 ends the page.
                            if (postion < (mSrcClicklist.size() - 1)) {
                                int tempSortId = postion + 1;

                                // Reads curentPageParams and localResPath at completion time, so
                                // changing the current page during playback changes which file is
                                // resolved.
                                String tempvoicePath = (String) ResUNZip.getRes(localResPath, AppContext.getAppResID(), AppContext.getAppResKey(), curentPageParams.getBookId(), curentPageParams.getPageNo(), "audio", mSrcClicklist.get(tempSortId).getAudio());

                                RespBookPageConfig.TextBean bean = new RespBookPageConfig.TextBean();
                                bean.setX(mSrcClicklist.get(tempSortId).getX());
                                bean.setY(mSrcClicklist.get(tempSortId).getY());
                                bean.setTranslate(mSrcClicklist.get(tempSortId).getTranslate());
                                bean.setCid(mSrcClicklist.get(tempSortId).getAudio());
                                //刷新视图
                                Message message = new Message();
                                message.what = MODULE_CONTINUE_READ_ITEM_CHANGE;
                                Bundle bundleNew = new Bundle();
                                bundleNew.putString("respath", tempvoicePath);
                                bundleNew.putInt("id", tempSortId);
                                bundleNew.putSerializable("textbean", bean);
                                message.setData(bundleNew);
                                if (!isPause) {
                                    int time = SharedPreferencesUtils.getInt(mcontext, "intervalmoduletime", 0);
                                    if (time == 0)
                                        handler.sendMessageDelayed(message, mFirstInterTime);
                                    else
                                        handler.sendMessageDelayed(message, time * mInterTime);
                                }
                            } else {//此页数据前台遍历完毕,刷新一页
                                // The refresh goes out at once; the next-page step is queued only
                                // when not paused.
                                Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH_VIEW);
                                UIHelper.sendBroadcast(mcontext, intent);
                                //通过handler交给下一页处理
                                Message message = new Message();
                                message.what = MODULE_READ_NEXTPAGE_CHANGE;
                                if (!isPause) {
                                    int time = SharedPreferencesUtils.getInt(mcontext, "intervalmoduletime", 0);
                                    if (time == 0)
                                        handler.sendMessageDelayed(message, mFirstInterTime);
                                    else
                                        handler.sendMessageDelayed(message, time * mInterTime);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Returns the one shared instance, creating it on the first call; the method lock makes the
     * inner check redundant but harmless.
     */
    public static synchronized NewStandantPointAudioManager getInstance() {
        if (mNewStandantPointAudioManager == null) {
            synchronized (NewStandantPointAudioManager.class) {
                if (mNewStandantPointAudioManager == null) {
                    mNewStandantPointAudioManager = new NewStandantPointAudioManager();
                }
            }
        }

        return mNewStandantPointAudioManager;
    }

    /**
     * Public, so separate instances can also be made. audioLoader stays null here, and the play
     * methods create it on first use.
     */
    public NewStandantPointAudioManager() {
        if (audioLoader != null) {
            audioLoader = new AudioLoader();
        }
        status = 0;
    }

    /**
     * One player for all modes. Starting any mode stops whatever it was playing.
     */
    private AudioLoader audioLoader;

    public PageParams getCurrentReReadParams() {
        return currentReReadParams;
    }

    public void setCurrentReReadParams(PageParams currentReReadParams) {
        this.currentReReadParams = currentReReadParams;
    }

    /**
     * Releases the player and cancels the queued steps that would use it. getAudioLoader and the
     * play methods create a new one on next use.
     */
    public void destroy() {
        removeMessage();
        if (audioLoader != null) {
            audioLoader.stopAndRelease();
            audioLoader = null;
        }
    }

    public boolean isShowTranslate() {
        return isShowTranslate;
    }

    public void setShowTranslate(boolean showTranslate) {
        isShowTranslate = showTranslate;
    }

    public HashMap<String, PointAudioParams> getPointAudioParamsMap() {
        return pointAudioParamsMap;
    }

    public void setPointAudioParamsMap(HashMap<String, PointAudioParams> pointAudioParamsMap) {
        this.pointAudioParamsMap = pointAudioParamsMap;
    }

    public List<RespBookPageConfig.SrcClickReadBean> getmSrcClicklist() {
        return mSrcClicklist;
    }

    public void setmSrcClicklist(List<RespBookPageConfig.SrcClickReadBean> mSrcClicklist) {
        this.mSrcClicklist = mSrcClicklist;
    }

    public String getLocalResPath() {
        return localResPath;
    }

    public int getStartReReadSequence() {
        return startReReadSequence;
    }

    public void setStartReReadSequence(int startReReadSequence) {
        this.startReReadSequence = startReReadSequence;
    }

    public int getEndReReadSequence() {
        return endReReadSequence;
    }

    public boolean isNeedClearStartAndEndPoint() {
        return isNeedClearStartAndEndPoint;
    }

    public void setNeedClearStartAndEndPoint(boolean needClearStartAndEndPoint) {
        isNeedClearStartAndEndPoint = needClearStartAndEndPoint;
    }

    public void setEndReReadSequence(int endReReadSequence) {
        this.endReReadSequence = endReReadSequence;
    }

    public void setLocalResPath(String localResPath) {
        this.localResPath = localResPath;
    }

    public String getStartReReadVoicePath() {
        return startReReadVoicePath;
    }

    /**
     * Tears down a reading session. It pauses and stops the player, resets every mode, cancels
     * queued steps and clears the resume anchor, so the next continue read starts at the first
     * item. The player is not released here; destroy does that.
     */
    public void onDestroy() {
        if (audioLoader != null) {
            audioLoader.getMediaPlayer().pause();
            audioLoader.stop();
        }
        stopAllStatus();
        isShowTranslate = false;
        // Cancels anything queued before the context goes away, so no step broadcasts afterwards.
        removeMessage();
        // Written while the context is still set, because the write needs it.
        SharedPreferencesUtils.setString(mcontext, "continuereadmoduleanchorpath", "");
        // From now on every playback entry returns at once until setMcontext supplies a context
        // again.
        mcontext = null;

    }

    public void setStartReReadVoicePath(String startReReadVoicePath) {
        this.startReReadVoicePath = startReReadVoicePath;
    }

    public String getEndReReadVoicePath() {
        return endReReadVoicePath;
    }

    public void setEndReReadVoicePath(String endReReadVoicePath) {
        this.endReReadVoicePath = endReReadVoicePath;
    }

    public String getReReadLocalResPath() {
        return reReadLocalResPath;
    }

    public void setReReadLocalResPath(String reReadLocalResPath) {
        this.reReadLocalResPath = reReadLocalResPath;
    }

    public PageParams getEndParams() {
        return endParams;
    }

    public void setEndParams(PageParams endParams) {
        this.endParams = endParams;
    }

    public PageParams getStartParams() {
        return startParams;
    }

    public void setStartParams(PageParams startParams) {
        this.startParams = startParams;
    }

    public List<RespBookPageConfig.SrcClickReadBean> getmReReadCurrentSrcClicklist() {
        return mReReadCurrentSrcClicklist;
    }

    public void setmReReadCurrentSrcClicklist(List<RespBookPageConfig.SrcClickReadBean> mReReadCurrentSrcClicklist) {
        this.mReReadCurrentSrcClicklist = mReReadCurrentSrcClicklist;
    }

    public PageParams getCurentPageParams() {
        return curentPageParams;
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * Only stores the flag; callbacks and handler cases read it when they run.
     */
    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void setCurentPageParams(PageParams curentPageParams) {
        this.curentPageParams = curentPageParams;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isTranslate() {
        return isTranslate;
    }

    public void setTranslate(boolean translate) {
        isTranslate = translate;
    }

    public int getEndReReadPos() {
        return endReReadPos;
    }

    public void setEndReReadPos(int endReReadPos) {
        this.endReReadPos = endReReadPos;
    }

    /**
     * Pauses without stopping and leaves queued steps in place, so a step due later still checks
     * isPause before it plays.
     */
    public void pauseAudioLoader() {
        if (audioLoader != null) {
            audioLoader.getMediaPlayer().pause();
        }
    }

    /**
     * Pauses and stops the sound but keeps queued steps; callers pair it with removeMessage when
     * those must go too.
     */
    public void stopPlay() {
        if (audioLoader != null) {
            audioLoader.getMediaPlayer().pause();
            audioLoader.stop();
        }
    }

    /**
     * Creates the shared player on demand, so callers always get a non-null loader.
     */
    public AudioLoader getAudioLoader() {
        if (audioLoader == null) {
            audioLoader = new AudioLoader();
        }
        return audioLoader;
    }

    public void setAudioLoader(AudioLoader audioLoader) {
        this.audioLoader = audioLoader;
    }

    public Context getMcontext() {
        return mcontext;
    }

    public int getStartReReadPos() {
        return startReReadPos;
    }

    public void setStartReReadPos(int startReReadPos) {
        this.startReReadPos = startReReadPos;
    }

    /**
     * Must be set before any playback, since every entry returns while this is null.
     */
    public void setMcontext(Context mcontext) {
        this.mcontext = mcontext;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the manager. Each case checks pause and status again, because they may change
     * between queuing and delivery.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MODULE_CONTINUE_READ_ITEM_CHANGE:
                    if (isInsert) {
                        return;
                    }
                    if (isPause) {
                        return;
                    }
                    // Status 0 is set by stopAllStatus, so steps queued before a stop are dropped
                    // here.
                    if (status == 0 || status == -1) {
                        return;
                    }
                    Bundle bundle = msg.getData();
                    String path = bundle.getString("respath");
                    int mPostion = bundle.getInt("id");
                    RespBookPageConfig.TextBean bean = (RespBookPageConfig.TextBean) bundle.getSerializable("textbean");

                    Intent intent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND);

                    // A step whose page was cleared is dropped, and the chain ends.
                    if (curentPageParams == null) {
                        return;
                    }
                    if (curentPageParams.getPageNo() == null) {
                        return;
                    }
                    intent.putExtra("textbean", bean);//本条数据识别
                    intent.putExtra("pageNo", curentPageParams.getPageNo());
                    UIHelper.sendBroadcast(mcontext, intent);
                    playContinueItem(mPostion, path);
                    break;
                case MODULE_READ_ITEM_PAUSE:
                    // Pauses directly, without looking at isPause or status.
                    audioLoader.getMediaPlayer().pause();
                    break;
                case MODULE_SINGLE_READ_ITEM_CHANGE:
                    if (isPause) {
                        return;
                    }
                    if (status == 0 || status == -1) {
                        return;
                    }
                    if (status != 3) {
                        return;
                    } else {
                        // Repeats only when nothing is playing, so a sound started meanwhile by
                        // another call is not cut off. The translate view is shown again on every
                        // repeat.
                        if (!audioLoader.getMediaPlayer().isPlaying()) {
                            Bundle bundle1 = msg.getData();
                            String newPath = bundle1.getString("respath");
                            String text = bundle1.getString("trans");
                            playSingleRead(newPath, text);
                            Intent intent1 = new Intent(UIHelper.INTENT_ACTION_TOUCH_MODULE_SHOW_TRANSLATE_VIEW);
                            intent1.putExtra("trans", text);
                            UIHelper.sendBroadcast(mcontext, intent1);
                        }
                    }

                    break;
                case MODULE_REREAD_ITEM_CHANGE:

                    if (isPause) {
                        return;
                    }
                    if (status == 0 || status == -1) {
                        return;
                    }
                    Bundle bundlenew = msg.getData();
                    String newPath = bundlenew.getString("respath");
                    int newPostion = bundlenew.getInt("id");
                    // endParams is checked too, because playReReadAudio compares the current page
                    // with it to find the end item.
                    if (currentReReadParams == null) {
                        return;
                    }
                    if (currentReReadParams.getPageNo() == null) {
                        return;
                    }
                    if (endParams == null) {
                        return;
                    }
                    RespBookPageConfig.TextBean mbean = (RespBookPageConfig.TextBean) bundlenew.getSerializable("textbean");
                    Intent mintent = new Intent(UIHelper.INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND);

                    mintent.putExtra("textbean", mbean);//本条数据识别
                    mintent.putExtra("pageNo", currentReReadParams.getPageNo());
                    UIHelper.sendBroadcast(mcontext, mintent);
                    // Plays the next item and passes its index on, so the following completion
                    // continues from there.
                    playReReadAudio(newPostion, newPath);
                    break;
                case MODULE_READ_NEXTPAGE_CHANGE:
                    if (isPause) {
                        return;
                    }
                    if (status == 0 || status == -1) {
                        return;
                    }
                    // Only asks the UI to turn the page; this class does not change
                    // curentPageParams or currentReReadParams itself.
                    Intent intent2 = new Intent(UIHelper.INTENT_ACTION_POINT_NEXTPAGE);
                    UIHelper.sendBroadcast(mcontext, intent2);
                    break;
                case MODULE_REREAD_START_CHANGE:
                    if (isPause) {
                        return;
                    }
                    if (status == 0 || status == -1) {
                        return;
                    }
                    // Loops the range: the UI jumps to the start page, the current page is reset
                    // to the start, and startReRead(0) looks up the start item without the
                    // "rereadfirst" extra.
                    jumpToStartReReadPage();
                    currentReReadParams = startParams;
                    startReRead(0);
                    break;
            }
        }
    };

}
