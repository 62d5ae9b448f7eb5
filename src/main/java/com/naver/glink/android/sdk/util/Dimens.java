/*
 * Converts dp to pixels with the system display density, picks a dp size by tablet or phone and
 * converts it, and changes a view's margins side by side.
 */
package com.naver.glink.android.sdk.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkHelper;

public class Dimens {

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 1.5, 10 dp gives 15 px and 3 dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dpByScreen(int tablet, int phone) {
        return dp(GlinkHelper.isTablet() ? tablet : phone);
    }

    /**
     * Margins in pixels; -1 keeps that side as it is.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Each side is replaced only when it is not -1; as a result a margin of exactly -1 px
            // cannot be set through this method.
            params.setMargins(left != -1 ? left : params.leftMargin,
                    top != -1 ? top : params.topMargin,
                    right != -1 ? right : params.rightMargin,
                    bottom != -1 ? bottom : params.bottomMargin);
            view.setLayoutParams(params);
        }
    }
}
