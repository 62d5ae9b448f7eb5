/*
 * Wires the back and write buttons that the article screens share, both through
 * ThrottledClickListener. Back pops the top entry of glink's back stack through FragmentStacks, or
 * stops glink when nothing is left to pop. Write opens a WriteFragment for the menu given at
 * setup.
 */
package com.naver.glink.android.sdk.ui.articles;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.ui.fragment.FragmentStacks;
import com.naver.glink.android.sdk.ui.write.WriteFragment;
import com.naver.glink.android.sdk.util.ThrottledClickListener;

public class ArticleUtils {

    /**
     * Back one screen; with nothing to pop, glink stops.
     */
    public static void setBackButton(View view) {
        view.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The activity and its FragmentManager are looked up at click time, not captured
                // when the button is set up.
                Activity activity = GlinkHelper.getActivity();
                FragmentManager manager = GlinkHelper.getFragmentManager(activity);
                // A null manager is handled like an empty stack: glink stops.
                if (manager != null && manager.getBackStackEntryCount() > 0) {
                    FragmentStacks.popTopEntry(activity, manager);
                } else {
                    GlinkHelper.stop(activity);
                }
            }
        });
    }

    public static void setWriteButton(final Fragment fragment, View view, final int menuId) {
        view.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // fragment.getActivity is read at click time. menuId is fixed when the listener is
                // set.
                FragmentStacks.addWriteFragment(fragment.getActivity(), WriteFragment.newInstance(menuId));
            }
        });
    }
}
