package com.naver.glink.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work done on other threads (HTTP, Glide) whose results are posted to the paused main
 * looper.
 */
public class Await {

    public static void until(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles first, so a condition already met by queued work returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                // A short pause lets HTTP and Glide threads post their results before the next
                // idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked because until declares no checked exception.
                throw new RuntimeException(e);
            }
        }
    }
}
