/*
 * Shows one image from an article body, either a static picture or a GIF that plays on demand.
 * bind sizes both image views from the attachment's dimensions, loads the bitmap through Glide,
 * and resets any earlier GIF state, since one holder is reused across list rows. Tapping the play
 * button runs playGif, which first returns other holders in the same ListView to their static
 * image and then swaps the GIF view in once it loads. Tapping either image opens the media viewer
 * at this image's position.
 */
package com.naver.glink.android.sdk.ui.article.holder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.Dimens;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.article.ArticleFragment;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerLauncher;
import com.naver.glink.android.sdk.ui.write.model.ImageAttachment;

import java.util.List;

/**
 * 게시글 상세에서 static image / animated gif image 를 ImageHolder 에서 담당한다.
 */
public class ArticleImageHolder {

	private ImageView imageView;

	private ImageView gifImageView;

	private ImageView gifPlayButton;

	private ProgressBar progressBar;

	/**
	 * Widths compared with the attachment's width: an image at or below the limit is drawn
	 * proportionally narrower than the full available width.
	 */
	private static final int PORTRAIT_MAX_WIDTH = 360;

	private static final int LANDSCAPE_MAX_WIDTH = 540;

	/**
	 * Set by bind from the attachment and read later by the bitmap callback and showStaticImage to
	 * decide whether the play button appears.
	 */
	private boolean showPlayButton;

	public ArticleImageHolder(View root) {
		imageView = (ImageView) root.findViewById(R.id.image_view);
		gifImageView = (ImageView) root.findViewById(R.id.gif_image_view);
		gifPlayButton = (ImageView) root.findViewById(R.id.gif_play);
		progressBar = (ProgressBar) root.findViewById(R.id.gif_progress_bar);
	}

	private int getAvailableWidth() {
		return GlinkHelper.isLandscape() ? GlinkHelper.getDimensions().contentWidth
				: GlinkHelper.getDimensions().gridUnit * 5;
	}

	/**
	 * Starts from the available width minus 22dp of margin on each side, shrinks it by image width
	 * over maxWidth for smaller images, and derives height from the aspect ratio with integer
	 * division. Example in portrait with 1000px available: a 180x120 image gives 1000*180/360 =
	 * 500 wide and 120*500/180 = 333 high, while a 720x480 image keeps 1000 wide and gets 666
	 * high. The caller must reject a zero width first.
	 */
	private Pair<Integer, Integer> calculateSize(ImageAttachment image) {
		int maxWidth = GlinkHelper.isLandscape() ?
			LANDSCAPE_MAX_WIDTH : PORTRAIT_MAX_WIDTH;

		int availableWidth = getAvailableWidth() - Dimens.dpToPx(22.0F) * 2;
		if (image.getWidth() <= maxWidth) {
			availableWidth = availableWidth * image.getWidth() / maxWidth;
		}
		int availableHeight = image.getHeight() * availableWidth / image.getWidth();

		return GlinkConfig.pairOf(availableWidth, availableHeight);
	}

