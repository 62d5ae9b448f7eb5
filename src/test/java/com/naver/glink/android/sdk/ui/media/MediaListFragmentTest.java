/*
 * Robolectric tests that drive the media grid against a stub ApiServer seeded from the sample
 * JSON, read the same way as a player would see it. start() points GlinkConfig at the server,
 * starts glink in a fresh activity and returns the tab fragment once it is resumed. rows() and
 * cell() read the grid through its adapter: rows() gives the row count, and cell() binds one row
 * and picks a single column from it. Tests then wait on row counts, panel visibility or fragment
 * tags, because loading is asynchronous. tearDown must run after every test because GlinkConfig
 * and SignInService keep static state that would otherwise leak into the next test.
 */
package com.naver.glink.android.sdk.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.Await;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.CacheRequests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.articles.ArticlesFragment;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;
import com.naver.glink.android.sdk.util.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.api.ApiServer;
import stub.signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class MediaListFragmentTest {

    private ApiServer server;
    private Activity activity;

    private static JsonObject sample() throws Exception {
        return JsonParser.parseReader(new FileReader("examples/glink-sample.json")).getAsJsonObject();
    }

    /** Serves data, starts glink as a game does, waits for the first menu. */
    private MediaListFragment start(JsonObject data) throws Exception {
        server = ApiServer.start(data);
        GlinkConfig.apiBaseUrl = server.getBaseUrl();
        activity = Robolectric.setupActivity(Activity.class);
        Glink.start(activity);
        // rows() stays at -1 until the tab is a resumed MediaListFragment, so this waits only for
        // the grid to exist, not for its first page of data.
        Await.until(() -> rows() >= 0);
        return (MediaListFragment) tab();
    }

    private Fragment tab() {
        return GlinkHelper.getFragmentManager(activity).findFragmentByTag("glink.tab");
    }

    /** Rows of the resumed grid, -1 while there is none. */
    private int rows() {
        // The fragment manager can be null before glink has attached or after it stopped; -1 then
        // reads as "no grid" rather than throwing.
        Fragment tab = GlinkHelper.getFragmentManager(activity) == null ? null : tab();
        return tab instanceof MediaListFragment && tab.isResumed() ? ((MediaListFragment) tab).getMediaAdapter().getCount() : -1;
    }

    /** Binds a row, as the list does when it comes into view; gives one cell. */
    private View cell(int row, int column) {
        MediaListFragment grid = (MediaListFragment) tab();
        // A null convertView makes the adapter inflate a fresh row, whose children are the cells
        // in column order.
        return ((ViewGroup) grid.getMediaAdapter().getView(row, null, grid.getListView())).getChildAt(column);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        GlinkHelper.stop(activity);
        // The root goes: its screens pause and leave the bus.
        shadowOf(Looper.getMainLooper()).idle();
        // Static fields outlive the test instance, so the base URL, the local-API flag (one test
        // sets it to false) and the signed-in account are put back for the next test.
        server.stop();
        GlinkConfig.apiBaseUrl = null;
        GlinkConfig.useLocalApi = true;
        SignInService.account = null;
    }

    @Test
    public void startShowsFirstPageInTwoColumnsAndVideosWithSubjectAndDate() throws Exception {
        MediaListFragment grid = start(sample());
        Await.until(() -> rows() > 0);
        // The cafe, then 20 of the 26 photos.
        assertEquals(10, rows());
        // Only the first three paths are compared, because further requests may follow once cells
        // bind.
        assertEquals(Arrays.asList("/v1/menus", "/v1/cafe", "/v1/media/photos"), server.getRequestPaths().subList(0, 3));
        // With two columns, row 6, column 1 is item 6 × 2 + 1 = 13, the photo the sample marks as
        // deleted.
        View errored = cell(6, 1);
        assertEquals("This image has been deleted.", text(errored, R.id.error_message));
        assertEquals(View.GONE, errored.findViewById(R.id.subject).getVisibility());
        // A recycled row's errored cell keeps no tap, image or selection of the photo bound there before.
        grid.getMediaAdapter().setSelected(((List<ArticleMedia>) grid.getMediaAdapter().getItem(0)).get(1));
        ViewGroup recycled = (ViewGroup) grid.getMediaAdapter().getView(0, null, grid.getListView());
        ImageView thumbnail = (ImageView) recycled.getChildAt(1).findViewById(R.id.thumbnail_image);
        Await.until(() -> thumbnail.getDrawable() != null);
        // Rebinding the same row view as row 6 puts the errored item 13 into the column that just
        // showed item 1.
        grid.getMediaAdapter().getView(6, recycled, grid.getListView());
        assertFalse(thumbnail.hasOnClickListeners());
        assertNull(thumbnail.getDrawable());
        assertEquals(View.GONE, recycled.getChildAt(1).findViewById(R.id.selected_overlay).getVisibility());

        // The cached menus response is reused, and its second menu is opened as a video menu.
        CacheRequests.loadMenusResponse(activity, new RequestListener<Responses.MenusResponse>() {
            @Override
            public void onSuccess(Responses.MenusResponse response) {
                TabsHelper.openMenu(response.menus.get(1));
            }
        });
        Await.until(() -> rows() == 2);
        View video = cell(0, 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.subject).getVisibility());
        assertEquals("Raid highlights", text(video, R.id.subject));
        assertEquals("2024.03.14", text(video, R.id.date));

        // A video cell opens its article; search opens the all-articles menu.
        video.performClick();
        // The article fragment's tag joins its class name and the article id.
        Await.until(() -> GlinkHelper.getFragmentManager(activity).findFragmentByTag(
                "com.naver.glink.android.sdk.ui.article.ArticleFragment:107") != null);
        tab().getView().findViewById(R.id.search).performClick();
        Await.until(() -> tab() instanceof ArticlesFragment);
    }

    @Test
    public void bindingRowsNearTheEndPagesUntilLastAndRefreshStartsOver() throws Exception {
        JsonObject data = sample();
        // Dropping the third article's images leaves 25 photos instead of 26.
        data.getAsJsonArray("articles").get(2).getAsJsonObject().remove("images");
        MediaListFragment grid = start(data);
        Await.until(() -> rows() == 10);
        // Binding row 9, the last row of the 20-item first page, makes the grid request the next
        // page.
        cell(9, 0);
        // 25 photos: the last page holds 5, so the last row is short.
        Await.until(() -> rows() == 13);
        // The missing second cell is INVISIBLE rather than GONE, so the short row keeps its column
        // widths.
        assertEquals(View.INVISIBLE, cell(12, 1).getVisibility());
        // The pause gives a stray third request time to arrive, so the count of 2 shows that no
        // page is requested after the last one.
        Thread.sleep(300);
        assertEquals(2, Collections.frequency(server.getRequestPaths(), "/v1/media/photos"));

        // onRetry drops the loaded pages and asks for page one again, so the row count falls back
        // to 10.
        grid.onRetry();
        Await.until(() -> rows() == 10);
        assertEquals(3, Collections.frequency(server.getRequestPaths(), "/v1/media/photos"));
    }

    @Test
    public void menuWithoutMediaShowsEmptyStateThroughGlobalApi() throws Exception {
        GlinkConfig.useLocalApi = false;
        // The data has a single IMAGES menu and no articles, so the photos request returns
        // nothing.
        MediaListFragment grid = start(JsonParser.parseString("{cafe: {name: 'C'}, menus: [{id: 1, name: 'Shots', type: 'IMAGES'}]}").getAsJsonObject());
        View empty = grid.getListView().getEmptyView();
        Await.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.article_empty), text(empty, R.id.empty_message));
        assertEquals(Arrays.asList("/global/menus.json", "/global/cafe.json", "/global/photos.json"), server.getRequestPaths());
    }

    @Test
    public void membersOnlyCafeAsksLoginAndClosedMemberLogsOutAndStops() throws Exception {
        JsonObject data = sample();
        // A members-only cafe makes the grid show the error panel with a login button instead of
        // rows.
        data.getAsJsonObject("cafe").addProperty("membersOnly", true);
        data.getAsJsonArray("accounts").add(JsonParser.parseString("{name: 'gone', closed: true}"));
        MediaListFragment grid = start(data);
        View panel = grid.getView().findViewById(R.id.fragment_error_view);
        Await.until(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_login).getVisibility());
        // The stub sign-in service signs in whatever account is set here.
        SignInService.account = "player1";
        panel.findViewById(R.id.btn_login).performClick();
        Await.until(() -> rows() == 10 && panel.getVisibility() == View.GONE);

        // A closed member's token gets the logout button; logout stops glink.
        LoginHelper.getInstance().logout(activity);
        SignInService.account = "gone";
        // Signing in as the closed account and retrying in the callback makes the grid show the
        // logout button.
        LoginHelper.getInstance().builder(activity, success -> grid.onRetry()).start();
        Await.until(() -> panel.findViewById(R.id.btn_logout).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.btn_logout).performClick();
        // Logging out from that panel stops glink, which clears the helper's activity.
        Await.until(() -> GlinkHelper.getActivity() == null);
        assertFalse(LoginHelper.getInstance().isLogin(activity));
    }

    @Test
    public void unreachableServerShowsNetworkErrorAndRetryLoadsOnceItAnswers() throws Exception {
        JsonObject data = sample();
        MediaListFragment grid = start(data);
        Await.until(() -> rows() == 10);
        server.stop();
        grid.onRetry();
        View panel = grid.getView().findViewById(R.id.fragment_error_view);
        Await.until(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.network_error), text(panel, R.id.message));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.retry).getVisibility());
        // The text after the last colon of the old base URL is its port, so the new server answers
        // at the same URL the SDK already holds.
        server = ApiServer.start(data, Integer.parseInt(GlinkConfig.apiBaseUrl.replaceAll(".*:", "")));
        panel.findViewById(R.id.retry).performClick();
        Await.until(() -> rows() == 10 && panel.getVisibility() == View.GONE);
    }

    @Test
    public void mediaEventSelectsAndScrollsAndThumbnailOpensViewerAtItsItem() throws Exception {
        MediaListFragment grid = start(sample());
        Await.until(() -> rows() == 10);
        // Row 4, column 1 is item 9.
        ArticleMedia media = ((List<ArticleMedia>) grid.getMediaAdapter().getItem(4)).get(1);
        EventBus.post(new MediaListFragment.MediaEvent(media));
        assertEquals(media, grid.getMediaAdapter().getSelected());
        assertEquals(View.VISIBLE, cell(4, 1).findViewById(R.id.selected_overlay).getVisibility());
        // The event also scrolls the list so that the selected row becomes the first one visible.
        Await.until(() -> grid.getListView().getFirstVisiblePosition() == 4);

        // Item 18; binding its row loads the second page, which the viewer shares.
        cell(9, 0).findViewById(R.id.thumbnail_image).performClick();
        Await.until(() -> {
            Fragment viewer = activity.getFragmentManager().findFragmentByTag("com.naver.glink.image-viwer");
            return viewer != null && viewer.getView() != null && text(viewer.getView(), R.id.viewer_page).equals("19 / 26");
        });
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsThreeColumns() throws Exception {
        start(sample());
        // The rows in view reach the end of page 1, so all 26 photos load: a short last row.
        Await.until(() -> rows() == 9);
        assertEquals(View.INVISIBLE, cell(8, 2).getVisibility());
    }
}
