package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.api.CacheRequests;
import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStacks;
import com.naver.glink.android.sdk.ui.fragment.KeyboardHelper;
import com.naver.glink.android.sdk.ui.widget.video.PlugVideoView;
import com.naver.glink.android.sdk.util.ViewUtils;

/**
 * State of the running glink UI (the activity it was started on, inline or dialog mode) and the
 * theme, sizes and settings its screens read.
 */
public class GlinkHelper {

    private static Activity activity;
    private static boolean inlineMode;
    private static boolean stopping;

    public static void start(Activity activity) {
        if (activity == null || activity == GlinkHelper.activity) {
            return;
        }
        GlinkHelper.activity = activity;
        inlineMode = activity.findViewById(R.id.glink) != null;
        if (inlineMode) {
            FragmentStacks.addRootFragment(activity, new RootFragment(), activity.getFragmentManager());
        } else {
            new RootFragment().show(activity.getFragmentManager(), FragmentStacks.ROOT_TAG);
        }
    }

    /**
     * Clears the back stack (which resets the tabs), takes the root away, forgets the cached
     * responses and the activity. Calls made while stopping, and later calls, do nothing harmful.
     */
    public static void stop(Activity activity) {
        if (activity == null || stopping) {
            return;
        }
        stopping = true;
        try {
            FragmentStacks.clearBackStack(getFragmentManager(activity));
            FragmentManager manager = activity.getFragmentManager();
            if (inlineMode) {
                Fragment root = manager.findFragmentByTag(RootFragment.class.getName());
                if (root != null && root.isAdded()) {
                    manager.beginTransaction().remove(root).commitAllowingStateLoss();
                }
            } else {
                DialogFragment root = (DialogFragment) manager.findFragmentByTag(FragmentStacks.ROOT_TAG);
                if (root != null) {
                    root.dismissAllowingStateLoss();
                }
            }
            CacheRequests.clear();
            if (GlinkHelper.activity == activity) {
                GlinkHelper.activity = null;
            }
        } finally {
            stopping = false;
        }
    }

    /**
     * Inline: the activity's manager. Dialog: the root fragment's child manager (null without a
     * root).
     */
    public static FragmentManager getFragmentManager(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (inlineMode) {
            return activity.getFragmentManager();
        }
        Fragment root = activity.getFragmentManager().findFragmentByTag(FragmentStacks.ROOT_TAG);
        return root != null && root.isAdded() ? root.getChildFragmentManager() : null;
    }

    public static boolean isInlineMode() {
        return inlineMode;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static class Theme {

        public final int primaryColor;

        Theme(int primaryColor) {
            this.primaryColor = primaryColor;
        }

        /**
         * Colours the text of a button or text view.
         */
        public void apply(View view) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(primaryColor);
            }
        }

        /**
         * Sets the drawable, tinted with the primary colour, as an image view's image or as the
         * view's background.
         */
        public void applyIcon(View view, int drawableRes) {
            Drawable icon = view.getContext().getDrawable(drawableRes).mutate();
            icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(icon);
            } else {
                ViewUtils.setBackground(view, icon);
            }
        }

        public int withAlpha(int alpha) {
            return (alpha << 24) | (primaryColor & 0x00FFFFFF);
        }
    }

    public static Theme getTheme() {
        return new Theme(GlinkConfig.themeColor);
    }

    private static Resources resources() {
        return activity != null ? activity.getResources() : Resources.getSystem();
    }

    public static boolean isLandscape() {
        return resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return !isLandscape();
    }

    public static boolean isTablet() {
        return resources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static class Dimensions {

        /**
         * A fifth of the display's width in portrait.
         */
        public int gridUnit;

        /**
         * The display's width in its current rotation.
         */
        public int contentWidth;

        public int videoWidth;

        /**
         * 16:9 of videoWidth.
         */
        public int videoHeight;
    }

    public static Dimensions getDimensions() {
        Point size = GlinkConfig.getDisplaySize();
        if (size == null) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            size = new Point(metrics.widthPixels, metrics.heightPixels);
        }
        Dimensions dimensions = new Dimensions();
        dimensions.gridUnit = Math.min(size.x, size.y) / 5;
        dimensions.contentWidth = size.x;
        dimensions.videoWidth = size.x;
        dimensions.videoHeight = size.x * 9 / 16;
        return dimensions;
    }

    public static boolean hidesFullScreenButton() {
        return GlinkConfig.hideFullScreenButton;
    }

    /**
     * Puts the player, and the activity's window, in or out of full screen.
     */
    public static void setFullScreen(boolean fullScreen, PlugVideoView videoView, Activity activity) {
        if (videoView != null) {
            videoView.setFullscreen(fullScreen);
        }
        if (activity != null) {
            if (fullScreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public static boolean usesLocalApi() {
        return GlinkConfig.useLocalApi;
    }

    public static void onWriteClosed(Activity activity) {
        FragmentStacks.setWriting(false);
        KeyboardHelper.hideKeyboard(activity);
    }

    /**
     * Checks the started activity; false when glink has not been started.
     */
    public static boolean hasPermission(String permission) {
        return activity != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
