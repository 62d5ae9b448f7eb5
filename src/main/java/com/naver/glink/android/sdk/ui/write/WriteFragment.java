/*
 * Shows a form with a subject and a body for a new article in one menu, and posts it to the
 * server. newInstance stores the menu id in the arguments, onCreate reads it back, and the post
 * button sends both texts through one of two request builders, chosen by GlinkHelper.usesLocalApi.
 * On success it goes back and posts a WrittenEvent on the bus; on failure it shows the server's
 * error in a dialog and keeps the form open. FragmentStacks' writing flag is set when the view is
 * created and cleared in onDestroyView, so it is true only while the form's view exists.
 */
package com.naver.glink.android.sdk.ui.write;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.ui.ErrorDialog;
import com.naver.glink.android.sdk.ui.fragment.BaseFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStacks;
import com.naver.glink.android.sdk.util.EventBus;
import com.naver.glink.android.sdk.util.ThrottledClickListener;

/**
 * Subject and body of a new article in a menu; posting sends it and goes back.
 */
public class WriteFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the menu id; onCreate must read it back with the same
     * key.
     */
    private static final String ARG_MENU_ID = "com.naver.glink.ARG_MENU_ID";

    private int menuId;

    /**
     * Posted on the bus once the server took a new article.
     */
    public static class WrittenEvent {
    }

    /**
     * Passes the id through arguments rather than a constructor, so the id is still there when the
     * system recreates the fragment from its saved arguments.
     */
    public static WriteFragment newInstance(int menuId) {
        WriteFragment fragment = new WriteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MENU_ID, menuId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance: without arguments getArguments() is null and this
        // line throws.
        menuId = getArguments().getInt(ARG_MENU_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_write, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with setWriting(false) in onDestroyView.
        FragmentStacks.setWriting(true);

        final EditText subject = (EditText) view.findViewById(R.id.write_subject);
        final EditText content = (EditText) view.findViewById(R.id.write_content);

        // The throttled listener drops a second tap within 500 ms, so a double tap does not go
        // back twice.
        view.findViewById(R.id.back).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                FragmentStacks.goBack(getActivity());
            }
        });

        View post = view.findViewById(R.id.write_post);
        GlinkHelper.getTheme().apply(post);
        // A quick double tap sends one request, because the second tap within 500 ms is dropped; a
        // tap after that sends another request.
        post.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Texts are read at tap time, so edits made up to the tap are posted.
                post(subject.getText().toString(), content.getText().toString());
            }
        });
    }

    private void post(String subject, String content) {
        // Captured once so both callbacks use this reference instead of calling getActivity()
        // later, which returns null once the fragment is detached.
        final Activity activity = getActivity();
        (GlinkHelper.usesLocalApi() ? Requests.writeRequest(menuId, subject, content)
                : GRequests.writeRequest(menuId, subject, content))
                .execute(activity, new RequestListener<Response>(true) {
                    @Override
                    public void onSuccess(Response response) {
                        // The form is left before the event is posted, so subscribers see the
                        // event after the back step was requested.
                        FragmentStacks.goBack(activity);
                        EventBus.post(new WrittenEvent());
                    }

                    @Override
                    public void onFailure(Response response, VolleyError error) {
                        // Response.getErrorMessage turns the failed response into text; the form
                        // stays, so the user can post again.
                        ErrorDialog.show(activity.getFragmentManager(), Response.getErrorMessage(activity, response));
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentStacks.setWriting(false);
    }
}
