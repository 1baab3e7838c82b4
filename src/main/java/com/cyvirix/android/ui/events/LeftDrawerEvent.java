/*
 * Drawer event aimed at the start-side drawer, GravityCompat.START.
 */
package com.cyvirix.android.ui.events;

import androidx.core.view.GravityCompat;

public class LeftDrawerEvent extends DrawerEvent {
	public LeftDrawerEvent(int state) {
		super(state, GravityCompat.START);
	}
}
