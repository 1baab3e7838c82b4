package com.cyvirix.substruct.ui.widget;

import android.view.Gravity;

/**
 * Binds one gravity to the layout, so callers never pass gravity themselves.
 */
public class DoubleDrawerLayout$DrawerChild {
	private final DoubleDrawerLayout layout;
	private final int gravity;

	public DoubleDrawerLayout$DrawerChild(final DoubleDrawerLayout layout, final int gravity) {
		this.layout = layout;
		this.gravity = gravity;
	}

	public final void open() {
		layout.d(gravity);
	}

	public final void close() {
		layout.e(gravity);
	}

	public final void lock() {
		layout.lockDrawer(gravity);
	}

	public final void unlock() {
		layout.unlockDrawer(gravity);
	}

	public final boolean hasDrawer() {
		return layout.findDrawerView(gravity) != null;
	}

	public final boolean isOpen() {
		if (gravity == Gravity.END && layout.rightDrawer == null) {
			// Unlike the other operations, this throws instead of silently doing nothing.
			throw new RuntimeException("Operation on right drawer without right drawer present.");
		}
		// Returns true only when drawerState reports 0.
		return layout.drawerState(gravity) == 0;
	}

	public final boolean isVisible() {
		return layout.f(gravity);
	}
}
