package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on view 2131624244, which DrawerView$3 answers with the feedback e-mail.
 */
class DrawerView$$ViewInjector$7 extends DebouncingOnClickListener {
	final DrawerView$$ViewInjector injector;
	final DrawerView target;

	DrawerView$$ViewInjector$7(DrawerView$$ViewInjector injector, DrawerView target) {
		super();
		this.injector = injector;
		this.target = target;
	}

	@Override public final void a(View view) {
		target.onSecondaryItemSelected(view);
	}
}
