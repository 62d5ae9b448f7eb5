/*
 * Holds one photo or video of an article and chooses which URL the grid and the viewer load. A
 * non-empty vid makes the item a video shown by logoImage. Otherwise the item uses url, or gifUrl
 * in the viewer when gif is set. Items come from a parsed media list, from an article's viewer
 * images through from(ArticleResponse), or from bare URLs through from(List). equals and hashCode
 * both use articleId, attachId and url, so a list can find the same item again.
 */
package com.naver.glink.android.sdk.api.response;

import android.net.Uri;
import android.text.TextUtils;

import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.ui.write.model.ImageAttachment;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One photo or video attached to an article, as the media lists and the viewer show it. A video
 * has a vid and its thumbnail in logoImage; a photo has its image url and, for a GIF, gifUrl.
 */
public class ArticleMedia implements Serializable {

    public int articleId;
    public String subject;
    public boolean gif;
    public String vid;
    public String logoImage;

    /**
     * The private fields are filled by response parsing or by the from factories. Callers reach
     * them only through the getters below.
     */
    private int attachId;
    private String url;
    private String gifUrl;
    private String writeDate;
    private String error;

    public boolean hasError() {
        return !TextUtils.isEmpty(error);
    }

    public String getErrorMessage() {
        return error;
    }

    public Uri getThumbnailUri() {
        return Uri.parse(isVideo() ? logoImage : url);
    }

    public Uri getViewerImageUri() {
        if (isVideo()) {
            return Uri.parse(logoImage);
        }
        // For a GIF the viewer loads gifUrl, while getThumbnailUri still uses url.
        return Uri.parse(gif ? gifUrl : url);
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(vid);
    }

    public boolean isPhoto() {
        return !isVideo();
    }

    /**
     * "2024-03-02T14:05:00" gives "2024.03.02".
     */
    public String getFormattedWriteDate() {
        try {
            // Parses with the server's pattern, then formats again. Both formats use Locale.US, so
            // the result does not depend on the device locale.
            return new SimpleDateFormat("yyyy.MM.dd", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(writeDate));
        } catch (ParseException e) {
            // Text that does not match the pattern is returned unchanged, not replaced by an empty
            // value.
            return writeDate;
        }
    }

    /**
     * The article's viewer images in order; attach ids count from 1 as the server numbers them.
     */
    public static List<ArticleMedia> from(GResponses.ArticleResponse article) {
        List<ArticleMedia> list = new ArrayList<>();
        List<ImageAttachment> images = article.getAllViewerImages();
        for (int i = 0; i < images.size(); i++) {
            ImageAttachment image = images.get(i);
            ArticleMedia media = new ArticleMedia();
            media.articleId = article.articleId;
            // attachId is the 1-based position in getAllViewerImages, so the third image gets 3.
            // Together with url, it tells apart the images of the same article in equals.
            media.attachId = i + 1;
            media.subject = article.subject;
            media.writeDate = article.writeDate;
            // vid stays null, so every item built here is a photo.
            media.url = image.getImageUri().toString();
            media.gif = image.isGif();
            media.gifUrl = image.getGifUri().toString();
            list.add(media);
        }
        return list;
    }

    /**
     * One photo per URL.
     */
    public static List<ArticleMedia> from(List<String> urls) {
        List<ArticleMedia> list = new ArrayList<>();
        for (String url : urls) {
            ArticleMedia media = new ArticleMedia();
            // articleId and attachId stay 0, so two items from this list are equal only when their
            // URLs are equal.
            media.url = url;
            list.add(media);
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArticleMedia)) {
            return false;
        }
        ArticleMedia other = (ArticleMedia) o;
        // TextUtils.equals counts two null urls as equal.
        return articleId == other.articleId && attachId == other.attachId && TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal items get the same hash.
        return 31 * (31 * articleId + attachId) + (url != null ? url.hashCode() : 0);
    }
}
