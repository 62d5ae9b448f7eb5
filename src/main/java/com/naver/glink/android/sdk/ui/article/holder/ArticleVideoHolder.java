/*
 * Drives an inline video in an article: play resets the views to a thumbnail with a play overlay,
 * wires the player, buttons and thumbnail loading, and installs a PlayListener. Tapping the
 * thumbnail goes through that listener, which checks connectivity and, off Wi-Fi, asks for
 * confirmation via the data alert before loadPlayUrl fetches the playable address. When encoding
 * is complete the player gets the URI and starts on its own and a play log is sent; otherwise the
 * encoding notice is shown. play must run before any tap, since the listener and button handlers
 * are set there.
 */
package com.naver.glink.android.sdk.ui.article.holder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.NetworkUtils;
import com.naver.glink.android.sdk.util.UriUtils;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.api.request.VideoPlayLogRequests;
import com.naver.glink.android.sdk.ui.ErrorDialog;
import com.naver.glink.android.sdk.ui.widget.video.PlugVideoView;

public class ArticleVideoHolder {

	/**
	 * Replaced on each play call, so a listener set beforehand is overwritten.
	 */
	private PlayListener playListener;

	private FrameLayout videoLayout;

	private View encodingLayout;
	public View errorView;

	private ImageView thumbView;
	private ImageView thumbPlayView;

	private View dataAlertLayout;

	private View confirmButton;
	private View cancelButton;

	public PlugVideoView videoView;

	/**
	 * When true, play keeps the layout size as inflated and the full-screen button is hidden.
	 */
	private boolean compact;

	public ArticleVideoHolder(View root, boolean compact) {
		videoLayout = (FrameLayout) root.findViewById(R.id.videoview_layout);
		videoView = (PlugVideoView) root.findViewById(R.id.video_view);

		if (GlinkHelper.hidesFullScreenButton() || compact) {
			videoView.setFullButtonVisibility(View.GONE);
		}

		errorView = root.findViewById(R.id.video_error_view);
		encodingLayout = root.findViewById(R.id.video_encoding_layout);
		thumbView = (ImageView) root.findViewById(R.id.video_thumb);
		thumbPlayView = (ImageView) root.findViewById(R.id.video_thumb_play);
		dataAlertLayout = root.findViewById(R.id.video_data_alert_layout);
		confirmButton = root.findViewById(R.id.btn_confirm);
		cancelButton = root.findViewById(R.id.cancel);

		this.compact = compact;
	}

