package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the view with id 2131624242, the last of mPrimaryItems, to
 * onPrimaryItemSelected.
 */
class DrawerView$$ViewInjector$5 extends DebouncingOnClickListener {
	final DrawerView$$ViewInjector injector;
	final DrawerView target;
	final Finder finder;

	DrawerView$$ViewInjector$5(DrawerView$$ViewInjector injector, DrawerView target, Finder finder) {
		super();
		this.injector = injector;
		this.target = target;
		this.finder = finder;
	}

	@Override public final void a(View view) {
		target.onPrimaryItemSelected(Finder.a((Object) view));
	}
}
