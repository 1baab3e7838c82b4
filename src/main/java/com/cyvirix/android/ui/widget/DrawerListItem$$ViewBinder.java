package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Sets the three views that DrawerListItem dereferences in init, select and deselect; reset clears
 * all three.
 */
public class DrawerListItem$$ViewBinder<T extends DrawerListItem> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		target.mInnerRoot = finder.findRequiredView(source, 2131624278, "field 'mInnerRoot'");
		target.mImage = finder.findRequiredView(source, 2131624069, "field 'mImage'");
		target.mTitle = finder.findRequiredView(source, 2131624200, "field 'mTitle'");
	}

	@Override public void unbind(T target) {
		target.mInnerRoot = null;
		target.mImage = null;
		target.mTitle = null;
	}
}
