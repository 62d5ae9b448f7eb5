/*
 * Drives the library's fragments end to end against a stub server: inline inside a game container,
 * as a dialog, and the BaseFragment helpers. The inline test walks collapse and transparency, the
 * list's error panel, the write form posting and the list refreshing, touch pass-through and
 * injection, and three ways the library stops. One log collects strings from the bus and runnables
 * and the points of touches the game container receives, so order across these sources is checked
 * in one list.
 */
package com.naver.glink.android.sdk.ui.fragment;

import static com.naver.glink.android.sdk.ui.fragment.FragmentStacks.*;
import static com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.*;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.naver.glink.android.sdk.*;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.*;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;
import com.naver.glink.android.sdk.ui.widget.LoadingDialog;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.naver.glink.android.sdk.util.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GlinkFragmentsTest {

    private ApiServer server;
    /**
     * Holds strings from the bus and from runnables, and PointF values for touches the game
     * container gets.
     */
    private final List<Object> log = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start("examples/glink-sample.json");
        GlinkConfig.apiBaseUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        // Stops whichever activity the library still holds and resets the static config the tests
        // set.
        GlinkHelper.stop(GlinkHelper.getActivity());
        GlinkConfig.touchOffset = null;
        GlinkConfig.apiBaseUrl = null;
        server.stop();
    }

    /**
     * Bus subscriber for String events; registered only around logEvent.
     */
    @Subscribe
    public void on(String event) {
        log.add(event);
    }

    // The game's container logs touches that glink lets through.
    private Activity inline() {
        Activity a = Robolectric.setupActivity(Activity.class);
        View glink = new FrameLayout(a);
        // The library attaches inline to the view with this id.
        glink.setId(R.id.glink);
        // Returns true for every event: other actions short-circuit, and ACTION_DOWN logs its
        // point and add returns true.
        glink.setOnTouchListener((v, e) -> e.getAction() != MotionEvent.ACTION_DOWN || log.add(new PointF(e.getX(), e.getY())));
        a.setContentView(glink);
        Glink.start(a);
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Feeds an error response with the given code and checks that the error panel shows, that its
     * message is the code or the network-error text, and that only the given button is visible.
     */
    private static void panel(BaseListFragment f, String code, int button) {
        // A null code gives {error:{code:null,message:null}}, which is the network-error case.
        f.showResponseError(new Gson().fromJson("{error:{code:" + code + ",message:" + code + "}}", Response.class));
        View v = f.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.fragment_error_view).getVisibility());
        assertEquals(code == null ? f.getText(R.string.network_error) : code, ((TextView) v.findViewById(R.id.message)).getText());
        for (int id : new int[]{R.id.retry, R.id.btn_login, R.id.btn_logout}) {
            assertEquals(id == button ? View.VISIBLE : View.GONE, v.findViewById(id).getVisibility());
        }
    }

    @Test
    public void inlineGlinkScreensWindowAndStops() {
        Activity a = inline();
        FragmentManager fm = a.getFragmentManager();
        Await.until(() -> TabsHelper.getCurrentTab() != null);
        ViewGroup root = a.findViewById(R.id.glink_root);
        ViewGroup contents = a.findViewById(R.id.glink_contents);
        // Collapse hides the contents; a second tap and a 40 seek-bar value show them again at
        // alpha 0.4.
        a.findViewById(R.id.collapse).performClick();
        assertEquals(View.GONE, contents.getVisibility());
        a.findViewById(R.id.collapse).performClick();
        ((SeekBar) a.findViewById(R.id.transparent_seekbar)).setProgress(40);
        assertEquals(View.VISIBLE, contents.getVisibility());
        assertEquals(0.4f, contents.getAlpha(), 0.01f);

        TabsHelper.openMenu(Menu.allArticles(7));
        idle();
        BaseListFragment list = (BaseListFragment) fm.findFragmentById(R.id.glink_contents);
        View v = list.getView();
        // The seven-article list fills; the empty message text is set even while it is hidden.
        Await.until(() -> list.getListAdapter().getCount() == 7);
        assertEquals(a.getText(R.string.article_empty), ((TextView) v.findViewById(R.id.empty_message)).getText());
        panel(list, "LOGIN_REQUIRED", R.id.btn_login);
        panel(list, "CLOSED_MEMBER", R.id.btn_logout);
        panel(list, null, R.id.retry);
        list.showErrorResource(R.string.unable_load_videos);
        assertEquals(a.getText(R.string.unable_load_videos), ((TextView) v.findViewById(R.id.message)).getText());
        list.hideErrorView();
        assertEquals(View.GONE, v.findViewById(R.id.fragment_error_view).getVisibility());

        // Tapping the first item opens its article, whose back stack name ends with its id, 107.
        list.getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(getBackStackNames(fm).get(1).endsWith(":107"));
        popTopEntry(a, fm);
        // The write form pushes its own back stack entry and sets the writing flag.
        addWriteFragment(a, WriteFragment.newInstance(-1));
        idle();
        assertEquals(asList(BACK_STACK_TAG, WRITE_BACK_STACK_TAG), getBackStackNames(fm));
        assertTrue(isWriting());
        View write = fm.findFragmentByTag(WriteFragment.class.getName()).getView();
        ((EditText) write.findViewById(R.id.write_subject)).setText("Hello");
        ((EditText) write.findViewById(R.id.write_content)).setText("Body");
        // Posting shows progress; once the form's entry is gone the list reloads with 8 items, the
        // new article first.
        write.findViewById(R.id.write_post).performClick();
        assertTrue(isProgressShowing());
        Await.until(() -> !hasBackStackEntry(fm, WRITE_BACK_STACK_TAG) && list.getListAdapter().getCount() == 8);
        assertFalse(isWriting() || isProgressShowing());
        assertEquals("Hello", list.getListAdapter().getItem(0));

        WindowHelper.setInterceptable(a, null, false);
        a.dispatchTouchEvent(down(a.findViewById(R.id.close), 2)); // taken by close
        // A touch near the bottom of the root falls through to the game container, which logs
        // point p.
        MotionEvent e = down(root, root.getHeight() - 2);
        a.dispatchTouchEvent(e);
        PointF p = (PointF) log.get(0);
        // Injection shifts the event by touchOffset: x + 5, y - 7.
        GlinkConfig.touchOffset = new PointF(5, -7);
        WindowHelper.injectTouchEvent(a, e);
        idle();
        a.getWindow().getDecorView().setOnGenericMotionListener((view, ev) -> log.add("generic"));
        // Generic motion events reach the decor view's listener.
        WindowHelper.dispatchMotionEvent(a, MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0));
        assertEquals(asList(p, new PointF(p.x + 5, p.y - 7), "generic"), log);
        WindowHelper.setRootDimmed(a, false);
        assertEquals(0x99000000, ((ColorDrawable) root.getBackground()).getColor());
        WindowHelper.disableViews(root, contents);
        assertFalse(root.isEnabled() || root.isClickable() || contents.isEnabled());

        // After reset only the root entry remains, and the write form added there adds no entry;
        // goBack from there stops the library.
        TabsHelper.reset(fm);
        addWriteFragment(a, WriteFragment.newInstance(-1));
        idle();
        assertEquals(asList(BACK_STACK_TAG), getBackStackNames(fm));
        goBack(a);
        assertNull(GlinkHelper.getActivity());

        Glink.start(a);
        TabsHelper.openArticle(101);
        idle();
        // Popping the root entry clears the current tab and stops the library.
        popEntry(a, fm, BACK_STACK_TAG);
        assertTrue(getBackStackNames(fm).isEmpty());
        assertNull(TabsHelper.getCurrentTab());
        assertNull(GlinkHelper.getActivity());

        Glink.start(a);
        fm.popBackStackImmediate(); // back key
        assertNull(GlinkHelper.getActivity());
        // The back key stops the library and removes its root view.
        assertNull(a.findViewById(R.id.glink_root));
    }

    /**
     * Dialog mode: the root fragment is tagged ROOT_TAG and dims the screen; the keyboard helper
     * finds the focused EditText and clears its focus; close removes the root and stops the
     * library.
     */
    @Test
    public void dialogGlinkDimsFocusAndClose() {
        Activity a = Robolectric.setupActivity(Activity.class);
        Glink.start(a);
        idle();
        View r = a.getFragmentManager().findFragmentByTag(ROOT_TAG).getView();
        WindowHelper.setRootDimmed(a, false);
        assertEquals(0x99000000, ((ColorDrawable) r.getBackground()).getColor());
        EditText edit = new EditText(a);
        ((ViewGroup) r).addView(edit);
        edit.requestFocus();
        assertSame(edit, KeyboardHelper.findFocusedEditText(a));
        KeyboardHelper.hideKeyboard(a);
        assertFalse(edit.isFocused());
        r.findViewById(R.id.close).performClick();
        idle();
        assertNull(a.getFragmentManager().findFragmentByTag(ROOT_TAG));
        assertNull(GlinkHelper.getActivity());
    }

    /**
     * ACTION_DOWN one pixel in from v's left edge and dy pixels below its top, in window
     * coordinates.
     */
    private static MotionEvent down(View v, int dy) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0] + 1, p[1] + dy, 0);
    }

    /**
     * runWhenResumed runs at once while resumed and queues while paused, running in order on
     * resume. A null progress message gives a LoadingDialog, text gives another dialog, and true
     * gives a bar whose increments add up. The same tag reuses the shown dialog, and pausing hides
     * them all.
     */
    @Test
    public void baseFragmentWorkProgressLogAndVideo() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        Activity a = c.get();
        WriteFragment f = WriteFragment.newInstance(1);
        a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.runWhenResumed(() -> log.add("now"));
        showProgress(a, null);
        Dialog loading = getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        showProgress(a, "Saving");
        assertFalse(getLatestDialog() instanceof LoadingDialog);
        showProgress(a, "Up", true);
        ProgressDialog bar = (ProgressDialog) getLatestDialog();
        incrementProgress(30);
        incrementProgress(30);
        assertEquals(60, bar.getProgress());
        showTaggedProgress(a, "k");
        Dialog tagged = getLatestDialog();
        showTaggedProgress(a, "k");
        assertSame(tagged, getLatestDialog());
        c.pause(); // onFragmentPaused
        assertFalse(bar.isShowing() || tagged.isShowing());

        f.runWhenResumed(() -> log.add("a"));
        f.runWhenResumed(() -> log.add("b"));
        // The two queued runnables have not run while paused.
        assertEquals(asList("now"), log);
        c.resume();
        EventBus.register(this);
        f.logEvent("event");
        EventBus.unregister(this);
        c.pause();
        c.resume();
        // Each queued runnable ran once: the second pause and resume adds nothing, and logEvent
        // reached the bus as a string.
        assertEquals(asList("now", "a", "b", "event"), log);

        // playVideo starts VideoPlayActivity, whose content's first child holds a VideoView set to
        // the given URI.
        f.playVideo("http://x/v.mp4");
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ViewGroup plug = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://x/v.mp4", shadowOf((VideoView) plug.getChildAt(0)).getVideoURIString());
    }
}
