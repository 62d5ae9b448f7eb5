/*
 * Shows one article photo or video as a fragment page. newInstance stores the media in the
 * arguments, onCreate reads it back, onCreateView inflates the layout that matches the media kind,
 * and onViewCreated builds the matching holder and binds it with the current full-screen flag. The
 * holder is the shared state: setFullScreen rebinds it, isPlaying asks it, and onLowMemory and
 * onDestroy tell it to release.
 */
package com.naver.glink.android.sdk.ui.viewer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.holder.MediaHolder;

public class MediaFragment extends Fragment {
    private static final String ARG_MEDIA = "media";
    private ArticleMedia media;
    private MediaHolder holder;
    /**
     * Starts false; kept here so a holder created later in onViewCreated is bound with the last
     * value passed to setFullScreen.
     */
    private boolean fullScreen;

    public static MediaFragment newInstance(ArticleMedia media) {
        // The args keep media, also when the system recreates the fragment; onCreate reads it
        // from them. A null media gives no view and no holder.
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEDIA, media);

        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built any other way has none to read.
        media = (ArticleMedia) getArguments().getSerializable(ARG_MEDIA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MediaViewerLauncher.createView(media, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (media != null) {
            // A view made again for the same fragment gets a new holder: the old one lets go first.
            if (holder != null) {
                holder.release();
            }
            holder = MediaViewerLauncher.createHolder(media, view);
            holder.bind(getActivity(), media, fullScreen);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (holder != null) {
            holder.release();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (holder != null) {
            holder.release();
        }
    }

    /**
     * Stores the flag first, then rebinds at once if a holder exists; without a holder the value
     * waits for onViewCreated.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (holder != null) {
            holder.bind(getActivity(), media, fullScreen);
        }
    }

    public boolean isPlaying() {
        // False until a holder exists, for example with null media or before the view is created.
        return holder != null && holder.isPlaying();
    }
}
