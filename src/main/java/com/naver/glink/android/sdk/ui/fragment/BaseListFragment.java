/*
 * ListFragment counterpart of BaseFragment, with the same EventBus registration on resume and
 * pause, the same pending-action queue and the same three-button error panel. The differences are
 * these: the retry button uses a plain click listener, queued runnables are run without a null
 * check, and showRetryError has no null-message fallback. It also adds helpers that fill the
 * list's empty view with an image and a message.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.EventBus;
import com.naver.glink.android.sdk.util.ThrottledClickListener;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.login.LoginHelper;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseListFragment extends ListFragment implements FragmentCallbacks {

    /**
     * Deferred actions are iterated as a snapshot in onResume and then cleared; unlike
     * BaseFragment, a null entry here throws when it is run.
     */
    private List<Runnable> pendingActions = new CopyOnWriteArrayList<Runnable>();

    @Override
    public void onResume() {
        super.onResume();
        // Registers with the EventBus, runs each queued runnable in order, then empties the queue.
        EventBus.register(this);
        // resume 전에 요청된 작업을 실행한다.
        for (Runnable r : pendingActions) {
            r.run();
        }
        pendingActions.clear();
    }

    /**
     * Runs immediately while resumed; otherwise the action is held until the next onResume.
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
        // Reverses the onResume registration, hides a focused keyboard and notifies TabsHelper, in
        // that order.
        super.onPause();
        EventBus.unregister(this);
        hideKeyboard();
        TabsHelper.onFragmentPaused();
    }

    /**
     * Looked up in onViewCreated; null when the layout lacks fragment_error_view, and the error
     * methods then do nothing visible.
     */
    private ViewGroup errorView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);
        if (errorView != null) {
            View retryView = errorView.findViewById(R.id.retry);

            GlinkHelper.getTheme().apply(retryView);

            // This retry listener is a plain View.OnClickListener, so each tap calls onRetry
            // directly, while the login and logout buttons go through ThrottledClickListener.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });

            View loginView = errorView.findViewById(R.id.btn_login);
            GlinkHelper.getTheme().apply(loginView);
            loginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Login is started only for a logged-out user, and onRetry follows whatever
                    // the login result is.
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
                    // Logout, then GlinkHelper.stop through runOnUiThread, which runs at once
                    // because the click arrives on the UI thread.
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
     * Login layout: message plus login button only. A null message switches to the retry layout
     * with network_error.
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
     * Logout layout: message plus logout button only, with the same null fallback as
     * showLoginError.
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

    /**
     * No null check on the message here, so showResponseError can pass null straight into setText
     * and the panel then shows empty text with the retry button.
     */
    public void showRetryError(String message) {
        if (errorView != null) {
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

    /**
     * Resolves the string resource and shows it in the retry layout.
     */
    public void showErrorResource(@StringRes int resId) {
        showRetryError(getString(resId));
    }

    /**
     * Login errors map to the login layout, close-member errors to the logout layout, and every
     * other case, including a null res, to the retry layout.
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
     * Default retry hook, called by the retry button and after login; it does nothing unless a
     * subclass overrides it.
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
        // Forwards the event object to the EventBus.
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
     * Requires the ListView to have an empty view containing empty_image and empty_message;
     * without an empty view, getEmptyView() returns null and this call fails.
     */
    protected void showEmptyState(int srcId, @StringRes int strId) {
        View emptyView = getListView().getEmptyView();
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(srcId);
        TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_message);
        emptyMessage.setText(getString(strId));
    }

    /**
     * Returns the empty_contents_layout child of the list's empty view, under the same empty-view
     * precondition as showEmptyState.
     */
    protected View getEmptyContentsLayout() {
        return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
    }
}
