package com.naver.glink.android.sdk.ui.write.model;

import android.net.Uri;
import android.text.TextUtils;

/**
 * An image attached to an article: its still image, its GIF when it is one, and its pixel size.
 */
public class ImageAttachment {

    private String url;
    private String gifUrl;
    /**
     * These are the image's own pixel sizes, not the size of the view that shows it.
     */
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A null gifUrl and an empty one both count as no GIF.
     */
    public boolean isGif() {
        return !TextUtils.isEmpty(gifUrl);
    }

    public Uri getImageUri() {
        return Uri.parse(url);
    }

    /**
     * The still image when the attachment is not a GIF.
     */
    public Uri getGifUri() {
        return isGif() ? Uri.parse(gifUrl) : getImageUri();
    }
}
