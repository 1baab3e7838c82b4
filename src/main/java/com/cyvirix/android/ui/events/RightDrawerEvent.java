/*
 * Drawer event aimed at the end-side drawer, GravityCompat.END.
 */
package com.cyvirix.android.ui.events;

import androidx.core.view.GravityCompat;

public class RightDrawerEvent extends DrawerEvent {
	public RightDrawerEvent(int state) {
		super(state, GravityCompat.END);
	}
}
