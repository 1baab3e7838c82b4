package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on view 2131624243, which DrawerView$3 answers by opening SettingsActivity.
 */
class DrawerView$$ViewInjector$6 extends DebouncingOnClickListener {
	final DrawerView$$ViewInjector injector;
	final DrawerView target;

	DrawerView$$ViewInjector$6(DrawerView$$ViewInjector injector, DrawerView target) {
		super();
		this.injector = injector;
		this.target = target;
	}

	@Override public final void a(View view) {
		target.onSecondaryItemSelected(view);
	}
}
