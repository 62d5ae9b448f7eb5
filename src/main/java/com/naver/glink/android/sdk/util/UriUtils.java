package com.naver.glink.android.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtils {

    /**
     * Null for an empty or null string.
     */
    public static Uri parse(String uri) {
        // Callers check for null instead of receiving a Uri parsed from an empty string.
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }
}
