package com.naver.glink.android.sdk.api.response;

import com.naver.glink.android.sdk.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a media list. metadata holds the cursor of the page's last item, which asks for the
 * next page, and whether this page is the last.
 */
public class AllMediaResponse extends Response {

    private List<ArticleMedia> items;
    /**
     * Its lastArticleId and lastAttachId go back into videosRequest or photosRequest to ask for
     * the next page.
     */
    public Metadata metadata;

    public List<ArticleMedia> getItems() {
        // Made on first call when the response had no items, so callers never get null; the same
        // list is kept afterwards.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public static class Metadata {

        public int lastArticleId;
        public int lastAttachId;
        public boolean isLast;
    }
}
