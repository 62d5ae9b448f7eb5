/*
 * Records the device screen to an MP4 file through a single shared instance that ties a
 * MediaProjection, a MediaRecorder and a VirtualDisplay together. start asks for capture
 * permission through the given fragment, and the host must pass the reply to onActivityResult,
 * which creates the projection and begins recording; when a projection is still held, start
 * records at once. A recording run prepares the recorder from a RecordConfig, feeds it the surface
 * of a virtual display, starts it and runs a one-second tick timer. stop ends the recorder and the
 * projection. The display's onStopped callback then reports the file and clears the isRecording
 * and isStopping flags, which guard start and stop.
 */
package com.naver.glink.android.sdk.ui.record;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.naver.glink.android.sdk.GlinkHelper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {
    private static final String LOG_TAG = "naverRecord";
    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the
     * capture-permission reply.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 8864;

    private static ScreenRecorder instance;

    /**
     * Replaced by a new recorder when preparing fails, because the old one is released at that
     * point.
     */
    private MediaRecorder mediaRecorder = new MediaRecorder();
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ProjectionCallback projectionCallback = new ProjectionCallback();
    private VirtualDisplay virtualDisplay;
    /**
     * A 1x1 display with no surface, made only when the Unity player class is present and no
     * presentation displays were found; it is released 100 ms after the next recording starts.
     */
    private VirtualDisplay unityVirtualDisplay;
    private RecordTimer timer;

    private RecordConfig config;
    private RecordListener listener;

    /**
     * Zero means the density has not been read yet; start fills it once from the default display,
     * and it sizes every virtual display.
     */
    private int densityDpi = 0;

    /**
     * While any of isRecording, pendingPermission or isStopping is set, start does nothing; reset
     * clears all three.
     */
    private boolean isRecording;
    private boolean pendingPermission;
    private boolean isStopping;

    private int displayCount;

    private ScreenRecorder() {
        reset();
    }

    /**
     * Only clears the flags; the recorder, the displays and the projection are left as they are.
     */
    public static void reset() {
        if (instance != null) {
            instance.isRecording = false;
            instance.pendingPermission = false;
            instance.isStopping = false;
        }
    }

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }

        return instance;
    }

    public static void setConfig(RecordConfig config) {
        if (instance != null) {
            instance.config = config;
        }
    }

    /**
     * Synchronized with stop so that the two don't run at once. The fragment must be attached,
     * because its activity supplies the system services and the display metrics.
     */
    public static synchronized void start(Fragment fragment, RecordConfig recordConfig) {
        getInstance();

        if (instance == null || fragment == null
                || instance.isRecording
                || instance.pendingPermission
                || instance.isStopping) {
            return;
        }

        DisplayManager dm = (DisplayManager) fragment.getActivity().getSystemService(Context.DISPLAY_SERVICE);
        if (dm == null) return;

        // The number of presentation displays decides, in startRecording, whether the extra Unity
        // display is made.
        Display[] presentationDisplays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        Log.d(LOG_TAG, "Display Count  " + presentationDisplays.length);

        for (Display dp : presentationDisplays) {
            Log.d(LOG_TAG, "Display name " + dp.getName() + " Display id " + dp.getDisplayId());
        }

        instance.displayCount = presentationDisplays.length;

        // The new config replaces the previous one, so a null recordConfig makes getConfig build
        // the 480 / BITRATE_MID default.
        setConfig(recordConfig);

        if (instance.densityDpi == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            instance.densityDpi = metrics.densityDpi;
        }

        if (instance.projectionManager == null) {
            instance.projectionManager = (MediaProjectionManager) fragment.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        // With no projection yet, the user is asked through the system capture dialog, and
        // recording waits for onActivityResult; pendingPermission blocks further starts until the
        // reply arrives. The display's onStopped callback sets the projection to null, so a start
        // after a completed stop asks again.
        if (instance.mediaProjection == null) {
            fragment.startActivityForResult(instance.projectionManager.createScreenCaptureIntent(),
                    REQUEST_CODE_SCREEN_CAPTURE);
            instance.pendingPermission = true;
        } else {
            instance.pendingPermission = false;
            instance.mediaProjection.registerCallback(instance.projectionCallback, null);
            instance.startRecording();
        }
    }

    public static synchronized void stop() {
        if (instance != null && instance.isRecording && !instance.isStopping) {
            try {
                instance.isStopping = true;
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded;
                // both exceptions are only logged.
                instance.mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException stopException) {
                stopException.printStackTrace();
                Log.e(LOG_TAG, "record stop error!");
            } finally {
                // Also when the recorder fails to stop, as right after start: the display,
                // projection and timer still go, and onStopped clears the flags.
                instance.mediaRecorder.reset();
                instance.releaseVirtualDisplay();
                instance.stopProjection();
                instance.timer.cancel();
            }
        }
    }

    /**
     * Returns true only when this reply granted capture and the recording actually started.
     * pendingPermission is cleared for any reply carrying the capture code, including a denial, so
     * start can be called again.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean success = false;

        if (instance == null) return false;

        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            instance.pendingPermission = false;
            if (resultCode != Activity.RESULT_OK) {
                Log.e(LOG_TAG, "Screen Cast Permission Denied " + requestCode);
            } else if (!instance.isRecording) {
                instance.mediaProjection = instance.projectionManager
                        .getMediaProjection(resultCode, data);
                instance.mediaProjection.registerCallback(
                        instance.projectionCallback, null);
                instance.startRecording();
                success = instance.isRecording;
            }
        } else {
            Log.e(LOG_TAG, "Unknown request code: " + requestCode);
        }

        return success;
    }

    /**
     * isRecording is set as soon as the recorder is prepared, before any display exists; a failed
     * prepare has already reset the flags and told the listener.
     */
    private void startRecording() {
        if (instance.prepareRecorder()) {
            instance.isRecording = true;

            if (unityVirtualDisplay != null) {
                final VirtualDisplay earlierDisplay = unityVirtualDisplay;
                // The Handler uses the calling thread's Looper. The release waits 100 ms, and the
                // field is cleared only if it still holds that display, because a new Unity
                // display may be assigned below before the runnable runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        earlierDisplay.release();
                        if (unityVirtualDisplay == earlierDisplay) {
                            unityVirtualDisplay = null;
                        }
                    }
                }, 100);
            }

            try {
                // Looks up the Unity player class by name: if it is found, this is a Unity host;
                // if not, the lookup throws and only the normal display is made.
                Class.forName("com.unity3d.player.UnityPlayer");
                Log.d(LOG_TAG, "This is unity.");

                if (displayCount == 0) {
                    instance.unityVirtualDisplay = instance.createVirtualDisplay(true);
                }
            } catch (ClassNotFoundException e) {
                Log.d(LOG_TAG, "This is not unity. normal action.");
            }

            // This display draws into the recorder's input surface, so the recorder starts only
            // once the display exists. Any earlier timer is cancelled before a new one starts
            // counting from zero.
            instance.virtualDisplay = instance.createVirtualDisplay(false);

            if (instance.virtualDisplay != null) {
                instance.mediaRecorder.start();
                if (this.timer != null) {
                    this.timer.cancel();
                }
                this.timer = new RecordTimer();
                this.timer.startTicking();
            }
        }
    }

    /**
     * Falls back to 480 at BITRATE_MID, stored as 1540000 bps, when no config was set.
     */
    private RecordConfig getConfig() {
        if (config == null) {
            config = new RecordConfig(RecordConfig.RESOLUTION_480, RecordConfig.BITRATE_MID);
        }

        return config;
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: sources first, then the output
     * format, then encoders, rates, size and file, with prepare last. The audio source and the
     * audio encoder are set under the same RECORD_AUDIO check. Returns false without an error
     * callback when the display size is unknown. Any exception releases and replaces the recorder,
     * clears the flags and calls onError.
     */
    private synchronized boolean prepareRecorder() {
        boolean available = true;

        try {
            mediaRecorder.reset();

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

            if (GlinkHelper.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoFrameRate(getConfig().getFrameRate());
            mediaRecorder.setVideoEncodingBitRate(getConfig().getBitRate());

            if (GlinkHelper.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setAudioEncodingBitRate(128000);
            }

            Point size = getConfig().getVideoSize();
            if (size == null) {
                available = false;
            } else {
                mediaRecorder.setVideoSize(size.x, size.y);
                mediaRecorder.setOutputFile(getConfig().getOutputPath());

                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        Log.i(LOG_TAG, "record onInfo" + what + " " + extra);
                    }
                });

                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        Log.i(LOG_TAG, "record onError" + what + " " + extra);
                        // Releases the recording display and clears the flags, so a new start is
                        // accepted after an encoder error and makes its own display.
                        releaseVirtualDisplay();
                        reset();

                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
                prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            // A released recorder can't be used again: the next recording gets a new one.
            mediaRecorder = new MediaRecorder();
            reset();

            if (listener != null) {
                listener.onError();
            }
            available = false;
        }

        return available;
    }

    /**
     * With isUnity, the display is 1x1 with no surface and no callback. Otherwise it is sized by
     * the config, renders into the recorder's surface and reports through the callback below. Both
     * kinds use the presentation flag and the density read in start.
     */
    private VirtualDisplay createVirtualDisplay(boolean isUnity) {
        VirtualDisplay screenDisplay = null;

        Point size = getConfig().getVideoSize();

        if (isUnity) {
            size.x = 1;
            size.y = 1;
        }

        if (size != null) {
            screenDisplay = mediaProjection.createVirtualDisplay(
                    "naverRecord" + isUnity,
                    size.x,
                    size.y,
                    densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                    isUnity ? null : mediaRecorder.getSurface(),
                    isUnity ? null : new VirtualDisplay.Callback() {
                        @Override
                        public void onPaused() {
                            super.onPaused();
                            Log.i(LOG_TAG, "record callback onPaused");
                        }

                        @Override
                        public void onResumed() {
                            super.onResumed();
                            Log.i(LOG_TAG, "record callback onResumed");

                            if (listener != null) {
                                listener.onResumed();
                            }
                        }

                        // Called when the display stops, as when stop ends the projection. It
                        // drops the projection so that the next start asks for permission again.
                        // It then reports the output path, which matches the recorder's file
                        // because the config caches it. Only after that does it clear isRecording
                        // and isStopping, so start is accepted again.
                        @Override
                        public void onStopped() {
                            super.onStopped();
                            Log.i(LOG_TAG, "record callback onStopped");

                            try {
                                if (mediaProjection != null) {
                                    mediaProjection.unregisterCallback(projectionCallback);
                                    mediaProjection = null;
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                Log.e(LOG_TAG, "record stop error!");
                            }

                            if (listener != null) {
                                listener.onFinished(getConfig().getOutputPath());
                            }

                            ScreenRecorder.instance.isRecording = false;
                            ScreenRecorder.instance.isStopping = false;
                        }
                    },
                    null);
        }

        return screenDisplay;
    }

    private void prepare() throws IOException {
        mediaRecorder.prepare();
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * onTick gets whole seconds counted from 0, onFinished gets the output path, and onError is
     * called for a failed prepare or a recorder error.
     */
    public interface RecordListener {
        void onResumed();

        void onTick(long second);

        void onFinished(String filePath);

        void onError();
    }

    /**
     * Only logs the end of the projection; the cleanup is driven by the display's onStopped
     * callback.
     */
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.i(LOG_TAG, "record MediaProjectionCallback onStop");
        }
    }


    /**
     * Created on the thread that builds the RecordTimer, so onTick runs on that thread's Looper
     * instead of on the timer thread.
     */
    private class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onTick(msg.arg1);
            }
        }
    }

    private class RecordTimer extends Timer {

        Handler handler = new RecordHandler();

        /**
         * Read and incremented only on the timer thread; the first tick sends 0, then 1, 2 and so
         * on, once per second.
         */
        int tickCount = 0;

        TimerTask tickTask = new TimerTask() {
            @Override
            public void run() {
                if (instance == null) cancel();
                // TimerTask.cancel stops later runs of this task once recording is over; the
                // current run still goes on to post its tick.
                if (!instance.isRecording) cancel();

                Message msg = new Message();
                msg.arg1 = tickCount++;
                handler.sendMessage(msg);
            }
        };

        public RecordTimer() {
            super();
        }

        public void startTicking() {
            // The first tick comes after 1 ms and then every 1000 ms at a fixed rate, so ticks
            // that were missed are run in quick succession to catch up.
            this.scheduleAtFixedRate(tickTask, 1, 1000);
        }
    }

}
