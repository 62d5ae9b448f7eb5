/*
 * Hosts the glink screens and the controls around them. Close stops glink, collapse hides or shows
 * the contents area, and a seek bar sets the contents' transparency. Once the view exists, the
 * menus are loaded through CacheRequests and the first one is opened with TabsHelper. Back cancels
 * the dialog and stops glink. setDimmed darkens the root behind the contents.
 */
package com.naver.glink.android.sdk.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.CacheRequests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.fragment.WindowHelper;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;
import com.naver.glink.android.sdk.util.ThrottledClickListener;
import com.naver.glink.android.sdk.util.ViewUtils;

/**
 * The glink root. Added into R.id.glink it is an inline fragment; shown by tag it is a full-screen
 * dialog without title. Its contents area holds the open menu and the screens above it.
 */
public class RootFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_glink_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View contents = view.findViewById(R.id.glink_contents);

        view.findViewById(R.id.close).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                GlinkHelper.stop(getActivity());
            }
        });

        view.findViewById(R.id.collapse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE, so a collapsed contents area also gives up its
                // layout space.
                contents.setVisibility(contents.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        ((SeekBar) view.findViewById(R.id.transparent_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 of max 100 gives alpha 0.5. At 0 the contents are fully transparent
                // but still laid out.
                contents.setAlpha(progress / (float) seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        if (GlinkHelper.isInlineMode()) {
            // Only in inline mode is the root handed to WindowHelper, as both arguments.
            WindowHelper.exemptTouchViews((ViewGroup) view, (ViewGroup) view);
        }

        CacheRequests.loadMenusResponse(getActivity(), new RequestListener<Responses.MenusResponse>() {
            @Override
            public void onSuccess(Responses.MenusResponse response) {
                // A null or empty menu list opens nothing, and the contents area stays as
                // inflated.
                if (response.menus != null && !response.menus.isEmpty()) {
                    TabsHelper.openMenu(response.menus.get(0));
                }
            }
        });
    }

    /**
     * The dialog was cancelled (back key): glink stops.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        GlinkHelper.stop(getActivity());
    }

    public void setDimmed(boolean dimmed) {
        View root = getView();
        // Before the view exists, or after it is destroyed, getView is null and nothing changes.
        if (root != null) {
            if (dimmed) {
                // 0x99000000 is black with alpha 0x99, about 60% opaque.
                ViewUtils.setBackground(root, new ColorDrawable(0x99000000));
            } else {
                root.setBackgroundResource(android.R.color.transparent);
            }
        }
    }
}
