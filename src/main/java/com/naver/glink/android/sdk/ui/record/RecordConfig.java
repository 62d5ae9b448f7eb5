/*
 * Holds the settings for one screen recording: a resolution, a frame rate and an encoder bit rate.
 * When either the resolution or the bit rate is not one of its three presets, both are replaced by
 * the defaults. The bit rate passed in is scaled down by resolution, the video size is derived
 * from the display size and orientation, and the output file path is built once and then reused.
 */
package com.naver.glink.android.sdk.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.GlinkHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordConfig {

    public static final int RESOLUTION_360 = 360;
    public static final int RESOLUTION_480 = 480;
    public static final int RESOLUTION_720 = 720;

    public static final int BITRATE_LOW = 900000;
    public static final int BITRATE_MID = 2200000;
    public static final int BITRATE_HIGH = 4000000;

    /**
     * These defaults are not final, so changing them changes what resetToDefault and invalid input
     * fall back to.
     */
    public static int DEFAULT_RESOLUTION = RESOLUTION_480;
    public static int DEFAULT_BITRATE = BITRATE_MID;
    public static int DEFAULT_FRAME_RATE = 30;

    private int bitRate;

    private String outputPath;

    private int resolution;
    private int frameRate;

    /**
     * The bit rate is scaled first and is then overwritten when either value is not a preset; e.g.
     * (720, 123) becomes 480 at BITRATE_MID, stored as 1540000.
     */
    public RecordConfig(int resolution, int bitRate) {
        this.resolution = resolution;
        frameRate = DEFAULT_FRAME_RATE;
        updateBitRate(resolution, bitRate);

        if (resolution != RESOLUTION_480 && resolution != RESOLUTION_720 && resolution != RESOLUTION_360) {
            resetToDefault();
        } else {
            if (bitRate != BITRATE_LOW && bitRate != BITRATE_MID && bitRate != BITRATE_HIGH) {
                resetToDefault();
            }
        }
    }

    private void resetToDefault() {
        resolution = DEFAULT_RESOLUTION;
        frameRate = DEFAULT_FRAME_RATE;

        updateBitRate(resolution, DEFAULT_BITRATE);
    }

    /**
     * Stores the requested bit rate scaled by resolution: full at 720, 70% at 480 and half at 360;
     * e.g. BITRATE_HIGH at 360 gives 2000000, and BITRATE_MID at 480 gives 1540000.
     */
    private void updateBitRate(int resolution, int bitrate) {
        if (RESOLUTION_720 == resolution) {
            this.bitRate = bitrate;
        } else if (RESOLUTION_480 == resolution) {
            this.bitRate = (int) (bitrate * 0.7f);
        } else if (RESOLUTION_360 == resolution) {
            this.bitRate = (int) (bitrate * 0.5F);
        } else {
            this.bitRate = (int) (bitrate * 0.7F);
        }

    }

    public int getResolution() {
        return resolution;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    /**
     * The resolution sets the height in portrait and the width in landscape, and the other side
     * keeps the display's aspect ratio; both sides are then rounded up to a multiple of 16. E.g. a
     * 1080x1920 portrait display at 480 gives 270x480, which becomes 272x480. Returns null when
     * the display size is not known.
     */
    public Point getVideoSize() {
        Point point = new Point();

        boolean portrait = GlinkHelper.isPortrait();
        Point size = GlinkConfig.getDisplaySize();

        if (size == null) {
            return null;
        }

        double width;
        double height;
        if (portrait) {
            width = size.x * ((double) resolution / size.y);
            height = resolution;
        } else {
            height = size.y * ((double) resolution / size.x);
            width = resolution;
        }

        point.x = (int) width;
        point.y = (int) height;

        // round both dimensions up to a multiple of 16
        if (point.x % 16 != 0) {
            point.x = (point.x / 16 + 1) * 16;
        }

        if (point.y % 16 != 0) {
            point.y = (point.y / 16 + 1) * 16;
        }

        return point;
    }

    /**
     * Built on the first call and cached, so every later call returns the same path for this
     * config, such as the path reported when a recording finishes; the Movies folder is created if
     * it is absent.
     */
    public String getOutputPath() {
        if (outputPath == null) {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

            if (!path.exists()) {
                path.mkdir();
            }

            outputPath = path + buildFileName();
        }

        return outputPath;
    }

    private String buildFileName() {
        return "/NCR_" + formatTimestamp(System.currentTimeMillis()) + ".mp4";
    }

    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return format.format(date);
    }
}
