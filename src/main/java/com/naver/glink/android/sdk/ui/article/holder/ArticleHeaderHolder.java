/*
 * Binds an article's header views: the menu indicator and menu name take the theme's primary
 * color, the menu name and subject show the article's text, and tapping the more-actions view
 * calls back into the fragment's showMoreActions. Views are looked up once in the constructor and
 * reused on each bind.
 */
package com.naver.glink.android.sdk.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.ThrottledClickListener;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.ui.article.ArticleFragment;

public class ArticleHeaderHolder {

	private final View menuIcon;

	private final TextView menuName;

	private final View moreActions;

	private final TextView subject;

	public ArticleHeaderHolder(View root) {
		menuIcon = root.findViewById(R.id.menu_icon);
		menuName = (TextView) root.findViewById(R.id.menu_name);
		moreActions = root.findViewById(R.id.more_actions);
		subject = (TextView) root.findViewById(R.id.subject);
	}

	/**
	 * Does nothing when fragment is null; article must be non-null because its fields are read
	 * directly.
	 */
	public void bind(final ArticleFragment fragment, GResponses.ArticleResponse article) {

		if (fragment == null) {
			return;
		}

		menuIcon.setBackgroundColor(GlinkHelper.getTheme().primaryColor);

		menuName.setText(article.menuName);
		menuName.setTextColor(GlinkHelper.getTheme().primaryColor);

		subject.setText(article.subject);


		moreActions.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				fragment.showMoreActions();
			}
		});
	}


}
