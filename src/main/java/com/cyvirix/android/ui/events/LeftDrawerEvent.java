package com.cyvirix.android.ui.events;

import android.support.v4.view.GravityCompat;

/**
 * Drawer event aimed at the start-side drawer.
 */
public class LeftDrawerEvent extends DrawerEvent {
	public LeftDrawerEvent(int state) {
		super(state, GravityCompat.START);
	}
}
