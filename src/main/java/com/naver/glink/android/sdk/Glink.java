package com.naver.glink.android.sdk;

import android.app.Activity;

/**
 * Entry point a game calls to show the glink UI over its activity.
 */
public class Glink {

    public interface OnLoggedInListener {
        void onLoggedIn(boolean success);
    }

    /**
     * Inline when the activity's layout holds R.id.glink, otherwise as a full-screen dialog.
     */
    public static void start(Activity activity) {
        GlinkHelper.start(activity);
    }
}
