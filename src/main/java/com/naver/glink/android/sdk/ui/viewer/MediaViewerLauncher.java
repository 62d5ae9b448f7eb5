/*
 * Opens the media viewer dialog and picks the layout and holder for each media item. showMedia and
 * showImage wrap the items in a list and build the dialog, and showDialog adds it under a fixed
 * tag. createView and createHolder make the same photo-or-video choice from isPhoto, so a holder
 * is built for the layout inflated for that media.
 */
package com.naver.glink.android.sdk.ui.viewer;

import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.source.ArticleMediaList;
import com.naver.glink.android.sdk.ui.viewer.holder.MediaHolder;
import com.naver.glink.android.sdk.ui.viewer.holder.PhotoHolder;
import com.naver.glink.android.sdk.ui.viewer.holder.VideoHolder;

import java.util.Arrays;
import java.util.List;

public class MediaViewerLauncher {
    /**
     * The tag lets showDialog find a dialog already added, so a second call while one is shown
     * adds nothing.
     */
    private static final String TAG = "com.naver.glink.image-viwer";

    public static void showMedia(FragmentManager fragmentManager, MediaViewerDialog.From from,
                                 List<ArticleMedia> medias, int position) {
        ArticleMediaList mediaList = new ArticleMediaList(medias);
        MediaViewerDialog dialog = MediaViewerDialog.newInstance(from, mediaList, position);
        showDialog(fragmentManager, dialog);
    }

    public static void showImage(FragmentManager fragmentManager, String url) {
        // Wraps the single url in a one-item list and opens it at position 0.
        List<ArticleMedia> list = ArticleMedia.from(Arrays.asList(url));
        showMedia(fragmentManager, MediaViewerDialog.From.PROFILE, list, 0);
    }

    public static void showDialog(FragmentManager fragmentManager, MediaViewerDialog dialog) {
        // A null manager or an existing fragment under the tag makes this a no-op.
        if (fragmentManager != null && fragmentManager.findFragmentByTag(TAG) == null) {
            fragmentManager.beginTransaction().add(dialog, TAG).commit();
        }
    }

    static View createView(ArticleMedia media, LayoutInflater inflater, ViewGroup container) {
        if (media == null) {
            return null;
        }

        View view;
        if (media.isPhoto()) {
            view = inflater.inflate(R.layout.item_photo_media_viewer, container, false);
        } else {
            view = inflater.inflate(R.layout.item_video_media_viewer, container, false);
        }
        return view;
    }

    static MediaHolder createHolder(ArticleMedia media, View view) {
        MediaHolder holder;
        // Requires non-null media, unlike createView; the fragment only calls it when media is
        // set.
        if (media.isPhoto()) {
            holder = new PhotoHolder(view);
        } else {
            holder = new VideoHolder(view);
        }
        return holder;
    }
}
