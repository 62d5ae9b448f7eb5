/*
 * Static helpers that control touch handling and dimming for the SDK's UI. In inline mode they
 * work on the view with id glink_root inside the activity's content view; in the other mode they
 * work on the RootFragment found under ROOT_TAG or on the view passed in. They also feed motion
 * events into the activity window, and on KITKAT and later touches are shifted by
 * GlinkConfig.touchOffset before injection.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.ViewUtils;
import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.widget.TouchInterceptLayout;

public class WindowHelper {

    public static void disableViews(ViewGroup v, ViewGroup content) {
        // setEnabled does not propagate to children, so only these two groups change; content
        // keeps its clickable state.
        v.setEnabled(false);
        v.setClickable(false);
        v.setLongClickable(false);

        content.setEnabled(false);
    }

    /**
     * 지정한 영역에 touch 가능 영역을 추가한다.
     */
    public static void exemptTouchViews(ViewGroup v, ViewGroup content) {
        // Any of these lookups can return null, and addTouchableView receives whatever was found.
        // When v is not a TouchInterceptLayout, nothing is registered.
        View seekbar = content.findViewById(R.id.transparent_seekbar);
        View close = content.findViewById(R.id.close);
        View collapse = content.findViewById(R.id.collapse);

        if (v instanceof TouchInterceptLayout) {
            ((TouchInterceptLayout) v).addTouchableView(seekbar);
            ((TouchInterceptLayout) v).addTouchableView(close);
            ((TouchInterceptLayout) v).addTouchableView(collapse);
        }
    }

    public static void setInterceptable(Activity activity, View v, boolean interceptable) {
        // Inline mode toggles interception on glink_root and ignores v; the other mode sets v's
        // enabled and clickable state to interceptable and does not use the activity.
        if (GlinkHelper.isInlineMode()) {
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) {
                View root = content.findViewById(R.id.glink_root);
                if (root instanceof TouchInterceptLayout) {
                    ((TouchInterceptLayout) root).setInterceptable(interceptable);
                }
            }
        } else {
            v.setEnabled(interceptable);
            v.setClickable(interceptable);
        }
    }

    public static void setRootDimmed(Activity activity, boolean focusable) {
        // In inline mode, glink_root must exist inside the content view, because root is used
        // without a null check. A focusable value of true gives a transparent background, and
        // false gives a translucent black ColorDrawable with alpha 0x99 of 0xFF. In the other
        // mode, the RootFragment is dimmed with the inverse of focusable.
        if (GlinkHelper.isInlineMode()) {
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) {
                View root = content.findViewById(R.id.glink_root);
                if (focusable) {
                    root.setBackgroundResource(android.R.color.transparent);
                } else {
                    ViewUtils.setBackground(root, new ColorDrawable(0x99000000));
                }
            }
        } else {
            RootFragment fragment = (RootFragment) activity.getFragmentManager().findFragmentByTag
                    (FragmentStacks.ROOT_TAG);
            if (fragment != null) {
                fragment.setDimmed(!focusable);
            }
        }
    }

    public static void dispatchMotionEvent(Activity activity, MotionEvent event) {
        // Reports window focus as gained before handing the event to dispatchGenericMotionEvent.
        activity.onWindowFocusChanged(true);
        activity.dispatchGenericMotionEvent(event);
    }

    public static void injectTouchEvent(final Activity activity, MotionEvent event) {
        activity.onWindowFocusChanged(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 오프셋을 적용한 사본을 윈도우에 주입한다.
            MotionEvent eventCopy = MotionEvent.obtain(event);
            if (GlinkConfig.touchOffset != null && GlinkConfig.touchOffset.x > 0) {
                eventCopy.offsetLocation(GlinkConfig.touchOffset.x, GlinkConfig.touchOffset.y);
            }
            activity.getWindow().injectInputEvent(eventCopy);
        } else {
            // Before KITKAT, the original event is dispatched without any offset, and only outside
            // inline mode.
            if (!GlinkHelper.isInlineMode()) {
                activity.dispatchTouchEvent(event);
            }
        }
    }
}
