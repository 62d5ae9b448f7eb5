package com.naver.glink.android.sdk.ui.viewer.holder;

import android.app.Activity;
import android.view.View;

import com.naver.glink.android.sdk.api.response.ArticleMedia;

/**
 * One page of the media viewer. bind is called again whenever the page enters or leaves full
 * screen.
 */
public interface MediaHolder {
    View getView();

    void bind(Activity activity, ArticleMedia media, boolean fullScreen);

    /**
     * Called when the page's fragment is destroyed, after the page leaves the pager's window.
     */
    void release();

    boolean isPlaying();
}
