package com.naver.glink.android.sdk.ui.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;

/**
 * A VideoView with a bar of two buttons over it: full screen and close. Full screen moves this view
 * to the top of its window and back.
 */
public class PlugVideoView extends FrameLayout {

    public interface OnFullScreenListener {
        void onFullScreen();
    }

    private final VideoView videoView;
    private final View controls;
    private final Button fullButton;

    /**
     * True from onPrepared until the next setVideoURI, resetPlayer, stop or error. Autoplay and
     * the saved position in setFullscreen rely on it.
     */
    private boolean prepared;
    private boolean shouldAutoplay;
    private boolean controlsToggleEnabled;
    private boolean fullscreen;
    /**
     * Where playback goes on after the player prepares again (moving the view to or from full
     * screen gives it a new surface).
     */
    private int resumePosition;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private OnFullScreenListener onFullScreenListener;
    private View.OnClickListener onVideoCloseClickListener;

    /**
     * Where this view sat before full screen, so leaving puts it back at the same index with the
     * same params.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public PlugVideoView(Context context) {
        this(context, null);
    }

    public PlugVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        fullButton = new Button(context);
        fullButton.setText(R.string.video_full_screen);
        bar.addView(fullButton);
        Button closeButton = new Button(context);
        closeButton.setText(R.string.video_close);
        bar.addView(closeButton);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        controls = bar;

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Seeks before starting so playback goes on from the saved place. Clearing it
                // means a later prepare starts from the beginning.
                if (resumePosition > 0) {
                    videoView.seekTo(resumePosition);
                    resumePosition = 0;
                }
                if (shouldAutoplay) {
                    videoView.start();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        // Handled here, so VideoView shows no dialog of its own: the listener shows the error.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                if (onErrorListener != null) {
                    onErrorListener.onError(mp, what, extra);
                }
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsToggleEnabled) {
                    controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        fullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen the button leaves through GlinkHelper. Otherwise the listener
                // decides, and with no listener the button does nothing.
                if (fullscreen) {
                    GlinkHelper.setFullScreen(false, PlugVideoView.this, GlinkHelper.getActivity());
                } else if (onFullScreenListener != null) {
                    onFullScreenListener.onFullScreen();
                }
            }
        });
        // Without a listener of its own, close stops the video.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoCloseClickListener != null) {
                    onVideoCloseClickListener.onClick(v);
                } else {
                    stop();
                }
            }
        });
    }

    public void setFullButtonVisibility(int visibility) {
        fullButton.setVisibility(visibility);
    }

    /**
     * Drops what is loaded; the next setVideoURI starts again.
     */
    public void resetPlayer() {
        videoView.stopPlayback();
        prepared = false;
        resumePosition = 0;
        // The buttons show again after a reset, even if a tap had hidden them.
        controls.setVisibility(View.VISIBLE);
    }

    /**
     * Once on, the video starts when prepared, or at once if it is prepared already.
     */
    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
        if (shouldAutoplay && prepared) {
            videoView.start();
        }
    }

    /**
     * While on, a tap on the video shows or hides the buttons.
     */
    public void setControlsToggleEnabled(boolean enabled) {
        controlsToggleEnabled = enabled;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        onFullScreenListener = listener;
    }

    public void setOnVideoCloseClickListener(View.OnClickListener listener) {
        onVideoCloseClickListener = listener;
    }

    /**
     * Full screen moves this view on top of everything in its window, at the window's size; leaving
     * puts it back where it was. A player that prepares again after the move goes on from the same
     * place, playing if it was playing.
     */
    public void setFullscreen(boolean fullscreen) {
        // Nothing happens without a change or a parent. A second setFullscreen(true) therefore
        // keeps the first saved place.
        if (this.fullscreen == fullscreen || getParent() == null) {
            return;
        }
        ViewGroup from = (ViewGroup) getParent();
        ViewGroup root = (ViewGroup) from.getRootView();
        // Only a prepared player has a position. When unprepared, shouldAutoplay keeps its earlier
        // value.
        if (prepared) {
            shouldAutoplay = videoView.isPlaying();
            resumePosition = videoView.getCurrentPosition();
        }
        // Saved before removeView, since the index is gone once the view is removed.
        if (fullscreen) {
            normalParent = from;
            normalIndex = from.indexOfChild(this);
            normalParams = getLayoutParams();
        }
        from.removeView(this);
        if (fullscreen) {
            root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // Reached only after an earlier setFullscreen(true), so the saved parent is set.
            normalParent.addView(this, normalIndex, normalParams);
        }
        this.fullscreen = fullscreen;
        fullButton.setText(fullscreen ? R.string.video_exit_full_screen : R.string.video_full_screen);
    }

    public void setVideoURI(Uri uri) {
        // A new URI drops the saved position, so the old one is not applied to the new video.
        prepared = false;
        resumePosition = 0;
        videoView.setVideoURI(uri);
    }

    public boolean isVideoPlaying() {
        return videoView.isPlaying();
    }

    public void pauseVideo() {
        videoView.pause();
    }

    /**
     * Ends playback and leaves full screen.
     */
    public void stop() {
        videoView.stopPlayback();
        prepared = false;
        // Cleared so that a later prepare does not start playing on its own.
        shouldAutoplay = false;
        resumePosition = 0;
        if (fullscreen) {
            // Leaves full screen through GlinkHelper, as the full-screen button does.
            GlinkHelper.setFullScreen(false, this, GlinkHelper.getActivity());
        }
    }
}
