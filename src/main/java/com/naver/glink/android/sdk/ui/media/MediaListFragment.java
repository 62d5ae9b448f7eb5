/*
 * Shows one menu's images or videos as a grid under a menu header, with pull-to-refresh and back,
 * write and search buttons. onViewCreated builds a MediaLoader and wraps it in a MediaGridAdapter.
 * The fragment listens to load results only between onResume and onPause, and it starts a reload
 * when resumed with no items. A reload first loads the cafe response and then asks the loader for
 * the first page; the load listener either refreshes the grid or shows the error. Subscriber
 * methods turn grid clicks into opening the media viewer or the article, and turn a MediaEvent
 * into a selection change with a scroll to its row.
 */
package com.naver.glink.android.sdk.ui.media;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.util.Dimens;
import com.naver.glink.android.sdk.api.CacheRequests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.response.AllMediaResponse;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.articles.ArticleUtils;
import com.naver.glink.android.sdk.ui.fragment.BaseListFragment;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerLauncher;
import com.naver.glink.android.sdk.ui.viewer.source.MediaListSource;
import com.squareup.otto.Subscribe;

public class MediaListFragment extends BaseListFragment {

    private static final String ARG_MENU = "com.naver.glink.ARG_MENU";

    private Menu menu;
    private View header;
    private SwipeRefreshLayout refreshLayout;

    private int columns;
    private MediaLoader loader;
    /**
     * Called for each loader result while resumed; in every case it stops the refresh spinner,
     * including when the reload came from onResume rather than a pull.
     */
    private MediaLoader.LoadListener loadListener = new MediaLoader.LoadListener() {
        @Override
        public void onLoaded(boolean success, AllMediaResponse response) {
            if (success) {
                hideErrorView();
                getMediaAdapter().notifyDataSetChanged();
            } else {
                showResponseError(response);
            }
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public ListAdapter getListAdapter() {
        return getMediaAdapter();
    }

    /**
     * The menu travels in the arguments Bundle, which the framework restores when the fragment is
     * recreated.
     */
    public static MediaListFragment newInstance(Menu menu) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MENU, menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            menu = getArguments().getParcelable(ARG_MENU);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On tablets the header becomes a list header view, so it scrolls with the grid; phones
        // use the header view already in the layout.
        if (GlinkHelper.isTablet()) {
            view.findViewById(R.id.header_for_portrait).setVisibility(View.GONE);
            header = LayoutInflater.from(getActivity()).inflate(R.layout.item_articles_header, getListView(), false);
            // The header is added before setListAdapter below, which older ListView versions
            // require for header views.
            getListView().addHeaderView(header);
        } else {
            header = view.findViewById(R.id.header_for_portrait);
        }

        bindHeader(menu);

        // Must match the adapter's column count, because selectMedia uses it to turn an item index
        // into a row.
        columns = GlinkHelper.isTablet() ? 3 : 2;
        loader = new MediaLoader(getActivity(), menu.getType());
        setListAdapter(new MediaGridAdapter(getActivity(), columns, loader));

        showEmptyState(R.drawable.gl_ls_icon_warningbic, R.string.article_empty);
        // The empty state starts hidden, so it does not appear before the first page has loaded.
        getListView().getEmptyView().setVisibility(View.INVISIBLE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkHelper.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }
        });

        setupButtons(view);
    }

    private void setupButtons(View view) {
        View backView = view.findViewById(R.id.back);
        ArticleUtils.setBackButton(backView);

        View writeView = view.findViewById(R.id.article_write);
        ArticleUtils.setWriteButton(this, writeView, -1);

        View searchView = view.findViewById(R.id.search);
        GlinkHelper.getTheme().applyIcon(searchView, R.drawable.gl_btn_flsearch);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search loads the menus response and opens the all-articles menu built from its
                // metadata.
                CacheRequests.loadMenusResponse(getActivity(), new RequestListener<Responses.MenusResponse>(true) {
                    @Override
                    public void onSuccess(Responses.MenusResponse response) {
                        Menu menu = Menu.allArticles(response.metadata.allPosts);
                        TabsHelper.openMenu(menu);
                    }
                });
            }
        });
    }

    private void bindHeader(Menu menu) {
        if (menu != null) {
            bindHeaderView(header, menu);
            bindHeaderView(getListView().getEmptyView().findViewById(R.id.empty_header_for_portrait), menu);
        }
    }

    /**
     * Used for both the list header and the empty view's header, so both show the same padding and
     * name.
     */
    private void bindHeaderView(View header, Menu menu) {
        int sidePadding = Dimens.dpByScreen(24, 18);
        header.setPadding(sidePadding, sidePadding, sidePadding, 0);

        TextView name = (TextView) header.findViewById(R.id.menu_name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GlinkHelper.isTablet() ? 20 : 16);
        name.setText(menu.getMenuName());

        // Image grids hide the divider under the header.
        if (menu.getType() == Menu.Type.IMAGES) {
            header.findViewById(R.id.header_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // addListener ignores a listener that is already registered.
        loader.addListener(loadListener);
        // The loader outlives pause and resume, so a reload happens only when it holds no items.
        if (loader.isEmpty()) {
            onRetry();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Results that arrive while paused are not delivered to this fragment, but the loader
        // still stores them.
        loader.removeListener(loadListener);
    }

    @Override
    public void onRetry() {
        // The cafe response is loaded before the media reload. On its failure the error is shown,
        // refreshing stops and the current items stay.
        CacheRequests.loadCafeResponse(getActivity(), new RequestListener<Responses.CafeResponse>() {
            @Override
            public void onSuccess(Responses.CafeResponse response) {
                // The load listener ends the refresh spinner after this page loads or fails.
                loader.reload();
            }

            @Override
            public void onFailure(Responses.CafeResponse response, VolleyError error) {
                showResponseError(response);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public MediaGridAdapter getMediaAdapter() {
        return (MediaGridAdapter) super.getListAdapter();
    }

    /**
     * Ignores null and media that are already selected. Example: a tablet with 3 columns and 1
     * header view, with media at index 7, scrolls to row 7 / 3 + 1 = 3.
     */
    private void selectMedia(ArticleMedia media) {
        if (media != null && !media.equals(getMediaAdapter().getSelected())) {
            getMediaAdapter().setSelected(media);

            int position = loader.indexOf(media) / columns + getListView().getHeaderViewsCount();
            getListView().setSelection(position);
        }
    }

    /**
     * Media with an error are ignored. Otherwise the viewer opens at the media's position, and
     * MediaListSource gives it the loader.
     */
    @Subscribe
    public void onMediaOpen(MediaGridAdapter.MediaClickEvent event) {
        if (!event.media.hasError()) {
            int index = loader.indexOf(event.media);
            MediaListSource source = new MediaListSource(loader);
            MediaViewerDialog viewerDialog = MediaViewerDialog.newInstance(MediaViewerDialog.From.ALL_MEDIA, source, index);
            MediaViewerLauncher.showDialog(getActivity().getFragmentManager(), viewerDialog);
        }
    }

    /**
     * Opens the article that holds the tapped media; media with an error are ignored.
     */
    @Subscribe
    public void onMediaTap(MediaGridAdapter.MediaSelectEvent event) {
        if (!event.media.hasError()) {
            TabsHelper.openArticle(event.media.articleId);
        }
    }

    /**
     * Carries the media to select; onMediaEvent handles it.
     */
    public static class MediaEvent {

        final ArticleMedia media;

        public MediaEvent(ArticleMedia media) {
            this.media = media;
        }
    }

    @Subscribe
    public void onMediaEvent(MediaEvent event) {
        selectMedia(event.media);
    }
}
