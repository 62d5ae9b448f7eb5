/*
 * Wraps an ArticleVideoHolder to play one video in the viewer. Full-screen bind either shows the
 * media's error message or starts playback and installs play and close handlers, then registers on
 * the event bus; leaving full screen pauses and unregisters. Drag events from the bus set
 * wasDragging, which makes the next play click be skipped, and playing is set by the play and
 * close handlers and read through isPlaying.
 */
package com.naver.glink.android.sdk.ui.viewer.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.EventBus;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.article.holder.ArticleVideoHolder;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.widget.dragviewer.DragView;
import com.squareup.otto.Subscribe;

public class VideoHolder implements MediaHolder {
    private final View view;
    private final ArticleVideoHolder videoHolder;
    /**
     * Set true by a play click and false by the close button; nothing else here changes it.
     */
    private boolean playing;
    /**
     * Keeps register and unregister paired, so repeated binds or a release after unbinding call
     * the bus at most once each way.
     */
    private boolean busRegistered;
    private boolean wasDragging;

    public VideoHolder(View view) {
        this.view = view;
        videoHolder = new ArticleVideoHolder(view, true);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void bind(final Activity activity, ArticleMedia media, boolean fullScreen) {
        if (fullScreen) {
            TextView textView = (TextView) videoHolder.errorView.findViewById(R.id.message);
            if (media.hasError()) {
                textView.setText(media.getErrorMessage());
                videoHolder.errorView.setVisibility(View.VISIBLE);
            } else {
                // Sets the fallback text before playing, so the message view already holds it if
                // the error view is shown later.
                textView.setText(R.string.unable_load_videos);
                videoHolder.play(activity, media.vid, media.logoImage);
                showControls();
            }
            // Registers even for error media, so drag events are received in both cases.
            registerBus();
        } else {
            videoHolder.pauseIfPlaying();
            unregisterBus();
        }
    }

    private void showControls() {
        // Keeps the current listener so the wrapper can pass real play clicks on to it.
        final ArticleVideoHolder.PlayListener playListener = videoHolder.getPlayListener();
        videoHolder.setPlayListener(new ArticleVideoHolder.PlayListener() {
            @Override
            public void onPlayClick(boolean showDataAlert) {
                if (wasDragging) {
                    // 드래그 직후의 클릭은 한 번 무시
                    wasDragging = false;
                } else {
                    playing = true;
                    playListener.onPlayClick(showDataAlert);
                    // Posts GONE after starting play; the close handler posts VISIBLE back.
                    EventBus.post(new MediaViewerDialog.VisibilityEvent(View.GONE));
                }
            }
        });
        videoHolder.videoView.setOnVideoCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = false;
                videoHolder.videoView.stop();
                videoHolder.showThumb();
                EventBus.post(new MediaViewerDialog.VisibilityEvent(View.VISIBLE));
            }
        });
    }

    private void registerBus() {
        if (!busRegistered) {
            busRegistered = true;
            EventBus.register(this);
        }
    }

    private void unregisterBus() {
        if (busRegistered) {
            busRegistered = false;
            EventBus.unregister(this);
        }
    }

    @Subscribe
    public void onDragStateChanged(DragView.DragStateEvent event) {
        if (event.state == DragView.DragState.DRAGGING) {
            wasDragging = true;
        }
    }

    @Override
    public void release() {
        // Only leaves the bus; playback itself is not stopped here.
        unregisterBus();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }
}