	/**
	 * Returns early for a null fragment or a non-positive dimension, which also keeps
	 * calculateSize from dividing by zero.
	 */
	public void bind(final ArticleFragment fragment, final ImageAttachment image, final GResponses.ArticleResponse article) {
		if (fragment == null
		    || (image.getWidth() <= 0 || image.getHeight() <= 0)) {
			return;
		}

		showPlayButton = image.isGif();

		Pair<Integer, Integer> size = calculateSize(image);
		final int width = size.first;
		final int height = size.second;
		setViewSize(imageView, width, height);
		setViewSize(gifImageView, width, height);

		// Stays hidden until the bitmap's ready callback shows it for GIFs.
		gifPlayButton.setVisibility(View.GONE);
		gifPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onMediaClick();
				playGif(fragment, image, width, height);
			}
		});
		String url = image.getImageUri().toString();
		// The URL tag marks a load already pending for this view; both callbacks clear it, so
		// rebinding the same URL skips only a duplicate request while the first is still pending.
		if (!TextUtils.equals(url, (String) imageView.getTag(R.id.glide_image_url_tag))) {
			imageView.setTag(R.id.glide_image_url_tag, url);
			Glide.with(fragment.getActivity())
				.load(url)
				.asBitmap()
				.override(width, height)
				.dontAnimate()
				.listener(new RequestListener<String, Bitmap>() {
					@Override
					public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
						return handleException(e, model, target, isFirstResource);
					}

					@Override
					public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return handleResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
					}

					public boolean handleException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
						imageView.setTag(R.id.glide_image_url_tag, null);
						return false;
					}

					public boolean handleResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						imageView.setTag(R.id.glide_image_url_tag, null);
						// Reads showPlayButton when the load completes, so it reflects the most
						// recent bind.
						gifPlayButton.setVisibility(showPlayButton ? View.VISIBLE : View.GONE);
						// Returning false lets Glide apply the result to the target as usual.
						return false;
					}
				})
				.into(imageView);
		}
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onMediaClick();
				openViewer(fragment.getActivity(), image, article);
			}
		});

		// Cancels any GIF left from a previous binding of this reused row and hides its view.
		Glide.clear(gifImageView);
		gifImageView.setVisibility(View.GONE);
		gifImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onMediaClick();
				openViewer(fragment.getActivity(), image, article);
			}
		});

		progressBar.setVisibility(View.GONE);
	}

	private void openViewer(Activity activity, ImageAttachment image, GResponses.ArticleResponse article) {
		MediaViewerDialog.From from = MediaViewerDialog.From.ARTICLE;
		// indexOf gives -1 when the image is not in the viewer list.
		int position = article.getAllViewerImages().indexOf(image);
		List<ArticleMedia> items = ArticleMedia.from(article);
		MediaViewerLauncher.showMedia(activity.getFragmentManager(), from, items, position);
	}

	private void playGif(ArticleFragment fragment, ImageAttachment image, int width, int height) {
		// Other visible rows go back to their static image before this one starts.
		pauseOthers(fragment.getListView());

		imageView.setVisibility(View.VISIBLE);
		gifImageView.setVisibility(View.GONE);
		gifPlayButton.setVisibility(View.GONE);

		// The static image stays visible under the progress bar until the GIF is ready or fails.
		progressBar.setVisibility(View.VISIBLE);
		Glide.with(fragment.getActivity())
			.load(image.getGifUri())
			.asGif()
			.dontAnimate()
			.dontTransform()
			.skipMemoryCache(true)
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.override(width, height)
			.listener(new RequestListener<Uri, GifDrawable>() {
				@Override
				public boolean onException(Exception e, Uri model, Target<GifDrawable> target, boolean isFirstResource) {
					return handleException(e, model, target, isFirstResource);
				}

				@Override
				public boolean onResourceReady(GifDrawable resource, Uri model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					return handleResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
				}

				public boolean handleException(Exception e, Uri model, Target<GifDrawable> target, boolean isFirstResource) {
					// On failure the row falls back to the static image and its play button.
					showStaticImage();
					return false;
				}

				public boolean handleResourceReady(GifDrawable resource, Uri model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					imageView.setVisibility(View.GONE);
					gifImageView.setVisibility(View.VISIBLE);
					gifPlayButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					return false;
				}
			})
			.into(gifImageView);
	}

	// Stops the GIFs of the other visible image holders in the list.
	private void pauseOthers(ListView listView) {
		// Relies on each row view carrying its holder as its tag; rows with any other tag are
		// skipped.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			if (child != null && child.getTag() instanceof ArticleImageHolder) {
				ArticleImageHolder anotherHolder = (ArticleImageHolder) child.getTag();
				if (this != anotherHolder) {
					anotherHolder.showStaticImage();
				}
			}
		}
	}

	/**
	 * Cancels the GIF request and restores the static image, with the play button back for GIFs.
	 */
	public void showStaticImage() {
		Glide.clear(gifImageView);

		imageView.setVisibility(View.VISIBLE);
		gifImageView.setVisibility(View.GONE);
		gifPlayButton.setVisibility(showPlayButton ? View.VISIBLE : View.GONE);
	
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Mutates the view's existing layout params, so the view must already have them from
	 * inflation.
	 */
	private void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		view.setLayoutParams(layoutParams);
	}

}
