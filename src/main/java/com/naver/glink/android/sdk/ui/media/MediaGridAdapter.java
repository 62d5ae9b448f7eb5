/*
 * Shows the media held by a MediaLoader as a ListView of rows, each row holding a fixed number of
 * cells. getCount and getItem turn the loader's flat item list into row slices, and getView reuses
 * a row view whose RowHolder owns one inflated cell per column. Each cell's ItemHolder binds the
 * thumbnail, type icons, error message and selection highlight. Cell sizes are computed once in
 * the constructor from the screen dimensions and the column count. Tapping a thumbnail, or a whole
 * cell in a video grid, stores the selection, redraws the list and posts an EventBus event for the
 * hosting fragment.
 */
package com.naver.glink.android.sdk.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.util.Dimens;
import com.naver.glink.android.sdk.util.EventBus;

import java.util.ArrayList;
import java.util.List;

class MediaGridAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Cells per row; it must be at least 1 because getCount, getItem and the item width formula
     * divide by it.
     */
    private final int columns;
    private final MediaLoader loader;

    private final int verticalPadding;
    private final int sidePadding;
    private final int gap;
    /**
     * Pixel width of one cell, shared by the Glide override size and the thumbnail height; see the
     * constructor for how it is derived.
     */
    private final int itemWidth;
    private final int thumbHeight;

    /**
     * Media drawn with the overlay and theme-coloured text, matched with equals in
     * ItemHolder.bind; null means no cell is highlighted.
     */
    private ArticleMedia selected;

    /**
     * Posted when a whole cell of a video grid is clicked; MediaListFragment opens the media's
     * article in response.
     */
    static class MediaSelectEvent {

        final ArticleMedia media;

        MediaSelectEvent(ArticleMedia media) {
            this.media = media;
        }
    }

    /**
     * Posted when a thumbnail is clicked; MediaListFragment opens the media viewer at that item in
     * response.
     */
    static class MediaClickEvent {

        final ArticleMedia media;

        MediaClickEvent(ArticleMedia media) {
            this.media = media;
        }
    }

    /**
     * View lookups for one cell, created once per inflated cell and kept as that cell's tag so
     * rebinding needs no findViewById.
     */
    private class ItemHolder {

        ImageView thumbnail;
        ImageView movieIcon, gifIcon;
        TextView subject, date;
        View loadingView;
        TextView errorText;
        View selectedOverlay;

        ItemHolder(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_image);
            movieIcon = (ImageView) view.findViewById(R.id.movie_icon);
            gifIcon = (ImageView) view.findViewById(R.id.gif_icon);
            subject = (TextView) view.findViewById(R.id.subject);
            date = (TextView) view.findViewById(R.id.date);
            loadingView = view.findViewById(R.id.error_or_loading_view);
            errorText = (TextView) view.findViewById(R.id.error_message);
            selectedOverlay = view.findViewById(R.id.selected_overlay);
            // The overlay uses the theme colour with alpha 0x66 out of 0xFF, so the thumbnail
            // stays visible under the highlight.
            selectedOverlay.setBackgroundColor(GlinkHelper.getTheme().withAlpha(0x66));

            // Titles and dates are shown only in video grids; image grids keep the cell to the
            // thumbnail alone.
            subject.setVisibility(loader.type == Menu.Type.VIDEOS ? View.VISIBLE : View.GONE);
            date.setVisibility(loader.type == Menu.Type.VIDEOS ? View.VISIBLE : View.GONE);
        }


        void bind(Context context, final ArticleMedia media) {

            // Errored media show the message in place of a thumbnail; no image load and no
            // thumbnail click listener is set, and what the cell showed before is cleared.
            if (media.hasError()) {
                errorText.setText(media.getErrorMessage());
                errorText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                thumbnail.setOnClickListener(null);
                // Cells are recycled, so any pending load for the previous media is cleared here;
                // otherwise its thumbnail could land in this cell later.
                Glide.clear(thumbnail);
                movieIcon.setVisibility(View.INVISIBLE);
                gifIcon.setVisibility(View.INVISIBLE);
                selectedOverlay.setVisibility(View.GONE);
            } else {
                errorText.setVisibility(View.GONE);
                // The loading view covers the thumbnail until the bitmap arrives; only
                // onResourceReady hides it.
                loadingView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(media.getThumbnailUri())
                        .asBitmap()
                        .centerCrop()
                        .dontAnimate()
                        .override(itemWidth, thumbHeight)
                        .listener(new RequestListener<Uri, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure as usual; the
                                // loading view stays visible because only a ready bitmap hides it.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                loadingView.setVisibility(View.GONE);

                                // Returning false lets Glide put the bitmap into the thumbnail
                                // view itself.
                                return false;
                            }
                        })
                        .into(thumbnail);

                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelected(media);
                        EventBus.post(new MediaClickEvent(media));
                    }
                });
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // between media types.
                movieIcon.setVisibility(media.isVideo() ? View.VISIBLE : View.INVISIBLE);
                gifIcon.setVisibility(media.gif ? View.VISIBLE : View.INVISIBLE);

                if (media.isVideo()) {
                    subject.setText(media.subject);
                    date.setText(media.getFormattedWriteDate());
                }

                // The local name hides the field, hence the qualified
                // MediaGridAdapter.this.selected.
                boolean selected = media.equals(MediaGridAdapter.this.selected);
                selectedOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
                subject.setTextColor(selected ? GlinkHelper.getTheme().primaryColor : Color.parseColor("#212121"));
                date.setTextColor(selected ? GlinkHelper.getTheme().primaryColor : Color.parseColor("#757575"));
            }
        }

    }

    /**
     * One row's cell views, built once when the row view is first used and kept as the row view's
     * tag for reuse.
     */
    private class RowHolder {

        private int columns;
        private List<View> views;

        RowHolder(ViewGroup parent, LayoutInflater inflater, int columns) {
            this.columns = columns;
            views = new ArrayList<>();
            for (int i = 0; i < columns; i++) {
                View view = inflater.inflate(R.layout.item_all_media_item, parent, false);
                view.setTag(new ItemHolder(view));
                View thumbnail = view.findViewById(R.id.thumbnail_layout);
                ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
                // Every cell's thumbnail area gets the same fixed height, computed in the adapter
                // constructor.
                layoutParams.height = thumbHeight;
                thumbnail.setLayoutParams(layoutParams);

                // The gap is put only before cells after the first, so a row of n cells has n - 1
                // gaps, as the itemWidth formula assumes.
                if (i > 0) {
                    Dimens.setMargins(view, gap, -1, -1, -1);
                }

                parent.addView(view);
                views.add(view);
            }
        }

        /**
         * The last row can hold fewer items than columns; the missing cells become INVISIBLE
         * instead of GONE, so the remaining cells keep their width and position.
         */
        void bind(Context context, List<ArticleMedia> items) {
            for (int i = 0; i < columns; i++) {
                View view = views.get(i);
                final ArticleMedia media;
                if (i < items.size()) {
                    media = items.get(i);
                } else {
                    media = null;
                }
                if (media == null) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);

                    // Only video grids get a whole-cell click listener. The loader type never
                    // changes for a given adapter, so image cells never get one.
                    if (loader.isVideos()) {
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                setSelected(media);
                                EventBus.post(new MediaSelectEvent(media));
                            }
                        });
                    }

                    ItemHolder holder = (ItemHolder) view.getTag();
                    holder.bind(context, media);
                }
            }
        }
    }

    /**
     * Sizes are fixed at construction, so a change of screen dimensions needs a new adapter.
     */
    MediaGridAdapter(@NonNull Context context, int columns, MediaLoader loader) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.columns = columns;
        this.loader = loader;

        verticalPadding = loader.isVideos() ? Dimens.dp(8) : Dimens.dpByScreen(5, 8);
        sidePadding = Dimens.dpByScreen(24, 18);
        gap = Dimens.dpByScreen(5, 8);

        int contentWidth = GlinkHelper.isTablet() ? GlinkHelper.getDimensions().contentWidth : GlinkHelper.getDimensions().gridUnit * 5;
        // Example: contentWidth 1000, sidePadding 48, gap 16, 3 columns gives (1000 - 96 - 32) / 3
        // = 290 after integer division.
        itemWidth = (contentWidth - sidePadding * 2 - gap * (columns - 1)) / columns;
        // Video thumbnails are about 16:9, so a 290 wide cell gets (int) 162.4 = 162; image
        // thumbnails are square at 290.
        thumbHeight = loader.isVideos() ? (int) (itemWidth * 0.56) : itemWidth;
    }

    /**
     * Example: 7 items in 3 columns give 7 / 3 = 2 full rows plus 1 for the remainder, 3 rows in
     * all; 0 items give 0 rows.
     */
    @Override
    public int getCount() {
        // one row per group of columns, plus a partial last row
        int size = loader.size();
        return size / columns + (size % columns > 0 ? 1 : 0);
    }

    /**
     * Returns a new list holding that row's slice of the loader. For example, position 2 with 3
     * columns and 7 items gives index 6 and last min(9, 7) = 7, so one item.
     */
    @Override
    public Object getItem(int position) {
        int index = position * columns;
        int last = Math.min((position + 1) * columns, loader.size());
        List<ArticleMedia> items = new ArrayList<>();
        while (index < last) {
            // getMedia can start fetching the next page, so binding rows near the end drives
            // paging.
            ArticleMedia item = loader.getMedia(index);
            items.add(item);
            index += 1;
        }
        return items;
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_all_media_row, parent, false);
        }
        // Video rows get padding above and below. Image rows get it below only, so the space
        // between image rows is one verticalPadding.
        if (loader.isVideos()) {
            convertView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        } else {
            convertView.setPadding(sidePadding, 0, sidePadding, verticalPadding);
        }

        // A freshly inflated row has no tag. The RowHolder built here adds its cells to that row,
        // so a recycled row already has cells for this column count.
        RowHolder holder = (RowHolder) convertView.getTag();
        if (holder == null) {
            holder = new RowHolder((ViewGroup) convertView, inflater, columns);
            convertView.setTag(holder);
        }

        // getItem always returns a List<ArticleMedia>, so this cast matches it.
        List<ArticleMedia> items = (List<ArticleMedia>) getItem(position);
        holder.bind(context, items);

        return convertView;
    }

    ArticleMedia getSelected() {
        return selected;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, which moves the overlay and the text colours
     * to the new selection; passing null clears the highlight.
     */
    void setSelected(ArticleMedia selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }
}
