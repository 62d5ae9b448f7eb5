/*
 * Pages through a menu's images or videos, 20 items per request, and keeps every fetched item in
 * one list. reload drops the items and any tracked request, then fetches the first page. loadMore
 * continues from the metadata of the last response, and getMedia calls it when the asked index
 * comes near the end, so reading items drives paging. Only one request is tracked at a time, and
 * onFinally releases it. Listeners hear about each successful page and about reload failures;
 * loadMore installs no failure callback.
 */
package com.naver.glink.android.sdk.ui.media;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.api.response.AllMediaResponse;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.model.Menu;

import java.util.ArrayList;
import java.util.List;

public class MediaLoader {

    private static final int PAGE_SIZE = 20;
    /**
     * Ten items before the end of the loaded list, the next page starts loading.
     */
    private static final int PREFETCH_THRESHOLD = PAGE_SIZE / 2;

    public interface LoadListener {

        void onLoaded(boolean success, AllMediaResponse response);
    }

    private final Activity activity;
    final Menu.Type type;
    private List<ArticleMedia> items;
    /**
     * The request in flight, or null; loadMore starts nothing while it is set.
     */
    private Request<AllMediaResponse> request;
    /**
     * The latest successful page; its metadata is the cursor for the next page, and it is null
     * before the first success or after reload.
     */
    private AllMediaResponse lastResponse;
    private List<LoadListener> listeners;

    MediaLoader(Activity activity, Menu.Type type) {
        this.activity = activity;
        this.type = type;
        this.items = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    public boolean isVideos() {
        return type == Menu.Type.VIDEOS;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    int indexOf(ArticleMedia media) {
        return items.indexOf(media);
    }

    public ArticleMedia getMedia(int index) {
        // start fetching the next page when the requested index nears the end
        if (size() < index + PREFETCH_THRESHOLD) {
            // Example: with 20 items, index 11 gives 20 < 21 and loads more; index 10 gives 20 <
            // 20, which is false.
            loadMore();
        }
        // The load above is asynchronous, so the index must already be below size().
        return items.get(index);
    }

    void reload() {
        // Any first-page or next-page request still tracked is cancelled before the list is
        // cleared.
        if (request != null) {
            request.cancel();
            request = null;
        }
        lastResponse = null;
        items.clear();
        // Null metadata makes createRequest ask for the first page.
        request = createRequest(null);
        request.execute(activity, new RequestListener<AllMediaResponse>() {
            @Override
            public void onSuccess(AllMediaResponse response) {
                lastResponse = response;
                items.addAll(response.getItems());
                notifyListeners(true, response);
            }

            @Override
            public void onFailure(AllMediaResponse response, VolleyError error) {
                notifyListeners(false, response);
            }

            @Override
            public void onFinally(AllMediaResponse response, VolleyError error) {
                // Clearing the tracked request lets loadMore start the next page.
                request = null;
            }
        });
    }

    private void loadMore() {
        // The next page is fetched only when a page with metadata exists, no request is tracked
        // and that page was not the last.
        if (lastResponse != null && lastResponse.metadata != null && request == null && !lastResponse.metadata.isLast) {
            request = createRequest(lastResponse.metadata);
            request.execute(activity, new RequestListener<AllMediaResponse>() {
                @Override
                public void onSuccess(AllMediaResponse response) {
                    lastResponse = response;
                    items.addAll(response.getItems());
                    notifyListeners(true, response);
                }

                @Override
                public void onFinally(AllMediaResponse response, VolleyError error) {
                    request = null;
                }
            });
        }
    }

    private Request<AllMediaResponse> createRequest(final AllMediaResponse.Metadata metadata) {
        final Request<AllMediaResponse> request;

        // -1 for both cursor values asks for the first page.
        int lastArticleId = metadata != null ? metadata.lastArticleId : -1;
        int lastAttachId = metadata != null ? metadata.lastAttachId : -1;

        switch (type) {
            case VIDEOS:
                // usesLocalApi picks between Requests and GRequests for the same paged call.
                if (GlinkHelper.usesLocalApi()) {
                    request = Requests.videosRequest(PAGE_SIZE, lastArticleId, lastAttachId);
                } else {
                    request = GRequests.videosRequest(PAGE_SIZE, lastArticleId, lastAttachId);
                }
                break;
            case IMAGES:
                if (GlinkHelper.usesLocalApi()) {
                    request = Requests.photosRequest(PAGE_SIZE, lastArticleId, lastAttachId);
                } else {
                    request = GRequests.photosRequest(PAGE_SIZE, lastArticleId, lastAttachId);
                }
                break;
            default:
                // Only VIDEOS and IMAGES are supported; any other menu type throws
                // IllegalStateException.
                throw new IllegalStateException("지원하지 않는 메뉴 타입입니다.");
        }
        return request;
    }

    public void addListener(LoadListener listener) {
        // Adding the same listener twice has no effect, so repeated onResume calls register it
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(boolean success, AllMediaResponse response) {
        for (LoadListener listener : listeners) {
            listener.onLoaded(success, response);
        }
    }
}
