/*
 * Sets a view's background drawable through View.setBackground.
 */
package com.naver.glink.android.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
