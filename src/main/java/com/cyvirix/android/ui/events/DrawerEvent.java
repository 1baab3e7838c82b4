/*
 * Bus event carrying a drawer state code and the gravity of the drawer it targets.
 */
package com.cyvirix.android.ui.events;

import com.cyvirix.substruct.util.Event;

public abstract class DrawerEvent extends Event {
	public final int state;
	public final int gravity;

	public DrawerEvent(int state, int gravity) {
		this.state = state;
		this.gravity = gravity;
	}
}
