package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Sets the three views that DrawerListItem dereferences in init, select and deselect; reset clears
 * all three.
 */
public class DrawerListItem$$ViewInjector<T extends DrawerListItem> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		target.mInnerRoot = finder.a(source, 2131624278, "field 'mInnerRoot'");
		target.mImage = finder.a((View) finder.a(source, 2131624069, "field 'mImage'"));
		target.mTitle = finder.a((View) finder.a(source, 2131624200, "field 'mTitle'"));
	}

	@Override public void reset(T target) {
		target.mInnerRoot = null;
		target.mImage = null;
		target.mTitle = null;
	}
}
