/*
 * Static helpers for the SDK's fragment back stack, which tags entries by name: BACK_STACK_TAG for
 * the root fragment and WRITE_BACK_STACK_TAG for the write screen. addRootFragment pushes the root
 * and installs a listener that stops the SDK once no root entry remains. popEntry and goBack treat
 * a request to pop the root name as a call to GlinkHelper.stop rather than a pop. A static writing
 * flag, set through setWriting, decides whether goBack also reports the write screen as closed.
 */
package com.naver.glink.android.sdk.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.tabs.TabsHelper;
import com.naver.glink.android.sdk.ui.write.WriteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentStacks {

    /**
     * Tag that KeyboardHelper and WindowHelper look up outside inline mode; addRootFragment tags
     * its fragment with the class name instead.
     */
    public static final String ROOT_TAG = "glink.root.fragment";
    public static final String BACK_STACK_TAG = "glink.back_stack";
    public static final String WRITE_BACK_STACK_TAG = "glink.write.back_stack";

    /**
     * Process-wide flag shared by every activity; only setWriting changes it.
     */
    private static boolean writing;

    /**
     * Runtime 에 직접 글링크 Root Fragment를 Activity 에 추가시킨다.
     */
    public static void addRootFragment(final Activity activity, Fragment rootFragment,
                                       final FragmentManager manager) {
        if (manager != null) {
            // Adds the root fragment to the R.id.glink container under its class name and records
            // the back-stack entry as BACK_STACK_TAG.
            manager.beginTransaction().add(R.id.glink, rootFragment, rootFragment.getClass().getName())
                    .addToBackStack(BACK_STACK_TAG)
                    .commit();
            // The listener sees every back-stack change. Once no entry named BACK_STACK_TAG is
            // left, for example after clearBackStack pops it, the listener stops the SDK and
            // unregisters itself, so that stop runs once per listener.
            manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (!hasBackStackEntry(manager, BACK_STACK_TAG)) {
                        GlinkHelper.stop(activity);
                        manager.removeOnBackStackChangedListener(this);
                    }
                }
            });
        }
    }

    /**
     * BackStack 에 쌓인 Fragment들을 전부 제거한다.
     */
    public static void clearBackStack(final FragmentManager manager) {
        if (manager != null) {
            // Tabs are reset before the pop. popBackStackImmediate with POP_BACK_STACK_INCLUSIVE
            // removes the root entry and everything above it synchronously, which also fires the
            // listener added in addRootFragment.
            TabsHelper.reset(manager);
            List<String> names = getBackStackNames(manager);
            if (names.contains(BACK_STACK_TAG)) {
                manager.popBackStackImmediate(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * 글쓰기 Fragment 를 컨텐츠 하위 영역에 추가한다.
     */
    public static void addWriteFragment(Activity activity, WriteFragment writeFragment) {
        FragmentManager manager = GlinkHelper.getFragmentManager(activity);
        // The write fragment is added only while a tab is current. It goes into glink_contents
        // under WRITE_BACK_STACK_TAG, so popEntry with that name removes it.
        if (manager != null && TabsHelper.getCurrentTab() != null) {
            manager.beginTransaction()
                    .add(R.id.glink_contents, writeFragment, WriteFragment.class.getName())
                    .addToBackStack(WRITE_BACK_STACK_TAG)
                    .commit();
        }
    }

    /**
     * 탭이 없으면 글링크를 종료하고, 그 외에는 글쓰기 BackStack 을 꺼낸다.
     */
    public static void goBack(final Activity activity) {
        // Checks run in this order: with no current tab, the SDK stops; while writing, the write
        // entry is popped and GlinkHelper.onWriteClosed is called; otherwise the same pop happens
        // without that notification. Popping a name that is not on the stack does nothing.
        if (isTabsUnavailable()) {
            GlinkHelper.stop(activity);
        } else if (isWriting()) {
            popEntry(activity, GlinkHelper.getFragmentManager(activity), WRITE_BACK_STACK_TAG);
            GlinkHelper.onWriteClosed(activity);
        } else {
            popEntry(activity, GlinkHelper.getFragmentManager(activity), WRITE_BACK_STACK_TAG);
        }
    }

    public static boolean isTabsUnavailable() {
        return TabsHelper.getCurrentTab() == null;
    }

    public static boolean isWriting() {
        return writing;
    }

    /**
     * 현재 글쓰기 화면에 진입한 것임을 체크한다. on/off
     */
    public static void setWriting(boolean writing) {
        FragmentStacks.writing = writing;
    }

    public static boolean hasBackStackEntry(FragmentManager manager, String name) {
        return getBackStackNames(manager).contains(name);
    }

    /**
     * Names are listed bottom to top, and an entry added without a name contributes null. A null
     * manager yields an immutable empty list.
     */
    public static List<String> getBackStackNames(FragmentManager manager) {
        List<String> names;
        if (manager == null) {
            names = Collections.emptyList();
        } else {
            names = new ArrayList<String>();
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                names.add(manager.getBackStackEntryAt(i).getName());
            }
        }
        return names;
    }

    public static void popTopEntry(Activity activity, FragmentManager fm) {
        // Only the topmost entry's name is read. popEntry then pops by that name, so if the top is
        // the root entry the SDK is stopped instead.
        if (activity != null && fm != null && fm.getBackStackEntryCount() != 0) {
            final String name = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            popEntry(activity, fm, name);
        }
    }

    public static void popEntry(Activity activity, FragmentManager fm, String name) {
        // The root entry is never popped here; GlinkHelper.stop is called instead. Other names are
        // popped inclusively with the asynchronous popBackStack, unlike the immediate pop in
        // clearBackStack.
        if (TextUtils.equals(name, BACK_STACK_TAG)) {
            GlinkHelper.stop(activity);
        } else if (hasBackStackEntry(fm, name)) {
            fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
