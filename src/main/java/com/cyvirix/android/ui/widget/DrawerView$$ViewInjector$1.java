package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the mChannels view, id 2131624239, to DrawerView.onPrimaryItemSelected.
 */
class DrawerView$$ViewInjector$1 extends DebouncingOnClickListener {
	final DrawerView$$ViewInjector injector;
	final DrawerView target;
	final Finder finder;

	DrawerView$$ViewInjector$1(DrawerView$$ViewInjector injector, DrawerView target, Finder finder) {
		super();
		this.injector = injector;
		this.target = target;
		this.finder = finder;
	}

	@Override public final void a(View view) {
		target.onPrimaryItemSelected(Finder.a((Object) view));
	}
}
