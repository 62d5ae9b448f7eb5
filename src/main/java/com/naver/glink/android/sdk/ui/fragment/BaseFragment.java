/*
 * Base class for the SDK's plain fragments. It ties event-bus registration to the resume and pause
 * cycle, queues work that arrives while the fragment is not resumed, and runs that work on the
 * next onResume. It also drives a shared error panel: onViewCreated looks up the optional panel
 * and wires its retry, login and logout buttons, and the show*Error methods set the message and
 * choose which one button is visible. Subclasses override onRetry, onLogin and onLogout, which do
 * nothing here, and use the keyboard and video helpers.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.EventBus;
import com.naver.glink.android.sdk.util.ThrottledClickListener;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseFragment extends Fragment implements FragmentCallbacks {

    /**
     * Work deferred by runWhenResumed. A copy-on-write list makes the loop in onResume iterate a
     * snapshot, so anything added during the loop is not visited there and is then dropped by the
     * clear that follows.
     */
    private List<Runnable> pendingActions = new CopyOnWriteArrayList<Runnable>();

    @Override
    public void onResume() {
        super.onResume();
        // On resume the fragment registers first, then runs the queued runnables in the order they
        // were queued, skipping null entries, and finally empties the queue.
        EventBus.register(this);
        // resume 전에 요청된 작업을 실행한다.
        for (Runnable r : pendingActions) {
            if (r != null) {
                r.run();
            }
        }
        pendingActions.clear();
    }

    /**
     * Runs the action at once while the fragment is resumed; otherwise it waits for the next
     * onResume. Queuing the same runnable twice makes it run twice.
     */
    protected void runWhenResumed(Runnable runnable) {
        if (isResumed()) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume, hides any soft keyboard whose focused EditText
        // KeyboardHelper finds, and notifies TabsHelper.
        super.onPause();
        EventBus.unregister(this);
        hideKeyboard();
        TabsHelper.onFragmentPaused();
    }

    /**
     * Set in onViewCreated from the layout's fragment_error_view. When the layout has no such view
     * it stays null, and the show*Error and hideErrorView methods then change nothing on screen.
     */
    private ViewGroup errorView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);
        if (errorView != null) {
            View retryView = errorView.findViewById(R.id.retry);

            // The theme is applied to each of the three buttons before its listener is attached;
            // all three ids must exist inside the panel, or the calls on the missing view fail.
            GlinkHelper.getTheme().apply(retryView);

            retryView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    onRetry();
                }
            });

            View loginView = errorView.findViewById(R.id.btn_login);
            GlinkHelper.getTheme().apply(loginView);
            loginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The login flow starts only when the user is not already logged in. Its
                    // listener calls onRetry whether success is true or false.
                    if (!LoginHelper.getInstance().isLogin(getActivity())) {
                        LoginHelper.getInstance().builder(getActivity(), new Glink.OnLoggedInListener() {
                            @Override
                            public void onLoggedIn(boolean success) {
                                onRetry();
                            }
                        }).start();
                    }
                }
            });

            View logoutView = errorView.findViewById(R.id.btn_logout);
            GlinkHelper.getTheme().apply(logoutView);
            logoutView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Clears the login, then calls GlinkHelper.stop through runOnUiThread. Because
                    // click handlers already run on the UI thread, runOnUiThread executes the stop
                    // immediately.
                    LoginHelper.getInstance().logout(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlinkHelper.stop(getActivity());
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the message with only the login button visible. A null message falls back to the retry
     * layout with the network_error string.
     */
    public void showLoginError(String message) {
        if (message == null) {
            showRetryError(getString(R.string.network_error));
        } else if (errorView != null) {
            TextView textView = (TextView) errorView.findViewById(R.id.message);
            textView.setText(message);

            errorView.setVisibility(View.VISIBLE);
            Button retryView = (Button) errorView.findViewById(R.id.retry);
            retryView.setVisibility(View.GONE);
            Button loginView = (Button) errorView.findViewById(R.id.btn_login);
            loginView.setVisibility(View.VISIBLE);
            Button logoutView = (Button) errorView.findViewById(R.id.btn_logout);
            logoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showLoginError, but only the logout button is visible.
     */
    public void showLogoutError(String message) {
        if (message == null) {
            showRetryError(getString(R.string.network_error));
        } else if (errorView != null) {
            TextView textView = (TextView) errorView.findViewById(R.id.message);
            textView.setText(message);

            errorView.setVisibility(View.VISIBLE);
            Button retryView = (Button) errorView.findViewById(R.id.retry);
            retryView.setVisibility(View.GONE);
            Button loginView = (Button) errorView.findViewById(R.id.btn_login);
            loginView.setVisibility(View.GONE);
            Button logoutView = (Button) errorView.findViewById(R.id.btn_logout);
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    public void showRetryError(String message) {
        // A null message recurses once with the network_error resource string. That string is not
        // null, so the second call takes the display branch.
        if (message == null) {
            showRetryError(getString(R.string.network_error));
        } else if (errorView != null) {
            TextView textView = (TextView) errorView.findViewById(R.id.message);
            textView.setText(message);

            errorView.setVisibility(View.VISIBLE);
            Button retryView = (Button) errorView.findViewById(R.id.retry);
            retryView.setVisibility(View.VISIBLE);
            Button loginView = (Button) errorView.findViewById(R.id.btn_login);
            loginView.setVisibility(View.GONE);
            Button logoutView = (Button) errorView.findViewById(R.id.btn_logout);
            logoutView.setVisibility(View.GONE);
        }
    }

    public void showErrorResource(@StringRes int resId) {
        showRetryError(getString(resId));
    }

    /**
     * Chooses the layout from the response. A login error shows the login button, a close-member
     * error shows the logout button, and anything else shows retry. For example, a null res fails
     * both null checks and reaches showRetryError(Response.getErrorMessage(activity, null)); if
     * that returns null, the network_error text is shown.
     */
    public void showResponseError(Response res) {
        if (res != null && res.hasErrorMessage() && res.getError().isLoginError()) {
            showLoginError(Response.getErrorMessage(getActivity(), res));
        } else if (res != null && res.hasErrorMessage() && res.getError().isCloseMemberError()) {
            showLogoutError(Response.getErrorMessage(getActivity(), res));
        } else {
            showRetryError(Response.getErrorMessage(getActivity(), res));
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the retry button and after the login flow from the login button finishes.
     */
    @Override
    public void onRetry() {
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void logEvent(Object event) {
        // Events are handed to the EventBus instead of being written anywhere here.
        EventBus.post(event);
    }

    public EditText findFocusedEditText() {
        return KeyboardHelper.findFocusedEditText(getActivity());
    }

    public void hideKeyboard() {
        KeyboardHelper.hideKeyboard(getActivity());
    }

    public void hideKeyboardFrom(EditText edit) {
        KeyboardHelper.hideKeyboardFrom(getActivity(), edit);
    }

    /**
     * Opens VideoPlayActivity with the url in the extra "com.naver.glink.ARG_VIDEO_URL".
     * getActivity() must be non-null, so call this only while the fragment is attached.
     */
    protected void playVideo(String url) {
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("com.naver.glink.ARG_VIDEO_URL", url);
        getActivity().startActivity(intent);
    }
}
