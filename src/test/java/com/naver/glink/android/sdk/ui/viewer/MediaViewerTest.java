/*
 * Robolectric tests of the full-screen media viewer, fed by a stub ApiServer loaded with the
 * sample JSON. Each test builds and sets up its own activity in field initializers; @Before serves
 * the data and registers the test on the EventBus so it can count MediaEvents. @After unregisters
 * the test, destroys the activity and stops the server. items() runs a real request and waits for
 * its results, and show() opens the viewer and waits for a visible page. current() and find() then
 * read that page, and page() and touch() drive it the way a user would.
 */
package com.naver.glink.android.sdk.ui.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.*;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.*;
import com.naver.glink.android.sdk.api.response.*;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.media.*;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog.From;
import com.naver.glink.android.sdk.ui.viewer.source.MediaListSource;
import com.naver.glink.android.sdk.util.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileReader;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;

import stub.api.ApiServer;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private Activity activity = controller.get();
    private int events;
    private ApiServer server;

    @Before
    public void start() throws Exception {
        // Port 0 is passed here; serve(port) is later called with a stopped server's port, so
        // requests keep going to the same base URL.
        serve(0);
        EventBus.register(this);
    }

    @After
    public void end() {
        EventBus.unregister(this);
        controller.pause().stop().destroy();
        server.stop();
        GlinkConfig.apiBaseUrl = null;
    }

    private void serve(int port) throws Exception {
        server = ApiServer.start(JsonParser.parseReader(new FileReader("examples/glink-sample.json")).getAsJsonObject(), port);
        GlinkConfig.apiBaseUrl = server.getBaseUrl();
    }

    @Subscribe
    public void on(MediaListFragment.MediaEvent event) {
        events++;
    }

    private List<ArticleMedia> items(Request<AllMediaResponse> request) {
        List<ArticleMedia> items = new ArrayList<>();
        request.execute(activity, new RequestListener<AllMediaResponse>() {
            @Override
            public void onSuccess(AllMediaResponse response) {
                items.addAll(response.getItems());
            }
        });
        // The request answers asynchronously, so this waits for items instead of returning an
        // empty list.
        Await.until(() -> !items.isEmpty());
        return items;
    }

    private void show(int position, ArticleMedia... medias) {
        MediaViewerLauncher.showMedia(activity.getFragmentManager(), From.ARTICLE, Arrays.asList(medias), position);
        Await.until(() -> current() != null);
    }

    private List<Fragment> viewers() {
        List<Fragment> viewers = new ArrayList<>(activity.getFragmentManager().getFragments());
        viewers.removeIf(f -> !(f instanceof MediaViewerDialog));
        return viewers;
    }

    private <T extends View> T view(int id) {
        return (T) viewers().get(0).getView().findViewById(id);
    }

    /** The page the pager shows now. */
    private View current() {
        // Null when no viewer is open, when its view is not created yet, or before layout has
        // given the pager a width.
        ViewPager pager = viewers().isEmpty() || viewers().get(0).getView() == null ? null : view(R.id.media_view_pager);
        for (int i = 0; pager != null && pager.getWidth() > 0 && i < pager.getChildCount(); i++) {
            // The pager places pages side by side and scrolls to the current one, so the page
            // shown is the child whose left edge equals scrollX; with 480-pixel pages and scrollX
            // 960, that is the child at left 960.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private <T extends View> T find(int id) {
        return (T) current().findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private PhotoView loaded() {
        Await.until(() -> current() != null && ((PhotoView) find(R.id.full_image)).getDrawable() != null);
        return find(R.id.full_image);
    }

    private void page(int position) {
        ((ViewPager) view(R.id.media_view_pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int controls() {
        return view(R.id.viewer_controls).getVisibility();
    }

    /** Down at the first y, moves, up at the last (actions 0, 2, 1). */
    private void touch(View view, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            // Two ys give a down and an up at the same point, which is a tap; {100, 300, 300}
            // gives down, move and up, which is a 200-pixel drag.
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), i == 0 ? 0 : i < ys.length - 1 ? 2 : 1, 100, ys[i], 0));
        }
    }

    @Test
    public void showMediaOpensAtPositionAndPagingEndsTheOldPagesFullScreen() {
        // Position 1 opens the viewer on the photo, with the video as the page before it.
        show(1, items(Requests.videosRequest(20, -1, -1)).get(0), items(Requests.photosRequest(20, -1, -1)).get(0));
        PhotoView photo = loaded();
        // Only the current page is full screen: the video beside it has no play button yet.
        assertFalse(view(R.id.video_thumb).hasOnClickListeners());

        photo.setScale(2f);
        page(0);
        // Leaving a page resets its zoom, so the photo is back to scale 1 when it is no longer the
        // current page.
        assertEquals(1f, photo.getScale(), 0.01f);
        find(R.id.video_thumb).performClick();
        // The confirm button on the data alert lets the video load.
        find(R.id.btn_confirm).performClick();
        VideoView player = (VideoView) ((ViewGroup) find(R.id.video_view)).getChildAt(0);
        Await.until(() -> shadowOf(player).getVideoURIString() != null);
        // The prepared callback is fired by hand, because the shadow player never prepares on its
        // own.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertTrue(player.isPlaying());
        page(1);
        // Moving away from the video's page pauses its player.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void recreatedActivityShowsTheArticleViewersPageAgain() {
        List<ArticleMedia> photos = items(Requests.photosRequest(20, -1, -1));
        show(0, photos.get(0), photos.get(1));
        page(1);
        // After recreation the dialog comes back and shows page 2 of 2 again.
        controller.recreate();
        activity = controller.get();
        loaded();
        assertEquals("2 / 2", text(view(R.id.viewer_page)));
    }

    @Test
    public void photoPagesShowErrorsRetryAndReleaseTheirImages() throws Exception {
        List<ArticleMedia> photos = items(Requests.photosRequest(20, -1, -1));
        // Item 13 is the deleted photo, so the middle page shows an error.
        show(0, photos.get(0), photos.get(13), photos.get(1));
        PhotoView first = loaded();
        touch(first, 100, 100);
        // A tap on the photo hides the controls; idling for a second lets that change finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, controls());

        page(1);
        assertEquals("This image has been deleted.", text(find(R.id.message)));
        assertEquals(View.GONE, find(R.id.retry).getVisibility());
        // On an error page the controls are shown again.
        assertEquals(View.VISIBLE, controls());

        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        server.stop();
        page(2);
        // The first page left the pager's window: its fragment was destroyed.
        assertNull(first.getDrawable());
        Await.until(() -> find(R.id.viewer_error_view).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.network_error), text(find(R.id.message)));
        // Restarting on the old port lets the retry reach the same base URL.
        serve(port);
        find(R.id.retry).performClick();
        PhotoView last = loaded();
        assertEquals(View.GONE, find(R.id.viewer_error_view).getVisibility());
        // Low memory releases the image of the current page too.
        activity.onLowMemory();
        assertNull(last.getDrawable());
    }

    @Test
    public void videoIgnoresTheClickAfterADragAndItsPlayAndCloseSetTheControls() {
        show(0, items(Requests.videosRequest(20, -1, -1)).get(0));
        // Down at 100, a move to 300 and an up there form a drag, so the click that follows is
        // ignored.
        touch(current(), 100, 300, 300);
        find(R.id.video_thumb).performClick();
        assertEquals(View.GONE, find(R.id.video_data_alert_layout).getVisibility());
        assertEquals(View.VISIBLE, controls());

        find(R.id.video_thumb).performClick();
        assertEquals(View.VISIBLE, find(R.id.video_data_alert_layout).getVisibility());
        assertEquals(View.GONE, controls());
        // The player's close button.
        ((ViewGroup) ((ViewGroup) find(R.id.video_view)).getChildAt(1)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, controls());
    }

    @Test
    public void overTheGridLoaderTheOneViewerGrowsAndPostsPageChanges() throws Exception {
        // MediaLoader's constructor and reload() are not accessible here, so reflection builds the
        // loader the grid would use.
        Constructor<MediaLoader> create = MediaLoader.class.getDeclaredConstructor(Activity.class, Menu.Type.class);
        Method reload = MediaLoader.class.getDeclaredMethod("reload");
        create.setAccessible(true);
        reload.setAccessible(true);
        MediaLoader loader = create.newInstance(activity, Menu.Type.IMAGES);
        reload.invoke(loader);
        Await.until(() -> loader.size() == 20);

        // One viewer at a time: the second dialog, shown over the first, is dropped.
        for (int position : new int[]{9, 0}) {
            // The first pass shows a viewer at position 9; the second, at position 0, is dropped
            // because a viewer is already open.
            MediaViewerLauncher.showDialog(activity.getFragmentManager(), MediaViewerDialog.newInstance(From.ALL_MEDIA, new MediaListSource(loader), position));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Await.until(() -> current() != null);
        assertEquals(1, viewers().size());
        // Page 10 is item 11; the label shows 26, the total across both pages.
        page(10);
        Await.until(() -> text(view(R.id.viewer_page)).equals("11 / 26"));
        // Exactly one MediaEvent was posted, for the one page change.
        assertEquals(1, events);

        // The grid's loader can't come back with a recreated activity: its viewer closes.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewers().isEmpty());
    }
}
