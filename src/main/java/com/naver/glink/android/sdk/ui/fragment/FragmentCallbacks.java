package com.naver.glink.android.sdk.ui.fragment;

/**
 * What the glink screens answer: the error panel's buttons and event logging.
 */
public interface FragmentCallbacks {

    /**
     * Reloads the screen; the error panel's retry button calls it.
     */
    void onRetry();

    void onLogin();

    void onLogout();

    void logEvent(Object event);
}
