package com.naver.glink.android.sdk.ui.viewer;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.media.MediaListFragment;
import com.naver.glink.android.sdk.ui.viewer.source.ArticleMediaList;
import com.naver.glink.android.sdk.ui.viewer.source.MediaSource;
import com.naver.glink.android.sdk.util.EventBus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Full-screen viewer that pages the media of a source as MediaFragments. Only the current page is
 * full screen, and a small top bar (close, "n / count") shows or hides on VisibilityEvent.
 */
public class MediaViewerDialog extends DialogFragment {
    private static final String ARG_FROM = "from";
    private static final String ARG_SOURCE = "source";

    public enum From {
        ARTICLE, ALL_MEDIA, PROFILE
    }

    /**
     * -1 toggles the viewer's controls; any other value is set as their visibility.
     */
    public static class VisibilityEvent {
        public final int visibility;

        public VisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    private From from;
    private MediaSource source;
    /**
     * The page to open first; after that, the current page after each change.
     */
    private int position;

    private ViewPager viewPager;
    private MediaPagerAdapter adapter;
    private View controls;
    private TextView pageView;

    public static MediaViewerDialog newInstance(From from, MediaSource source, int position) {
        MediaViewerDialog dialog = new MediaViewerDialog();
        // The args keep a fixed list of media for the system to recreate the viewer with; a source
        // over a loader lives only in the field.
        Bundle args = new Bundle();
        args.putSerializable(ARG_FROM, from);
        if (source instanceof Serializable) {
            args.putSerializable(ARG_SOURCE, (Serializable) source);
        }
        dialog.setArguments(args);
        dialog.from = from;
        dialog.source = source;
        dialog.position = position;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A black full-screen theme without a title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // source is null only after recreation. newInstance sets the fields directly, and fields
        // do not survive recreation.
        if (source == null) {
            // Recreated by the system, which restores the pager's page and its fragments. Without a
            // source in the args the viewer has nothing to page, so it closes.
            from = (From) getArguments().getSerializable(ARG_FROM);
            source = (MediaSource) getArguments().getSerializable(ARG_SOURCE);
            if (source == null) {
                // An empty source gives a count of 0, so onViewCreated and the adapter never see a
                // null source before the dismiss takes effect.
                source = new ArticleMediaList(new ArrayList<ArticleMedia>());
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_media_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        controls = view.findViewById(R.id.viewer_controls);
        pageView = (TextView) view.findViewById(R.id.viewer_page);
        view.findViewById(R.id.viewer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.media_view_pager);
        adapter = new MediaPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // false jumps straight to the starting page, with no scroll animation.
        viewPager.setCurrentItem(position, false);
        // Set after the first setCurrentItem, so only later page changes are reported.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MediaViewerDialog.this.position = position;
                updatePageText();
                // Only for ALL_MEDIA is the media now shown posted as a MediaEvent.
                if (from == From.ALL_MEDIA) {
                    EventBus.post(new MediaListFragment.MediaEvent(source.getMedia(position)));
                }
            }
        });

        // A source that grows adds pages, and the pager and the page text follow it.
        source.setListener(new MediaSource.Listener() {
            @Override
            public void onChanged() {
                adapter.notifyDataSetChanged();
                updatePageText();
            }
        });
        updatePageText();
    }

    private void updatePageText() {
        // Page numbers start at 1: item 0 of a 12-item source passes 1 and 12 to the format.
        pageView.setText(getString(R.string.viewer_page_format, viewPager.getCurrentItem() + 1, source.getCount()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a VisibilityEvent posted while paused is not received.
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // A source over a loader can outlive this view. Unhooking it stops onChanged from reaching
        // the destroyed adapter and page text.
        source.setListener(null);
        super.onDestroyView();
    }

    @Subscribe
    public void onVisibilityEvent(VisibilityEvent event) {
        if (event.visibility == -1) {
            // Toggles between VISIBLE and GONE. An INVISIBLE bar counts as hidden and becomes
            // VISIBLE.
            controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            controls.setVisibility(event.visibility);
        }
    }

    /**
     * One MediaFragment per page in the child fragment manager, tagged with its position. A page
     * that leaves the pager's window is removed, so its fragment is destroyed and releases its
     * holder.
     */
    private class MediaPagerAdapter extends PagerAdapter {
        private final FragmentManager fragmentManager;
        /**
         * One transaction per pager update. It is opened on demand by instantiateItem or
         * destroyItem and committed in finishUpdate.
         */
        private FragmentTransaction transaction;
        private MediaFragment primary;

        MediaPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return source.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // A page the system restored with the viewer is shown again.
            String tag = "media:" + position;
            MediaFragment fragment = (MediaFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = MediaFragment.newInstance(source.getMedia(position));
                transaction.add(container.getId(), fragment, tag);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.remove((Fragment) object);
        }

        /**
         * The current page becomes full screen and the one before it leaves full screen.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // setPrimaryItem is called on every pager update. Acting only on a change means each
            // page enters or leaves full screen once per switch.
            if (object != primary) {
                if (primary != null) {
                    primary.setFullScreen(false);
                }
                primary = (MediaFragment) object;
                if (primary != null) {
                    primary.setFullScreen(true);
                }
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // Allows state loss so a page change after the state is saved does not throw.
                transaction.commitAllowingStateLoss();
                transaction = null;
                // Runs the commit at once so the fragments' views exist before the pager calls
                // isViewFromObject.
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page only matches once its fragment has created its view.
            return ((Fragment) object).getView() == view;
        }
    }
}
