/*
 * A floating audio player with a play/pause button, a seek bar, "current/total" time text, a title
 * and a close button, which drives a PEPAudioManager held through a SoftReference. The host pushes
 * playback state in through setPlayState, setProgress and setDuration. User actions go out to the
 * manager (play, pause, seekTo) and to the close and seek-to listeners. While the user drags,
 * progressChangedByUser makes setProgress ignore host updates; onStopTrackingTouch turns the thumb
 * position into milliseconds, seeks, resumes playback and clears that flag. Playback controls do
 * nothing until setAudioManager is called, and stopAudio resets the UI, releases the manager and
 * drops the reference.
 */
package com.dorlavio.core.foxitpep.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.util.DateUtils;
import com.dorlavio.core.foxitpep.util.Helper;
import com.dorlavio.core.libav.PEPAudioManager;
import com.dorlavio.core.libcommon.PEPLog;

import java.lang.ref.SoftReference;

/**
 * @desc view_audio_pep.xml
 */
public class AudioPlayerView extends LinearLayout implements View.OnClickListener {

    public RelativeLayout relativeLayout;

    public CustomDragView customDragView;

    /**
     * Outer container whose visibility show, dismiss, setTitle, setShowPostion and stopAudio
     * toggle.
     */
    public RelativeLayout rootAudio;

    /**
     * Changed only by setPlayState and by setProgress reaching the end; playOrPause reads it but
     * never flips it, so the host must call setPlayState after play or pause takes effect.
     */
    public boolean playState = false;

    public boolean isSeekBarChanging;

    public ImageButton playIb;

    public SeekBar playerSb;

    public TextView durationTv;

    public TextView titleView;

    public OnClickCloseListener mCloseListener;

    public OnSeekToListener mSeekToListener;

    /**
     * Held through a SoftReference, so get() can return null after release() clears it or after
     * the collector reclaims it. playOrPause, stopAudio, a drag (onProgressChanged) and
     * onStopTrackingTouch return or skip when that happens.
     */
    public SoftReference<PEPAudioManager> pepAudioManagerSoftReference;

    /**
     * Last max passed to setProgress; used to scale a dragged thumb position into playback time,
     * and stays 0 until the first setProgress call.
     */
    public int maxProgress = 0;

    /**
     * True from the first user-driven progress change until onStopTrackingTouch or a code-driven
     * progress change; while true, setProgress returns without touching the bar.
     */
    public boolean progressChangedByUser;

    /**
     * Thumb position of the pending drag, or -1 when no seek is pending.
     */
    public int changedProgress;

    /**
     * Set once progress reaches the max. The next play seeks to 0 first, so playback restarts from
     * the beginning, and clears it.
     */
    public boolean isDone;

    public interface OnClickCloseListener {
        void close();
    }

    public interface OnSeekToListener {
        void seekTo(int sec);
    }

    public AudioPlayerView(Context context) {
        // Both the view and its inflated layout use the application context; the constructor
        // stores no reference to the context it was given.
        super(context.getApplicationContext());

        isDone = false;
        pepAudioManagerSoftReference = null;
        progressChangedByUser = false;
        // -1 is the "no pending seek" sentinel checked in onStopTrackingTouch.
        changedProgress = -1;

        initAudioView(context.getApplicationContext());
    }

