package com.cyvirix.substruct.ui.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout$LayoutParams;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.cyvirix.android.ui.events.DrawerEvent;

/**
 * Drawer layout with a START child and an END child, where the END drawer is optional.
 */
public class DoubleDrawerLayout extends DrawerLayout {
	private final DoubleDrawerLayout$DrawerChild leftChild = new DoubleDrawerLayout$DrawerChild(this, Gravity.START);
	private final DoubleDrawerLayout$DrawerChild rightChild = new DoubleDrawerLayout$DrawerChild(this, Gravity.END);
	/**
	 * Stays null until the view is attached to a window, so every END operation is a no-op before
	 * then.
	 */
	View rightDrawer;

	public DoubleDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		rightDrawer = findDrawerView(Gravity.END);
	}

	/**
	 * Returns the first child whose layout params field a equals gravity, or null if there is
	 * none. Every child's params must be DrawerLayout$LayoutParams, or the cast throws.
	 */
	final View findDrawerView(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (((DrawerLayout$LayoutParams) child.getLayoutParams()).a == gravity) {
				return child;
			}
		}
		return null;
	}

	// Lets DoubleDrawerLayout$DrawerChild reach the inherited a(int)
	final int drawerState(int gravity) {
		return a(gravity);
	}

	/**
	 * Action codes: 0 opens, 1 closes, 2 toggles based on isVisible, 3 locks and 4 unlocks. Other
	 * codes are ignored, as are events for a gravity with no drawer. Any gravity other than START
	 * is routed to the right child.
	 */
	public void onEvent(DrawerEvent event) {
		DoubleDrawerLayout$DrawerChild drawer;
		if (event.gravity == Gravity.START) drawer = leftChild;
		else drawer = rightChild;
		if (drawer.hasDrawer()) {
			if (event.action == 0) {
				drawer.open();
			} else if (event.action == 1) {
				drawer.close();
			} else if (event.action == 2 && drawer.isVisible()) {
				drawer.close();
			} else if (event.action == 2) {
				drawer.open();
			} else if (event.action == 3) {
				drawer.lock();
			} else if (event.action == 4) {
				drawer.unlock();
			}
		}
	}

	@Override
	public final void e(int gravity) {
		if (gravity == Gravity.END && rightDrawer == null) {
			return;
		}
		super.e(gravity);
	}

	@Override
	public final void d(int gravity) {
		if (gravity == Gravity.END && rightDrawer == null) {
			return;
		}
		// Before the requested drawer goes through super.d, e is called for the opposite gravity.
		e(gravity == Gravity.START ? Gravity.END : Gravity.START);
		super.d(gravity);
	}

	public final void lockDrawer(int gravity) {
		if (gravity == Gravity.END && rightDrawer == null) {
			return;
		}
		setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, gravity);
	}

	public final void unlockDrawer(int gravity) {
		if (gravity == Gravity.END && rightDrawer == null) {
			return;
		}
		setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, gravity);
	}

	public final DoubleDrawerLayout$DrawerChild getLeftChild() {
		return leftChild;
	}

	public final DoubleDrawerLayout$DrawerChild getRightChild() {
		return rightChild;
	}
}