	public void play(final Activity activity, final String url, String thumbUrl) {
		if (activity == null || videoView == null) {
			return;
		}

		if (!compact) {
			ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
			layoutParams.width = GlinkHelper.getDimensions().videoWidth;
			layoutParams.height = GlinkHelper.getDimensions().videoHeight;
			videoLayout.setLayoutParams(layoutParams);
		}
		// Returns every overlay to the initial state so a reused holder does not show a previous
		// video's alert, error or encoding notice.
		dataAlertLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		encodingLayout.setVisibility(View.GONE);
		thumbView.setVisibility(View.VISIBLE);
		thumbPlayView.setVisibility(View.VISIBLE);

		videoView.resetPlayer();
		// Controls stay disabled until the player reports it is prepared.
		videoView.setShouldAutoplay(false);
		videoView.setControlsToggleEnabled(false);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.setControlsToggleEnabled(true);
			}
		});

		// An empty listener consumes taps on the video view so they do nothing here.
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// intercept click event
			}
		});

		videoView.setOnFullScreenListener(new PlugVideoView.OnFullScreenListener() {
			@Override
			public void onFullScreen() {
				GlinkHelper.setFullScreen(true, videoView, activity);
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoView.setFullscreen(false);
				errorView.setVisibility(View.VISIBLE);
				// Returning false marks the error as not handled, so MediaPlayer goes on to its
				// completion callback.
				return false;
			}
		});

		// Same pending-URL tag as the image holder: a duplicate thumbnail load is skipped, and the
		// tag is cleared when the load ends.
		if (!TextUtils.equals(thumbUrl, (String) thumbView.getTag(R.id.glide_image_url_tag))) {
			thumbView.setTag(R.id.glide_image_url_tag, thumbUrl);
			Glide.with(activity)
				.load(thumbUrl)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						return handleException(e, model, target, isFirstResource);
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return handleResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
					}

					public boolean handleException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						thumbView.setTag(R.id.glide_image_url_tag, null);
						return false;
					}

					public boolean handleResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						// The video view is made visible once the thumbnail has loaded.
						videoView.setVisibility(View.VISIBLE);
						thumbView.setTag(R.id.glide_image_url_tag, null);
						return false;
					}
				})
				.dontAnimate()
				.into(thumbView);
		}

		thumbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playListener != null) {
					// true asks for the data alert when not on Wi-Fi.
					playListener.onPlayClick(true);
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataAlertLayout.setVisibility(View.GONE);
				if (playListener != null) {
					// false skips the alert, since the user has just confirmed playing on mobile
					// data.
					playListener.onPlayClick(false);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataAlertLayout.setVisibility(View.GONE);
			}
		});

		setPlayListener(new PlayListener() {
			@Override
			public void onPlayClick(boolean showDataAlert) {
				// Order matters: no connection shows an error dialog, mobile data with
				// showDataAlert shows the alert, and anything else starts loading.
				if (!NetworkUtils.isConnected(activity)) {
					ErrorDialog.show(activity.getFragmentManager(), activity.getString(R.string.internet_not_connected_error));
				} else if (showDataAlert && !NetworkUtils.isWifi(activity)) {
					dataAlertLayout.setVisibility(View.VISIBLE);
				} else {
					loadPlayUrl(activity, url);
				}
			}
		});

	}

	public void showThumb() {
		thumbView.setVisibility(View.VISIBLE);
		thumbPlayView.setVisibility(View.VISIBLE);
	}

	private void loadPlayUrl(final Activity activity, final String url) {
		// An empty url or null activity does nothing, leaving the thumbnail in place.
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}

		// The thumbnail hides before the request, so while encoding is incomplete the encoding
		// notice takes its place.
		thumbView.setVisibility(View.GONE);
		thumbPlayView.setVisibility(View.GONE);

		(GlinkHelper.usesLocalApi() ?
				Requests.playUrlRequest(url) : GRequests.playUrlRequest(url))
				.execute(activity, new com.naver.glink.android.sdk.api.listener.RequestListener<Responses.PlayUrlResponse>() {
			@Override
			public void onSuccess(Responses.PlayUrlResponse response) {
				handlePlayUrl(response);
			}

			public void handlePlayUrl(Responses.PlayUrlResponse response) {
				// Plays only when encoding is finished and a URL came back.
				if (response.isEncodingComplete && !TextUtils.isEmpty(response.playUrl)) {
					Uri uri = UriUtils.parse(response.playUrl);
					try {
						videoView.setVideoURI(uri);
						videoView.setShouldAutoplay(true);
						dataAlertLayout.setVisibility(View.GONE);
					} catch (Exception e) {
						// A failure to set the URI is printed, and the play log below is still
						// sent.
						e.printStackTrace();
					}

					sendPlayLog(activity, url);
				} else {
					encodingLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void sendPlayLog(final Activity activity, String url) {
		Request<VideoPlayLogRequests.PlayLogResponse> request = VideoPlayLogRequests.sendPlayLogRequest(url);
		// No request object means no log is sent; the request runs with no listener.
		if (request != null) {
			request.execute(activity, null);
		}
	}

	/**
	 * Only pauses; a stopped or unstarted video is left alone.
	 */
	public void pauseIfPlaying() {
		if (videoView.isVideoPlaying()) {
			videoView.pauseVideo();
		}
	}

	public PlayListener getPlayListener() {
		return playListener;
	}

	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}

	/**
	 * showDataAlert true means a mobile-data warning may be shown first; false plays straight
	 * away.
	 */
	public interface PlayListener {
		void onPlayClick(boolean showDataAlert);
	}
}
