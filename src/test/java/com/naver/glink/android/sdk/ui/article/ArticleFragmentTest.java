/*
 * Opens article 7 from a stub server seeded with DATA and checks its seven rows: header, two
 * images scaled to the row, two GIFs that play one at a time, an encoded video and one still
 * encoding. The screen is fixed at 320 dp wide so row sizes are predictable. Network state is set
 * through the shadow ConnectivityManager to drive the video paths: no network, mobile data prompt
 * and Wi-Fi. Server calls and image loading finish off the main thread, so each step waits with
 * Await.until.
 */
package com.naver.glink.android.sdk.ui.article;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.*;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import stub.api.ApiServer;

// 320px wide (mdpi, portrait), tall enough to lay out every row.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1400dp")
public class ArticleFragmentTest {

    // Rows: header, wide image, narrow image, GIF a, GIF b, video v1 (encoded), video v2 (not yet).
    private static final String DATA = "{cafe:{},menus:[{id:1,name:'Shots',type:'IMAGES'}],articles:[{id:7,menuId:1,subject:'Boss',images:["
            + "{url:'/images/800x450/w.png',width:800,height:450},{url:'/images/180x120/n.png',width:180,height:120},"
            + "{url:'/images/160x120/a.png',gifUrl:'/images/160x120/a.gif',width:160,height:120},"
            + "{url:'/images/160x120/b.png',gifUrl:'/images/160x120/b.gif',width:160,height:120}],"
            + "videos:[{vid:'v1',thumbnail:'/images/32x18/1.png',playUrl:'/v1.mp4',encodingDone:true},{vid:'v2',thumbnail:'/images/32x18/2.png'}]}]}";

