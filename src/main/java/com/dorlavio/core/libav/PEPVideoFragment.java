package com.dorlavio.core.libav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorlavio.core.foxitpep.R;

/**
 * A full-screen dialog that plays one video (a local path or a URL) in a VideoView with the
 * platform's media controls. setData gives the video before the dialog is shown; the close
 * button dismisses the dialog and then calls the close listener.
 */
public class PEPVideoFragment extends DialogFragment {

    public int videoType;
    public String videoPath;
    public VideoView videoView;
    private View.OnClickListener onCloseListener;

    public void setData(int videoType, String videoPath) {
        this.videoType = videoType;
        this.videoPath = videoPath;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        this.onCloseListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pep_video, container, false);
        videoView = view.findViewById(R.id.pep_video_view);
        videoView.setMediaController(new MediaController(view.getContext()));
        videoView.setVideoPath(videoPath);
        videoView.start();
        view.findViewById(R.id.pep_video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (onCloseListener != null) onCloseListener.onClick(v);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) videoView.stopPlayback();
        super.onDestroyView();
    }
}
