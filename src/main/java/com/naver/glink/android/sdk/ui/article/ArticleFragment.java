/*
 * Loads one article by id and lists it. The adapter turns the response into rows: the response
 * itself as the header, then each viewer image, then each video, each bound by its own holder.
 * GlinkHelper.usesLocalApi chooses between the local API and the G API, and the result is applied
 * through runWhenResumed. The article field outlives the view, so onViewCreated binds it again and
 * onResume fetches only while it is still null. showMoreActions and onMediaClick are public for
 * other code to call.
 */
package com.naver.glink.android.sdk.ui.article;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.ui.article.holder.ArticleHeaderHolder;
import com.naver.glink.android.sdk.ui.article.holder.ArticleImageHolder;
import com.naver.glink.android.sdk.ui.article.holder.ArticleVideoHolder;
import com.naver.glink.android.sdk.ui.articles.ArticleUtils;
import com.naver.glink.android.sdk.ui.fragment.BaseListFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStacks;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.naver.glink.android.sdk.ui.write.model.ImageAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * One article: a header row, then a row for each viewer image, then a row for each video. Each
 * row view's tag is its holder.
 */
public class ArticleFragment extends BaseListFragment {

    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";

    /**
     * Comes from the arguments that newInstance sets.
     */
    private int articleId;
    /**
     * Stays null until the first successful load. Its non-null value is what stops onResume from
     * loading again.
     */
    private GResponses.ArticleResponse article;
    private ArticleAdapter adapter;

    public static ArticleFragment newInstance(int articleId) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance. Without them getArguments returns null and this
        // line throws.
        articleId = getArguments().getInt(ARG_ARTICLE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.article_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArticleUtils.setBackButton(view.findViewById(R.id.back));

        // A view made again (back from another screen) shows the article already loaded.
        adapter = new ArticleAdapter();
        // Passing null leaves the list empty until onRetry succeeds.
        adapter.setArticle(article);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A loaded article is not fetched again when the screen comes back. After a failed load,
        // each resume tries again.
        if (article == null) {
            onRetry();
        }
    }

    @Override
    public void onRetry() {
        // Clears the previous failure first, so it does not stay on screen while the new request
        // runs.
        hideErrorView();
        // Both builders return a Request of the same response type, so the listener below serves
        // either API.
        Request<GResponses.ArticleResponse> request = GlinkHelper.usesLocalApi() ?
                Requests.articleRequest(articleId) : GRequests.articleRequest(articleId);
        request.execute(getActivity(), new RequestListener<GResponses.ArticleResponse>(true) {
            @Override
            public void onSuccess(final GResponses.ArticleResponse response) {
                runWhenResumed(new Runnable() {
                    @Override
                    public void run() {
                        // The field and the adapter change together inside one runnable. This
                        // keeps the header, which binds the field, in step with the rows.
                        article = response;
                        adapter.setArticle(response);
                    }
                });
            }

            @Override
            public void onFailure(final GResponses.ArticleResponse response, VolleyError error) {
                runWhenResumed(new Runnable() {
                    @Override
                    public void run() {
                        showResponseError(response);
                    }
                });
            }
        });
    }

    /**
     * The actions the library has for an article: reload it, or write in its menu.
     */
    public void showMoreActions() {
        // The array order fixes which: 0 is reload and 1 is write.
        CharSequence[] actions = {getString(R.string.article_action_reload), getString(R.string.article_action_write)};
        new AlertDialog.Builder(getActivity())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            onRetry();
                        } else {
                            // Any index other than 0 is the write item. It opens the editor in the
                            // menu of the loaded article.
                            FragmentStacks.addWriteFragment(getActivity(), WriteFragment.newInstance(article.menuId));
                        }
                    }
                })
                .show();
    }

    /**
     * Pauses the videos playing in the rows.
     */
    public void onMediaClick() {
        // ListView keeps child views only for rows on screen, so only the visible video rows are
        // paused.
        ListView listView = getListView();
        for (int i = 0; i < listView.getChildCount(); i++) {
            // getView stores each row's holder in its tag, so the type check finds the video rows.
            Object holder = listView.getChildAt(i).getTag();
            if (holder instanceof ArticleVideoHolder) {
                ((ArticleVideoHolder) holder).pauseIfPlaying();
            }
        }
    }

    private class ArticleAdapter extends BaseAdapter {
        /**
         * The constants must run from 0 to getViewTypeCount() - 1, as ListView requires for
         * recycling views by type.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_IMAGE = 1;
        private static final int TYPE_VIDEO = 2;

        private final List<Object> rows = new ArrayList<>();

        /**
         * The order fixes the positions. With 2 images and 1 video, position 0 is the header, 1
         * and 2 are the images, and 3 is the video.
         */
        void setArticle(GResponses.ArticleResponse article) {
            rows.clear();
            // A null article gives no rows at all, not even a header.
            if (article != null) {
                rows.add(article);
                rows.addAll(article.getAllViewerImages());
                if (article.videos != null) {
                    rows.addAll(article.videos);
                }
            }
            // Makes the ListView read the counts and views again after the rows change.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids are not stable across calls to setArticle.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three TYPE constants.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object row = rows.get(position);
            if (row instanceof GResponses.ArticleResponse) {
                return TYPE_HEADER;
            } else if (row instanceof ImageAttachment) {
                return TYPE_IMAGE;
            } else {
                // Anything else is a video, because setArticle adds only the three kinds.
                return TYPE_VIDEO;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back a convertView of the same view type only, so the tag casts below
            // match the holder built for that type.
            View view = convertView;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            switch (getItemViewType(position)) {
                // The header binds the article field, not rows.get(0). Every caller of setArticle
                // passes that same object.
                case TYPE_HEADER:
                    if (view == null) {
                        view = inflater.inflate(R.layout.article_row_header, parent, false);
                        view.setTag(new ArticleHeaderHolder(view));
                    }
                    ((ArticleHeaderHolder) view.getTag()).bind(ArticleFragment.this, article);
                    break;
                case TYPE_IMAGE:
                    if (view == null) {
                        view = inflater.inflate(R.layout.article_row_image, parent, false);
                        view.setTag(new ArticleImageHolder(view));
                    }
                    ((ArticleImageHolder) view.getTag()).bind(ArticleFragment.this, (ImageAttachment) rows.get(position), article);
                    break;
                default:
                    if (view == null) {
                        view = inflater.inflate(R.layout.article_row_video, parent, false);
                        view.setTag(new ArticleVideoHolder(view, false));
                    }
                    // play runs on every bind, including when a recycled view shows a different
                    // video.
                    GResponses.ArticleResponse.Video video = (GResponses.ArticleResponse.Video) rows.get(position);
                    ((ArticleVideoHolder) view.getTag()).play(getActivity(), video.vid, video.thumbnail);
                    break;
            }
            return view;
        }
    }
}
