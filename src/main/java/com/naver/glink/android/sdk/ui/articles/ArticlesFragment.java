/*
 * Shows the subjects of all the cafe's articles in a list, loaded by onRetry when the view is
 * created, on pull-to-refresh and after a WrittenEvent. Each load fills the articles list and the
 * adapter together in the same order, so a list position maps straight to the article whose id a
 * tap opens. At most one request is held at a time: a new load cancels the running one, and
 * destroying the view cancels it too.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.fragment.BaseListFragment;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The all-articles menu: the subjects of the cafe's articles; a tap opens the article.
 */
public class ArticlesFragment extends BaseListFragment {

    /**
     * Key under which newInstance stores the menu and onCreate reads it back.
     */
    private static final String ARG_MENU = "com.naver.glink.ARG_MENU";

    private Menu menu;
    private SwipeRefreshLayout refreshLayout;
    private ArrayAdapter<String> adapter;
    /**
     * Runs parallel to the adapter, entry for entry, because the adapter holds only subject
     * strings; onListItemClick looks up the article id here by list position.
     */
    private final List<GResponses.ArticleResponse> articles = new ArrayList<GResponses.ArticleResponse>();
    /**
     * The load in flight, or null once it has finished or been cancelled.
     */
    private Request<GResponses.ArticlesResponse> request;

    public static ArticlesFragment newInstance(Menu menu) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MENU, menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the menu is set before onViewCreated uses its name and id.
        menu = getArguments().getParcelable(ARG_MENU);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.header_for_portrait).findViewById(R.id.menu_name)).setText(menu.getMenuName());
        ((TextView) view.findViewById(R.id.empty_header_for_portrait).findViewById(R.id.menu_name)).setText(menu.getMenuName());

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        showEmptyState(R.drawable.gl_ls_icon_warningbic, R.string.article_empty);
        // Hidden until the list reports its data, so the empty message does not show while the
        // first load is still running.
        getListView().getEmptyView().setVisibility(View.INVISIBLE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkHelper.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }
        });

        ArticleUtils.setBackButton(view.findViewById(R.id.back));
        ArticleUtils.setWriteButton(this, view.findViewById(R.id.article_write), menu.getMenuId());
        view.findViewById(R.id.search).setVisibility(View.GONE);

        // First load; refresh and the error panel's retry take this same path.
        onRetry();
    }

    @Override
    public void onRetry() {
        // A load still running is cancelled so that two responses cannot both refill the list.
        if (request != null) {
            request.cancel();
        }
        // Chooses the local or the remote request builder on each load, both with the same
        // argument.
        request = GlinkHelper.usesLocalApi() ? Requests.articlesRequest(-1) : GRequests.articlesRequest(-1);
        request.execute(getActivity(), new RequestListener<GResponses.ArticlesResponse>() {
            @Override
            public void onSuccess(GResponses.ArticlesResponse response) {
                hideErrorView();
                // Both are cleared before refilling, so a reload replaces the list instead of
                // appending to it. A response of three articles gives positions 0 to 2 holding
                // articles 0 to 2; a null articles field leaves the list empty.
                articles.clear();
                adapter.clear();
                if (response.articles != null) {
                    for (GResponses.ArticleResponse article : response.articles) {
                        articles.add(article);
                        adapter.add(article.subject);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(GResponses.ArticlesResponse response, VolleyError error) {
                // The list keeps what it showed before the failed load.
                showResponseError(response);
            }

            @Override
            public void onFinally(GResponses.ArticlesResponse response, VolleyError error) {
                // Runs after both success and failure: the field is cleared, so the next onRetry
                // has nothing to cancel, and the refresh spinner stops.
                request = null;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Valid because articles and the adapter are filled in the same order.
        TabsHelper.openArticle(articles.get(position).articleId);
    }

    /**
     * A new article was posted: the list reloads.
     */
    @Subscribe
    public void onWritten(WriteFragment.WrittenEvent event) {
        onRetry();
    }

    @Override
    public void onDestroyView() {
        // Cancelled here so that no listener callback touches the destroyed view or the refresh
        // layout.
        if (request != null) {
            request.cancel();
            request = null;
        }
        super.onDestroyView();
    }
}
