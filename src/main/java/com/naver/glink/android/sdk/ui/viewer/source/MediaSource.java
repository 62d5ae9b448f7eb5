package com.naver.glink.android.sdk.ui.viewer.source;

import com.naver.glink.android.sdk.api.response.ArticleMedia;

/**
 * The media the viewer pages through. A source that grows tells its listener.
 */
public interface MediaSource {
    /**
     * position runs from 0 to getCount() - 1.
     */
    ArticleMedia getMedia(int position);

    int getCount();

    void setListener(Listener listener);

    interface Listener {
        void onChanged();
    }
}
