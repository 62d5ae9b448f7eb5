/*
 * Shows a message in an AlertDialog with a single OK button, which only dismisses it. The dialog
 * is hosted in a DialogFragment and the text travels in the fragment's arguments. show does
 * nothing when there is no FragmentManager.
 */
package com.naver.glink.android.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A message with an OK button. The dialog fragment is a nested class, because a DialogFragment
 * already has an instance show(FragmentManager, String).
 */
public class ErrorDialog {

    private static final String TAG = "com.naver.glink.error-dialog";
    private static final String ARG_MESSAGE = "com.naver.glink.ARG_MESSAGE";

    public static void show(FragmentManager manager, String message) {
        if (manager == null) {
            return;
        }
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        // The message is stored in the arguments, not in a field, so onCreateDialog can read it
        // again when the system recreates the fragment.
        fragment.setArguments(args);
        fragment.show(manager, TAG);
    }

    public static class MessageFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
