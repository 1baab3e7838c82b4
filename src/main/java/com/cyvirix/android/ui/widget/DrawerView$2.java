package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

class DrawerView$2 implements ButterKnife.Action {
	final DrawerView drawerView;

	DrawerView$2(DrawerView drawerView) {
		super();
		this.drawerView = drawerView;
	}

	/**
	 * Every view handed in must be a DrawerListItem, or the cast throws.
	 */
	@Override public final void a(View view) {
		((DrawerListItem) view).deselect();
	}
}
