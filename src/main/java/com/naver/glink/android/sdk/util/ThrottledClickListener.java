package com.naver.glink.android.sdk.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops clicks that come within a short interval of the last one it passed on.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final long INTERVAL_MILLIS = 500;

    /**
     * Starting one interval in the past lets the very first click through, since elapsedRealtime
     * is never negative.
     */
    private long lastClickTime = -INTERVAL_MILLIS;

    @Override
    public void onClick(View v) {
        // elapsedRealtime does not follow wall-clock changes, so changing the clock neither blocks
        // nor releases clicks.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MILLIS) {
            return;
        }
        // Only clicks that pass reset the timer. Dropped clicks do not extend the wait.
        lastClickTime = now;
        onThrottledClick(v);
    }

    public abstract void onThrottledClick(View v);
}
