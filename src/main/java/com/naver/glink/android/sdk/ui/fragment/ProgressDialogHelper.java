/*
 * Static holder for one shared progress dialog plus any number of dialogs keyed by string.
 * showProgress replaces the shared dialog, choosing its style from notitle and from whether the
 * message is empty, and incrementProgress advances its bar. A keyed dialog is created at most once
 * per key until it is dismissed. dismissAllProgress closes both kinds. Exceptions from building,
 * showing or dismissing are caught and logged only when the tag is loggable at DEBUG.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProgressDialogHelper {
    private static final String TAG = "ProgressDialogHelper";
    /**
     * Shared, unsynchronized static state that holds a dialog tied to the Context it was created
     * with until dismissProgress clears it.
     */
    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, CharSequence message) {
        showProgress(context, message, false);
    }

    public static void showProgress(Context context, CharSequence message, boolean notitle) {
        // 이미 ProgressDailog 가 있다면 지운다.
        dismissProgress();

        try {
            // notitle gives a horizontal bar even for an empty message. Otherwise, an empty or
            // null message gives a LoadingDialog, and a non-empty one gives a non-cancelable
            // default-style ProgressDialog.
            if (notitle) {
                progressDialog = new ProgressDialog(context, R.style.notitle_defaultdialog_msg);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                if (TextUtils.isEmpty(message)) {
                    progressDialog = new LoadingDialog(context);
                    progressDialog.show();
                } else {
                    progressDialog = new ProgressDialog(context, R.style.notitle_defaultdialog_msg);
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Dialogs by caller-chosen key; a HashMap also accepts a null key.
     */
    private static Map<String, ProgressDialog> dialogsByKey = new HashMap<String, ProgressDialog>();

    public static void showTaggedProgress(Context context, String key) {
        // A key that already has a dialog is ignored, so repeated calls leave one dialog. If
        // creation or show throws, nothing is stored and a later call tries again.
        if (dialogsByKey.get(key) == null) {
            try {
                ProgressDialog dialog = new LoadingDialog(context);
                dialog.show();
                dialogsByKey.put(key, dialog);
            } catch (Exception e) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "exception: " + e);
                }
            }
        }
    }

    public static void dismissTaggedProgress(String key) {
        try {
            ProgressDialog dialog = dialogsByKey.get(key);
            // The entry is removed only after dismiss returns. If dismiss throws, the key keeps
            // its dialog and further showTaggedProgress calls for it are ignored.
            if (dialog != null) {
                dialog.dismiss();
                dialogsByKey.remove(key);
            }
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception: " + e);
            }
        }
    }

    public static void dismissAllProgress() {
        // Dismisses the shared dialog first, then each keyed dialog.
        dismissProgress();
        // 순회 중 map 에서 제거되므로 키 목록의 사본을 사용한다.
        for (String key : new ArrayList<String>(dialogsByKey.keySet())) {
            dismissTaggedProgress(key);
        }
    }

    public static void incrementProgress(int value) {
        // Works only on the shared dialog and adds to its current value; for example, progress 30
        // with value 10 becomes 40. Without a shared dialog, the call does nothing.
        if (progressDialog != null) {
            progressDialog.setProgress(progressDialog.getProgress() + value);
        }
    }
}
