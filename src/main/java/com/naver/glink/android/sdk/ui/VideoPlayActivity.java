/*
 * Runs a full-screen player. The PlugVideoView is the whole content view and is set to autoplay
 * the URL from the intent extra. Its close button finishes the activity, and onDestroy stops
 * playback.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.naver.glink.android.sdk.ui.widget.video.PlugVideoView;
import com.naver.glink.android.sdk.util.UriUtils;

/**
 * Plays the URL of the extra com.naver.glink.ARG_VIDEO_URL; the player's close button finishes it.
 */
public class VideoPlayActivity extends Activity {

    private PlugVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new PlugVideoView(this);
        setContentView(videoView);

        videoView.setOnVideoCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView.setShouldAutoplay(true);
        videoView.setVideoURI(UriUtils.parse(getIntent().getStringExtra("com.naver.glink.ARG_VIDEO_URL")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback whenever the activity is destroyed, whether by the close button, by back
        // or by the system.
        videoView.stop();
    }
}
