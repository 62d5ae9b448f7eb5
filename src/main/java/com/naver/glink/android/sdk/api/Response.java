package com.naver.glink.android.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;

/**
 * Base of every API answer. A failed call carries the server's error in {@link #error}.
 */
public class Response {

    private static final String LOGIN_REQUIRED = "LOGIN_REQUIRED";
    private static final String CLOSED_MEMBER = "CLOSED_MEMBER";

    public Error error;

    public boolean hasErrorMessage() {
        return error != null && !TextUtils.isEmpty(error.message);
    }

    public Error getError() {
        return error;
    }

    /**
     * The server's message, else the generic network error text.
     */
    public static String getErrorMessage(Context context, Response response) {
        if (response != null && response.hasErrorMessage()) {
            return response.error.message;
        }
        return context.getString(R.string.network_error);
    }

    public static class Error {

        public String code;
        public String message;

        public boolean isLoginError() {
            return LOGIN_REQUIRED.equals(code);
        }

        public boolean isCloseMemberError() {
            return CLOSED_MEMBER.equals(code);
        }
    }
}
