/*
 * Finds the EditText that holds focus and hides the soft keyboard from it. The activity's window
 * is checked first; outside inline mode, the dialog window of the fragment tagged ROOT_TAG is
 * checked next. Hiding also clears that field's focus. BaseFragment and BaseListFragment call
 * hideKeyboard from onPause.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.glink.android.sdk.GlinkHelper;

public class KeyboardHelper {

    public static EditText findFocusedEditText(Activity activity) {
        if (activity == null) {
            return null;
        }

        // A null activity, such as from a detached fragment, returns null before any lookup.
        View focused = activity.getCurrentFocus();
        if (focused instanceof EditText) {
            return (EditText) focused;
        } else {
            if (!GlinkHelper.isInlineMode()) {
                // Activity.getCurrentFocus reports only the activity's own window, so a field
                // focused inside the root fragment's dialog window has to be read from that
                // dialog's window. The cast requires the ROOT_TAG fragment to be a DialogFragment.
                DialogFragment fragment = (DialogFragment) activity.getFragmentManager()
                        .findFragmentByTag(FragmentStacks.ROOT_TAG);
                if (fragment != null && fragment.getDialog() != null) {
                    focused = fragment.getDialog().getWindow().getCurrentFocus();
                    if (focused instanceof EditText) {
                        return (EditText) focused;
                    }
                }
            }
        }
        // Null when nothing is focused or the focused view is not an EditText; hideKeyboardFrom
        // then does nothing.
        return null;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            EditText editText = findFocusedEditText(activity);
            hideKeyboardFrom(activity, editText);
        }
    }

    public static void hideKeyboardFrom(Activity activity, EditText editText) {
        if (activity != null && editText != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // Flags of 0 request an unconditional hide through the field's window token; focus is
            // cleared afterwards, so the field no longer counts as focused.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        }
    }
}
