package com.cyvirix.android.ui.widget;

class DrawerView$1 implements Runnable {
	final DrawerView drawerView;

	DrawerView$1(DrawerView drawerView) {
		super();
		this.drawerView = drawerView;
	}

	/**
	 * Posted from onPrimaryItemSelected, so it runs after the click has been handled.
	 */
	@Override public void run() {
		drawerView.mActivity.drawer.c();
	}
}
