package com.naver.glink.android.sdk.ui.tabs;

import android.app.Fragment;
import android.app.FragmentManager;

import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.article.ArticleFragment;
import com.naver.glink.android.sdk.ui.articles.ArticlesFragment;
import com.naver.glink.android.sdk.ui.fragment.ProgressDialogHelper;
import com.naver.glink.android.sdk.ui.media.MediaListFragment;

/**
 * The current tab is the top-level menu open in glink_contents.
 */
public class TabsHelper {

    private static final String TAB_TAG = "glink.tab";

    /**
     * Static, so it outlives the screens. It is null until the first openMenu and again after
     * reset.
     */
    private static Menu currentTab;

    public static Menu getCurrentTab() {
        return currentTab;
    }

    /**
     * Replaces the contents with the menu's screen, not on the back stack.
     */
    public static void openMenu(Menu menu) {
        FragmentManager manager = GlinkHelper.getFragmentManager(GlinkHelper.getActivity());
        if (manager == null || menu == null) {
            return;
        }
        Fragment fragment;
        if (menu.getType() == Menu.Type.ARTICLES) {
            fragment = ArticlesFragment.newInstance(menu);
        } else {
            fragment = MediaListFragment.newInstance(menu);
        }
        // replace keeps a single tab fragment in the contents, and TAB_TAG is how reset finds it.
        // The tab is not on the back stack, so back never returns to an earlier tab.
        manager.beginTransaction().replace(R.id.glink_contents, fragment, TAB_TAG).commit();
        // Set only once the transaction is scheduled. An early return keeps the previous tab.
        currentTab = menu;
    }

    /**
     * Adds the article on top of the contents, on the back stack.
     */
    public static void openArticle(int articleId) {
        FragmentManager manager = GlinkHelper.getFragmentManager(GlinkHelper.getActivity());
        if (manager == null) {
            return;
        }
        // For example, article 42 gets the class name followed by ":42". The fragment tag and the
        // back stack entry share this name. Opening the same article twice adds two entries with
        // the same name.
        String name = ArticleFragment.class.getName() + ":" + articleId;
        manager.beginTransaction()
                .add(R.id.glink_contents, ArticleFragment.newInstance(articleId), name)
                .addToBackStack(name)
                .commit();
    }

    /**
     * Forgets the tab. Inline, the tab's fragment lives in the activity's manager outside the back
     * stack, so it is removed here; in a dialog it goes with the root.
     */
    public static void reset(FragmentManager manager) {
        currentTab = null;
        if (manager != null && GlinkHelper.isInlineMode()) {
            Fragment tab = manager.findFragmentByTag(TAB_TAG);
            if (tab != null) {
                // Allows state loss so reset still works after the activity has saved its state.
                manager.beginTransaction().remove(tab).commitAllowingStateLoss();
            }
        }
    }

    public static void onFragmentPaused() {
        ProgressDialogHelper.dismissAllProgress();
    }
}