    private void initAudioView(Context context) {

        // Inflated without a parent, so it is attached only by the addView call at the end of this
        // method.
        View view = LayoutInflater.from(context).inflate(R.layout.view_audio_pep, null);
        relativeLayout = Helper.$(view, R.id.activity_audio_rl);

        customDragView = Helper.$(view, R.id.custom_drag_view);

        playIb = Helper.$(view, R.id.play_ib);
        playerSb = Helper.$(view, R.id.player_sb);
        durationTv = Helper.$(view, R.id.duration_tv);
        titleView = Helper.$(view, R.id.title_tv);
        ImageButton cancel = Helper.$(view, R.id.cancel_ib);
        cancel.setOnClickListener(this);

        rootAudio = Helper.$(view, R.id.rl_root_audio);

        playerSb.setOnSeekBarChangeListener(new MySeekBarChangeListener());

        playIb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playOrPause();
            }
        });

        AudioPlayerView.this.addView(view);
    }

    public void dismiss() {
        rootAudio.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button is registered with this listener; the audio is stopped and
        // released before close() runs.
        if (id == R.id.cancel_ib) {
            stopAudio();
            if (mCloseListener != null) {
                mCloseListener.close();
            }
        }

    }

    /**
     * 播放暂停
     */
    public void playOrPause() {
        PEPLog.d(AudioPlayerView.class, "PlayOrPause()");
        // No manager was set, release() cleared it, or it was reclaimed: the tap is ignored.
        if (pepAudioManagerSoftReference == null || pepAudioManagerSoftReference.get() == null) {
            return;
        }
        if (playState) {
            pepAudioManagerSoftReference.get().pause();
            PEPLog.d(AudioPlayerView.class, "try pause()");
        } else {
            // Playback had reached the end, so rewind before playing; otherwise play() would
            // resume at the end.
            if (isDone) {
                pepAudioManagerSoftReference.get().seekTo(0);
                isDone = false;
            }
            pepAudioManagerSoftReference.get().play();
            PEPLog.d(AudioPlayerView.class, "try play()");
        }

    }

    /**
     * Clears the referent but keeps the SoftReference object, so later get() calls return null;
     * the manager itself is not released here, as stopAudio does that.
     */
    public void release() {
        if (pepAudioManagerSoftReference != null) {
            pepAudioManagerSoftReference.clear();
        }
    }

    public void setAudioManager(PEPAudioManager audioManager) {
        // Either branch ends with a fresh SoftReference to the new manager; the old referent is
        // cleared but not released.
        if (pepAudioManagerSoftReference == null) {
            this.pepAudioManagerSoftReference = new SoftReference<PEPAudioManager>(audioManager);
        } else {
            pepAudioManagerSoftReference.clear();
            this.pepAudioManagerSoftReference = new SoftReference<PEPAudioManager>(audioManager);
        }
    }

    public void setDuration(String total, String current) {
        if (durationTv != null) {
            // Argument order is total then current but shown the other way round:
            // setDuration("03:20", "01:05") displays "01:05/03:20".
            durationTv.setText(current + "/" + total);
        }
    }

    public void setOnClickCloseListener(OnClickCloseListener onClose) {
        this.mCloseListener = onClose;
    }

    public void setOnSeekToListener(OnSeekToListener onSeekToListener) {
        this.mSeekToListener = onSeekToListener;
    }

    /**
     * 设置播放按钮状态
     *
     * @param playing true：播放状态；false：暂停状态
     */
    public void setPlayState(boolean playing) {
        // Only the flag and the icon change; the manager is not told to play or pause.
        playState = playing;
        if (playing) {
            playIb.setImageResource(R.drawable.ic_audio_pause);

        } else {
            playIb.setImageResource(R.drawable.ic_audio_play);
        }
    }

    /**
     * 设置进度条
     *
     * @param maxProgress
     * @param progress
     */
    public void setProgress(int maxProgress, int progress) {
        // Host updates are dropped mid-drag so they cannot pull the thumb away from the user's
        // finger.
        if (progressChangedByUser) {
            return;
        }
        if (playerSb != null) {
            playerSb.setMax(maxProgress);
            playerSb.setProgress(progress);
            this.maxProgress = maxProgress;
            // End reached: setProgress(100, 100) shows the play icon and sets playState false and
            // isDone true, so the next playOrPause seeks to 0 before playing.
            if (progress >= maxProgress) {
                playIb.setImageResource(R.drawable.ic_audio_play);
                playState = false;
                isDone = true;
            }
        }

    }

    /**
     * 音频 view 显示的位置
     *
     * @param view
     */
    public void setShowPostion(View view) {
        // Shows both containers and resets the controls to a zero position with the pause icon.
        relativeLayout.setVisibility(VISIBLE);
        rootAudio.setVisibility(VISIBLE);
        relativeLayout.setGravity(view.getBottom());
        playIb.setImageResource(R.drawable.ic_audio_pause);
        playerSb.setProgress(0);
        durationTv.setText("00:00/00:00");
    }

    public void setTitle(String title) {
        // Setting a title also makes the player visible.
        rootAudio.setVisibility(VISIBLE);
        titleView.setText(title);
    }

    public void show() {
        rootAudio.setVisibility(VISIBLE);
    }

    public void stopAudio() {
        // The UI is reset before the manager is touched; setProgress(0) here, when it moves the
        // thumb, also clears any pending drag through onProgressChanged.
        playerSb.setIndeterminate(false);
        playerSb.setProgress(0);
        durationTv.setText("00:00/00:00");
        rootAudio.setVisibility(GONE);
        setPlayState(false);
        isSeekBarChanging = false;

        // Rewind, pause and release the manager, then drop the reference, so later playOrPause
        // calls do nothing until setAudioManager is called again.
        if (pepAudioManagerSoftReference != null && pepAudioManagerSoftReference.get() != null) {
            pepAudioManagerSoftReference.get().seekTo(0);
            pepAudioManagerSoftReference.get().pause();
            pepAudioManagerSoftReference.get().release();
        }
        release();
    }

    public void updateDragScope(Context context) {
        // Does nothing when the layout has no drag view.
        if (customDragView != null) {
            customDragView.updateViewLayout(context);
        }
    }

    /**
     * 进度条滑动改变事件
     */
    public class MySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            PEPLog.d(AudioPlayerView.class, "onProgressChanged() progress : " + progress + ", fromUser : " + fromUser);

            if (fromUser) {
                // Without a live manager there is nothing to pause or preview.
                if (pepAudioManagerSoftReference == null || pepAudioManagerSoftReference.get() == null) {
                    return;
                }
                // Playback is paused for the whole drag; only onStopTrackingTouch resumes it.
                progressChangedByUser = true;
                pepAudioManagerSoftReference.get().pause();

                changedProgress = progress;
                long duration = pepAudioManagerSoftReference.get().getDuration();
                // Preview time: duration 200000 ms, maxProgress 100 and thumb 25 give position
                // 50000 ms, shown as current time against the total.
                double position = duration * ((double) changedProgress / maxProgress);
                setDuration(DateUtils.formatMillis(duration).toString(), DateUtils.formatMillis((long) position).toString());
                // Dragging to the end marks playback as done, so a later play from the button
                // restarts at 0.
                isDone = progress >= maxProgress;

            } else {
                // Any code-driven change cancels a pending drag, so the following
                // onStopTrackingTouch returns without seeking.
                progressChangedByUser = false;
                changedProgress = -1;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            PEPLog.d(AudioPlayerView.class, "onStartTrackingTouch() isSeekBarChanging :" + isSeekBarChanging);
            isSeekBarChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = false;
            PEPLog.d(AudioPlayerView.class, "onStopTrackingTouch() isSeekBarChanging : " + isSeekBarChanging);
            // A touch that did not move the thumb leaves no seek pending: playback goes on as it was.
            if (pepAudioManagerSoftReference == null || pepAudioManagerSoftReference.get() == null || changedProgress == -1) {
                return;
            }

            // Same scaling as the drag preview: 200000 ms × 25 / 100 = 50000 ms.
            long duration = pepAudioManagerSoftReference.get().getDuration();
            double position = duration * ((double) changedProgress / maxProgress);
            PEPLog.d(AudioPlayerView.class, "duration : " + duration + ", seekTo position : " + position);

            // Cleared before seeking so host setProgress updates are accepted again.
            progressChangedByUser = false;
            changedProgress = -1;

            pepAudioManagerSoftReference.get().seekTo((int) position);
            pepAudioManagerSoftReference.get().play();
            if (mSeekToListener != null) {
                // The cast binds before the division, so this is integer seconds: 50000 gives 50
                // and 65999 gives 65.
                mSeekToListener.seekTo((int) position / 1000);
            }

        }
    }
}
