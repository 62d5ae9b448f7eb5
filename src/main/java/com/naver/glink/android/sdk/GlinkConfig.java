package com.naver.glink.android.sdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v4.util.Pair;

/**
 * Settings of the library, as static fields a game (or a test) sets before starting glink.
 */
public class GlinkConfig {

    /**
     * Base URL of the API server, for example "http://127.0.0.1:8080".
     */
    public static String apiBaseUrl;

    /**
     * Which API flavour the requests use: Requests when true, GRequests otherwise.
     */
    public static boolean useLocalApi = true;

    public static int themeColor = 0xFF03C75A;

    public static boolean hideFullScreenButton;

    /**
     * Offset added to injected touch events; null for none.
     */
    public static PointF touchOffset;

    public static Pair<Integer, Integer> pairOf(int first, int second) {
        return new Pair<Integer, Integer>(first, second);
    }

    /**
     * The size of the started activity's display in its current rotation; null when glink has
     * not been started.
     */
    public static Point getDisplaySize() {
        Activity activity = GlinkHelper.getActivity();
        if (activity == null) {
            return null;
        }
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }
}
