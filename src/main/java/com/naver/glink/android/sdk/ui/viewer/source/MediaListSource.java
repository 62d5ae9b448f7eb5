/*
 * Adapts a MediaLoader to the viewer's MediaSource: items and count come straight from the loader,
 * and setListener turns its load callbacks into change notifications.
 */
package com.naver.glink.android.sdk.ui.viewer.source;

import com.naver.glink.android.sdk.api.response.AllMediaResponse;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.media.MediaLoader;

public class MediaListSource implements MediaSource {

    private final MediaLoader collection;
    /**
     * The wrapper currently added to the loader, kept so it can be removed when replaced.
     */
    private MediaLoader.LoadListener listener;

    public MediaListSource(MediaLoader collection) {
        this.collection = collection;
    }

    @Override
    public ArticleMedia getMedia(int position) {
        return collection.getMedia(position);
    }

    @Override
    public int getCount() {
        return collection.size();
    }

    @Override
    public void setListener(final Listener listener) {
        // Removes the old wrapper first, so at most one from this source stays on the loader; a
        // null listener just clears it.
        if (this.listener != null) {
            collection.removeListener(this.listener);
            this.listener = null;
        }

        if (listener != null) {
            this.listener = new MediaLoader.LoadListener() {
                @Override
                public void onLoaded(boolean success, AllMediaResponse response) {
                    // Only successful loads notify the viewer listener.
                    if (success) {
                        listener.onChanged();
                    }
                }
            };
            collection.addListener(this.listener);
        }
    }
}
