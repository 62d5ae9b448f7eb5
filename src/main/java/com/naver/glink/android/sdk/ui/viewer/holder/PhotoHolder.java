/*
 * Shows one photo in a zoomable PhotoView, loading it through Glide and showing an error view with
 * optional retry when loading fails. Full-screen bind loads the image and wires retry to bind
 * again; outside full screen it stops any GIF and puts the zoom back to the scale saved when the
 * image loaded. Taps and errors are posted on the event bus, and when the root view is a DragView,
 * scale changes are forwarded to it. release stops and clears the load, recycles the bitmap and
 * detaches the scale listener.
 */
package com.naver.glink.android.sdk.ui.viewer.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.EventBus;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.widget.dragviewer.DragView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoHolder implements MediaHolder {
    private final View view;
    private final ProgressBar progressBar;
    private final View errorView;
    private final View retryView;
    private final PhotoView photoView;
    /**
     * Scale PhotoView reported when the image finished loading; bind restores it when leaving full
     * screen.
     */
    private float savedScale;
    private ScaleListener scaleListener;

    public interface ScaleListener {
        void onScaleChanged(float scale);
    }

    public PhotoHolder(View view) {
        this.view = view;
        progressBar = (ProgressBar) view.findViewById(R.id.full_image_progress);
        errorView = view.findViewById(R.id.viewer_error_view);
        retryView = view.findViewById(R.id.retry);
        photoView = (PhotoView) view.findViewById(R.id.full_image);

        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Posts -1, not the VISIBLE that showError sends.
                EventBus.post(new MediaViewerDialog.VisibilityEvent(-1));
            }
        });

        if (view instanceof DragView) {
            // Only a DragView root gets scale updates; with any other root no scale change
            // listener is set.
            scaleListener = (DragView) view;
            photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    if (scaleListener != null) {
                        // Passes the absolute scale from getScale(), not the per-step scaleFactor;
                        // for example two pinch steps of 1.5 each report 1.5 and then 2.25.
                        scaleListener.onScaleChanged(photoView.getScale());
                    }
                }
            });
        }
    }


    @Override
    public View getView() {
        return view;
    }

    @Override
    public void bind(final Activity activity, final ArticleMedia media, boolean fullScreen) {
        if (fullScreen) {
            loadImage(activity, media);
            // Retry reruns full-screen bind, which loads again and sets this same listener anew.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bind(activity, media, true);
                }
            });
        } else {
            stopGif();
            // For example, loaded at 1.0 and zoomed to 3.0 in full screen: leaving full screen
            // sets it back to 1.0.
            if (savedScale != photoView.getScale()) {
                photoView.setScale(savedScale);
            }
        }
    }

    private void loadImage(final Context context, ArticleMedia media) {
        if (media.hasError()) {
            // Media that already carries an error shows its own message with the retry view
            // hidden; network failures below show retry.
            showError(media.getErrorMessage(), false);
        } else {
            errorView.setVisibility(View.GONE);
            // SOURCE keeps the original download in the disk cache, and dontTransform leaves
            // scaling to PhotoView's zoom.
            Glide.with(context).load(media.getViewerImageUri()).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontTransform()
                    .listener(new RequestListener<Uri, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            showError(context.getString(R.string.network_error), true);
                            // Returning false lets Glide go on with its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Uri model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Records the scale of the freshly loaded image as the one to restore
                            // later.
                            savedScale = photoView.getScale();
                            return false;
                        }
                    }).into(photoView);
        }
    }

    private void showError(String message, boolean showRetry) {
        errorView.setVisibility(View.VISIBLE);
        ((TextView) errorView.findViewById(R.id.message)).setText(message);
        retryView.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        // Each error also posts a VISIBLE event to the bus.
        EventBus.post(new MediaViewerDialog.VisibilityEvent(View.VISIBLE));
    }

    private void stopGif() {
        if (photoView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) photoView.getDrawable()).stop();
        }
    }

    @Override
    public void release() {
        stopGif();

        // Cancels any pending load before the bitmap is recycled, so Glide does not deliver into
        // the view afterwards.
        Glide.clear(photoView);
        recycleImage(photoView);

        // Detaching the listener stops scale callbacks from reaching the DragView after release.
        photoView.setOnScaleChangeListener(null);
        scaleListener = null;
    }

    @Override
    public boolean isPlaying() {
        // Photos never count as playing.
        return false;
    }

    private static void recycleImage(ImageView imageView) {
        if (imageView != null) {
            try {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    // Detaches the drawable from the view so it no longer calls back into it.
                    drawable.setCallback(null);
                }
                imageView.setImageDrawable(null);
            } catch (Exception e) {
                // Failures are printed and swallowed, so release goes on to detach the scale
                // listener.
                e.printStackTrace();
            }
        }
    }
}