    private ApiServer server;
    private Activity activity;
    private ArticleFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and the base URL points the library at it.
        server = ApiServer.start(JsonParser.parseString(DATA).getAsJsonObject());
        GlinkConfig.apiBaseUrl = server.getBaseUrl();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        // GlinkConfig fields are static and outlive the test, so the one a test changes is put
        // back here.
        GlinkHelper.stop(activity);
        server.stop();
        GlinkConfig.hideFullScreenButton = false;
    }

    /**
     * Waits first for a current tab, then for the fragment tagged by class name and id 7 to lay
     * out all seven rows.
     */
    private void open() {
        Glink.start(activity);
        Await.until(() -> TabsHelper.getCurrentTab() != null);
        TabsHelper.openArticle(7);
        Await.until(() -> {
            fragment = (ArticleFragment) GlinkHelper.getFragmentManager(activity).findFragmentByTag(ArticleFragment.class.getName() + ":7");
            return fragment != null && fragment.getView() != null && fragment.getListView().getChildCount() == 7;
        });
    }

    private Fragment find(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private View view(int row, int id) {
        // Row numbers are child indexes, which match adapter positions because the tall screen
        // lays out every row from the top.
        return fragment.getListView().getChildAt(row).findViewById(id);
    }

    // PlugVideoView: child 0 is the VideoView, child 1 the bar (full screen, close).
    private View child(int row, int index) {
        return ((ViewGroup) view(row, R.id.video_view)).getChildAt(index);
    }

    private void network(int type) {
        // A negative type means no active network; otherwise a connected network of that type.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void openArticleShowsHeaderImagesVideosAndMoreActions() {
        open();
        // The article covers the menu's screen below and keeps its taps.
        assertTrue(fragment.getView().isClickable());
        assertNotNull(fragment.getView().getBackground());
        TextView menu = (TextView) view(0, R.id.menu_name);
        assertEquals("Shots", menu.getText().toString());
        // The menu name is drawn in the theme colour.
        assertEquals(GlinkConfig.themeColor, menu.getCurrentTextColor());
        assertEquals("Boss", ((TextView) view(0, R.id.subject)).getText().toString());
        // Image loading is asynchronous, so the test waits for both the wide image and the first
        // video thumbnail.
        Await.until(() -> ((ImageView) view(1, R.id.image_view)).getDrawable() != null
                && ((ImageView) view(5, R.id.video_thumb)).getDrawable() != null);
        assertEquals(View.VISIBLE, view(5, R.id.video_view).getVisibility());

        view(0, R.id.more_actions).performClick();
        // The more-actions menu lists exactly Reload and Write.
        assertArrayEquals(new CharSequence[]{"Reload", "Write"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void imagesScaleToRowWidthAndGifsPlayOneAtATime() {
        open();
        // Rows are 320 - 2 * 22 = 276px: wider than 360 fills them, narrower scales by width / 360.
        ViewGroup.LayoutParams wide = view(1, R.id.image_view).getLayoutParams();
        ViewGroup.LayoutParams narrow = view(2, R.id.image_view).getLayoutParams();
        assertArrayEquals(new int[]{276, 155, 138, 92}, new int[]{wide.width, wide.height, narrow.width, narrow.height});

        Await.until(() -> view(3, R.id.gif_play).getVisibility() == View.VISIBLE && view(4, R.id.gif_play).getVisibility() == View.VISIBLE);
        view(3, R.id.gif_play).performClick();
        Await.until(() -> view(3, R.id.gif_image_view).getVisibility() == View.VISIBLE);
        // Playing GIF b stops GIF a: a's animated view is hidden and its play button shows again.
        view(4, R.id.gif_play).performClick();
        Await.until(() -> view(4, R.id.gif_image_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(3, R.id.gif_image_view).getVisibility());
        assertEquals(View.VISIBLE, view(3, R.id.gif_play).getVisibility());

        // Tapping the narrow image opens the media viewer marked as coming from the article, on
        // page 1, the tapped image's index.
        view(2, R.id.image_view).performClick();
        Await.until(() -> find("com.naver.glink.image-viwer") != null);
        Fragment viewer = find("com.naver.glink.image-viwer");
        assertEquals(MediaViewerDialog.From.ARTICLE, ReflectionHelpers.getField(viewer, "from"));
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.media_view_pager)).getCurrentItem());
    }

    @Test
    public void videoTapChecksNetworkThenPlaysOrShowsEncoding() {
        // Hides the full-screen button; tearDown sets it back.
        GlinkConfig.hideFullScreenButton = true;
        open();
        // Child 0 of the bar is the full-screen button.
        assertEquals(View.GONE, ((ViewGroup) child(5, 1)).getChildAt(0).getVisibility());

        // With no network, tapping the thumbnail shows the error dialog with the not-connected
        // message.
        network(-1);
        view(5, R.id.video_thumb).performClick();
        Await.until(() -> find("com.naver.glink.error-dialog") != null);
        assertEquals(activity.getString(R.string.internet_not_connected_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // On mobile data the tap first shows a data alert: cancel hides it, confirm hides it and
        // goes on to play.
        network(ConnectivityManager.TYPE_MOBILE);
        View alert = view(5, R.id.video_data_alert_layout);
        view(5, R.id.video_thumb).performClick();
        assertEquals(View.VISIBLE, alert.getVisibility());
        view(5, R.id.cancel).performClick();
        assertEquals(View.GONE, alert.getVisibility());
        view(5, R.id.video_thumb).performClick();
        view(5, R.id.btn_confirm).performClick();
        assertEquals(View.GONE, alert.getVisibility());
        // Encoded: the URI is set, the player starts once prepared, and one play log is sent.
        VideoView player = (VideoView) child(5, 0);
        // Waits for the play log the server counts, then checks exactly one was sent.
        Await.until(() -> server.playLogCount("v1") > 0);
        assertEquals(server.getBaseUrl() + "/v1.mp4", shadowOf(player).getVideoURIString());
        assertEquals(1, server.playLogCount("v1"));
        // The prepared callback is called by hand; it starts playback, and onMediaClick pauses it.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertTrue(player.isPlaying());
        fragment.onMediaClick();
        assertFalse(player.isPlaying());

        // Wi-Fi asks the play URL at once; v2 is not encoded yet.
        network(ConnectivityManager.TYPE_WIFI);
        // Row 6 is v2, which has no play URL and is not marked encoded, so the encoding layout
        // shows.
        view(6, R.id.video_thumb).performClick();
        Await.until(() -> view(6, R.id.video_encoding_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void fullScreenButtonAndPlayerError() {
        open();
        View video = view(5, R.id.video_view);
        VideoView player = (VideoView) child(5, 0);
        ((ViewGroup) child(5, 1)).getChildAt(0).performClick();
        assertSame(video.getRootView(), video.getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // A player error puts the video view back in row 5 and shows the error view.
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        assertSame(video, view(5, R.id.video_view));
        assertEquals(View.VISIBLE, view(5, R.id.video_error_view).getVisibility());
    }
}
