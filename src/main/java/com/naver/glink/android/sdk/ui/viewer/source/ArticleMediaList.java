package com.naver.glink.android.sdk.ui.viewer.source;

import com.naver.glink.android.sdk.api.response.ArticleMedia;

import java.io.Serializable;
import java.util.List;

/**
 * A fixed list of media: it never changes, so it never calls its listener.
 */
public class ArticleMediaList implements MediaSource, Serializable {

    /**
     * The list is kept as given, not copied. Changing it afterwards changes what the viewer pages,
     * and no listener is told.
     */
    private final List<ArticleMedia> medias;

    public ArticleMediaList(List<ArticleMedia> medias) {
        this.medias = medias;
    }

    @Override
    public ArticleMedia getMedia(int position) {
        return medias.get(position);
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    /**
     * Ignored, because the list never changes.
     */
    @Override
    public void setListener(Listener listener) {
    }
}
