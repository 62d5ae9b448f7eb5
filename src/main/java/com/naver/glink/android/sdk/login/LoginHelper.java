/*
 * Keeps the player's sign-in token in private SharedPreferences. Builder.start runs
 * SignInService.signIn and stores any non-null token; isLogin checks for the token, and logout
 * removes it. The single instance remembers the application context of the last call that passed
 * one. getToken reads through that context, so it returns null until another method has run.
 */
package com.naver.glink.android.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.naver.glink.android.sdk.Glink;

import stub.signin.SignInService;

/**
 * Signs the player in through the sign-in service and keeps the token in SharedPreferences, from
 * where the requests send it.
 */
public class LoginHelper {

    private static final String PREFS = "com.naver.glink.login";
    private static final String KEY_TOKEN = "token";

    private static final LoginHelper instance = new LoginHelper();

    /**
     * The context of the last call, whose preferences getToken reads.
     */
    private Context context;

    public static LoginHelper getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Keeps the application context, not the activity, so the long-lived singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        return this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogin(Context context) {
        return prefs(context).getString(KEY_TOKEN, null) != null;
    }

    public String getToken() {
        return context == null ? null : prefs(context).getString(KEY_TOKEN, null);
    }

    public Builder builder(Activity activity, Glink.OnLoggedInListener listener) {
        return new Builder(activity, listener);
    }

    public void logout(Activity activity) {
        // commit writes synchronously, so isLogin is false as soon as this returns.
        prefs(activity).edit().remove(KEY_TOKEN).commit();
    }

    public class Builder {

        private final Activity activity;
        private final Glink.OnLoggedInListener listener;

        Builder(Activity activity, Glink.OnLoggedInListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * Keeps the token of a successful sign-in, then tells the listener.
         */
        public void start() {
            SignInService.signIn(activity, new SignInService.Callback() {
                @Override
                public void onResult(String token) {
                    // A null token means the sign-in did not succeed: nothing is stored and the
                    // listener hears false. A successful token replaces any earlier one.
                    if (token != null) {
                        prefs(activity).edit().putString(KEY_TOKEN, token).commit();
                    }
                    if (listener != null) {
                        listener.onLoggedIn(token != null);
                    }
                }
            });
        }
    }
}
