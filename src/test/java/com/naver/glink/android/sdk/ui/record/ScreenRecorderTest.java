/*
 * Tests for the screen recorder singleton, the record settings dialog and RecordConfig. setUp
 * clears the singleton by reflection, starts GlinkHelper and adds a headless fragment that start()
 * uses as its host. It also installs a listener that appends each tick second, finished path or
 * "error" to events. A recording goes through start(), which asks for screen capture with request
 * code 8864, then onActivityResult with RESULT_OK to begin, callbacks on the main looper, and
 * stop(). displays() counts the DisplayManager's displays to check that helper displays are
 * created and released.
 */
package com.naver.glink.android.sdk.ui.record;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;

import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {
    private final List<Object> events = new ArrayList<>();
    private Activity activity;
    private final Fragment fragment = new Fragment();

    @Before
    public void setUp() {
        // Without this reset a recording, a pending capture request or a listener left by an
        // earlier test would carry into this one.
        ReflectionHelpers.setStaticField(ScreenRecorder.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkHelper.start(activity);
        // commitNow attaches the fragment at once, so it already has an activity when start()
        // launches the capture request from it.
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        ScreenRecorder.getInstance().setListener(new ScreenRecorder.RecordListener() {
            public void onResumed() {}
            public void onTick(long second) { events.add(second); }
            public void onFinished(String filePath) { events.add(filePath); }
            public void onError() { events.add("error"); }
        });
    }

    @Test
    public void recordsFromOkToTheFinishedFile() throws Exception {
        // Without this grant, OK only shows a toast (see
        // withoutStoragePermissionOkOnlyToastsAndCloses).
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-element array lets the lambda store the chosen config, since captured locals must
        // be effectively final.
        final RecordConfig[] config = new RecordConfig[1];
        final RecordSettingDialog dialog = RecordSettingDialog.newInstance();
        dialog.setListener(c -> ScreenRecorder.start(dialog, config[0] = c));
        View view = show(dialog);
        view.findViewById(R.id.rb_quality_high).performClick();
        view.findViewById(R.id.rb_resolution_720).performClick();
        view.findViewById(R.id.record_setting_ok).performClick();
        assertEquals(720, config[0].getResolution());
        assertEquals(RecordConfig.BITRATE_HIGH, config[0].getBitRate());
        assertEquals(8864, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        assertTrue(ScreenRecorder.onActivityResult(8864, Activity.RESULT_OK, new Intent()));
        // Polls for up to 60 × 50 ms = 3 s, idling the main looper each time so that ticks 0 and 1
        // are delivered.
        for (int i = 0; i < 60 && events.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // The display count taken mid-recording shows that the ignored start adds no new display.
        int displays = displays();
        ScreenRecorder.start(fragment, null); // ignored while recording
        assertEquals(displays, displays());
        ScreenRecorder.stop();
        ScreenRecorder.start(fragment, null); // ignored while stopping
        shadowOf(getMainLooper()).idle();
        // Exactly two ticks and one finished path, so neither ignored start produced any callback.
        assertEquals(Arrays.asList(0L, 1L, config[0].getOutputPath()), events);
        // Only the device's own display remains once the recording's helper display is released.
        assertEquals(1, displays());

        // A second recording keeps its own helper display past the release of the first one's.
        ScreenRecorder.start(fragment, config[0]);
        ScreenRecorder.onActivityResult(8864, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3, displays());
        ScreenRecorder.stop();
    }

    @Test
    public void configScalesTheRateResetsUnknownValuesAndSizesTheVideo() {
        // The rate for one quality level depends on the resolution: at 360, BITRATE_LOW gives
        // 450000.
        assertEquals(450000, new RecordConfig(360, RecordConfig.BITRATE_LOW).getBitRate());
        assertEquals(1540000, new RecordConfig(720, 1).getBitRate());
        RecordConfig unknown = new RecordConfig(1080, RecordConfig.BITRATE_HIGH);
        // 1080 is not an accepted resolution, so the config falls back to 480 and computes the
        // rate and video size for 480.
        assertEquals(480, unknown.getResolution());
        assertEquals(1540000, unknown.getBitRate());
        assertEquals(new Point(336, 480), unknown.getVideoSize());
        String movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        // Output goes to the public Movies directory as NCR_, eight digits, an underscore, six
        // digits and .mp4.
        assertTrue(unknown.getOutputPath().matches(Pattern.quote(movies) + "/NCR_\\d{8}_\\d{6}\\.mp4"));
    }

    @Test
    public void withoutStoragePermissionOkOnlyToastsAndCloses() {
        RecordSettingDialog dialog = RecordSettingDialog.newInstance();
        // Any config the listener gets would land in events, so an empty list proves the listener
        // never fired.
        dialog.setListener(events::add);
        show(dialog).findViewById(R.id.record_setting_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.record_permission_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aDenialReturnsFalseAndStartAsksAgain() {
        ScreenRecorder.start(fragment, null);
        // While the capture request is pending, a second start launches nothing; the null check
        // below confirms there is no second request.
        ScreenRecorder.start(fragment, null); // ignored while waiting
        assertEquals(8864, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A cancelled result returns false and clears the wait, so the next start asks again.
        assertFalse(ScreenRecorder.onActivityResult(8864, Activity.RESULT_CANCELED, null));
        ScreenRecorder.start(fragment, null);
        assertEquals(8864, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void anErrorWhilePreparingReportsOnError() {
        // The output path is read while preparing, so an exception there must end in onError and
        // nothing else.
        ScreenRecorder.start(fragment, new RecordConfig(720, RecordConfig.BITRATE_LOW) {
            @Override public String getOutputPath() { throw new IllegalStateException("storage gone"); }
        });
        ScreenRecorder.onActivityResult(8864, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("error"), events);
    }

    @Test
    public void aRecorderThatFailsToStopStillEndsTheRecording() {
        ScreenRecorder.start(fragment, null);
        shadowOf(activity).getNextStartedActivityForResult();
        // As a device's recorder does when stopped right after its start.
        ReflectionHelpers.setField(ScreenRecorder.getInstance(), "mediaRecorder", new MediaRecorder() {
            @Override public void stop() { throw new RuntimeException("stop failed"); }
        });
        ScreenRecorder.onActivityResult(8864, Activity.RESULT_OK, new Intent());
        ScreenRecorder.stop();
        shadowOf(getMainLooper()).idle();
        // Even when the recorder fails to stop, the helper display is released and a new start can
        // request capture again.
        assertEquals(1, displays());
        ScreenRecorder.start(fragment, null);
        assertEquals(8864, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    private View show(RecordSettingDialog dialog) {
        dialog.show(activity.getFragmentManager(), "record");
        // Running pending transactions creates the dialog's view now instead of on a later looper
        // pass.
        activity.getFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    private int displays() {
        return activity.getSystemService(DisplayManager.class).getDisplays().length;
    }
}
