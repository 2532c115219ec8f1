/*
 * Starts video playback by packing a type and a path into an Intent, then on creation passing them
 * to a PEPVideoKeyFragment that this activity shows; the activity stays open until the fragment's
 * close listener fires and finishes it.
 */
package com.dorlavio.core.foxitpep.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.fragment.PEPVideoKeyFragment;

/**
 * 功能: 视频播放
 */

public class PEPVideoActivity extends AppCompatActivity {
    public PEPVideoKeyFragment videoFragment;

    /**
     * The extra keys "type" and "path" must match the ones read back in onCreate.
     */
    public static void launch(Context context,int videoType,String videoPath){
        Intent intent = new Intent(context, PEPVideoActivity.class);
        intent.putExtra("type", videoType);
        intent.putExtra("path", videoPath);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pep_video);

        Intent intent = getIntent();
        // A missing "type" extra falls back to 1, while a missing path stays null and is passed on
        // unchanged.
        final int videoType = intent.getIntExtra("type", 1);
        final String videoPath = intent.getStringExtra("path");

        videoFragment = new PEPVideoKeyFragment();
        videoFragment.setData(videoType, videoPath);
        videoFragment.show(getSupportFragmentManager(), "PEPVideoFragment");
        videoFragment.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
