package com.naver.glink.android.sdk.api.listener;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper;

/**
 * Callbacks of one request, all on the main thread: onSuccess or onFailure, then onFinally.
 */
public abstract class RequestListener<T extends Response> {

    private final boolean showProgress;

    public RequestListener() {
        this(false);
    }

    /**
     * With true, a progress dialog shows while the request runs.
     */
    public RequestListener(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Called by the request when it is sent.
     */
    public void onStart(Activity activity) {
        if (showProgress) {
            ProgressDialogHelper.showProgress(activity, null);
        }
    }

    /**
     * Called by the request when it ends or is cancelled, before the other callbacks.
     */
    public void onEnd() {
        if (showProgress) {
            ProgressDialogHelper.dismissProgress();
        }
    }

    public abstract void onSuccess(T response);

    public void onFailure(T response, VolleyError error) {
    }

    public void onFinally(T response, VolleyError error) {
    }
}
