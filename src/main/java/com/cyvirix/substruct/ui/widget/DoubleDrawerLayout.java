/*
 * A DrawerLayout that manages a start and an end drawer through two DrawerChild handles, each
 * bound to one gravity and forwarding open, close, lock and unlock back to the layout. The end
 * drawer is looked up when the layout attaches to a window and cached in rightDrawer. If it is
 * null, every END operation on the layout is skipped. onEvent maps a DrawerEvent's gravity and
 * numeric state to one handle call, and opening either drawer first closes the other.
 */
package com.cyvirix.substruct.ui.widget;

import android.content.Context;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.cyvirix.android.ui.events.DrawerEvent;

public class DoubleDrawerLayout extends DrawerLayout {
	private final DoubleDrawerLayout.DrawerChild leftChild = new DoubleDrawerLayout.DrawerChild(this, Gravity.START);
	private final DoubleDrawerLayout.DrawerChild rightChild = new DoubleDrawerLayout.DrawerChild(this, Gravity.END);
	/**
	 * Package-private so DrawerChild.isOpen can read it; null means END operations do nothing.
	 */
	View rightDrawer;

	public DoubleDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Looked up here rather than in the constructor because, during XML inflation, children
		// are added after the constructor runs.
		rightDrawer = findDrawerView(Gravity.END);
	}

	/**
	 * Returns the first child whose layout params field gravity equals gravity, or null if there is
	 * none. Every child's params must be DrawerLayout.LayoutParams, or the cast throws.
	 */
	final View findDrawerView(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Compared with ==, so a child declared with left or right gravity does not match
			// START or END, which carry the relative-direction flag.
			if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == gravity) {
				return child;
			}
		}
		return null;
	}

	// Lets DoubleDrawerLayout.DrawerChild reach the inherited getDrawerLockMode(int)
	final int drawerState(int gravity) {
		return getDrawerLockMode(gravity);
	}

	/**
	 * Any gravity other than START selects the right child. State 0 opens, 1 closes, 2 toggles, 3
	 * locks, 4 unlocks, and other values are ignored. Example: END with state 2 while the drawer
	 * is half dragged gives isVisible true, so it closes.
	 */
	public void onEvent(DrawerEvent event) {
		DoubleDrawerLayout.DrawerChild drawer;
		if (event.gravity == Gravity.START) drawer = leftChild;
		else drawer = rightChild;
		// hasDrawer rescans the children on each event, so events for a side without a drawer do
		// nothing.
		if (drawer.hasDrawer()) {
			if (event.state == 0) {
				drawer.open();
			} else if (event.state == 1) {
				drawer.close();
			} else if (event.state == 2 && drawer.isVisible()) {
				drawer.close();
			} else if (event.state == 2) {
				drawer.open();
			} else if (event.state == 3) {
				drawer.lock();
			} else if (event.state == 4) {
				drawer.unlock();
			}
		}
	}

	@Override
	public final void closeDrawer(int gravity) {
		// DrawerLayout throws for a gravity with no drawer view, so a missing end drawer is
		// skipped instead.
		if (gravity == Gravity.END && rightDrawer == null) {
			return;
		}
		super.closeDrawer(gravity);
	}

	@Override
	public final void openDrawer(int gravity) {
		if (gravity == Gravity.END && rightDrawer == null) {
			return;
		}
		// Before the requested drawer goes through super.openDrawer, closeDrawer is called for the opposite gravity.
		closeDrawer(gravity == Gravity.START ? Gravity.END : Gravity.START);
		super.openDrawer(gravity);
	}

	public final void lockDrawer(int gravity) {
		if (gravity == Gravity.END && rightDrawer == null) {
			return;
		}
		// LOCKED_CLOSED closes the drawer and blocks user swipes, but openDrawer calls still open
		// it.
		setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, gravity);
	}

	public final void unlockDrawer(int gravity) {
		if (gravity == Gravity.END && rightDrawer == null) {
			return;
		}
		setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, gravity);
	}

	public final DoubleDrawerLayout.DrawerChild getLeftChild() {
		return leftChild;
	}

	public final DoubleDrawerLayout.DrawerChild getRightChild() {
		return rightChild;
	}

    /**
     * Fixed pair of layout and gravity; every call is forwarded to the layout with that gravity.
     */
    public static class DrawerChild {
    	private final DoubleDrawerLayout layout;
    	private final int gravity;

    	public DrawerChild(final DoubleDrawerLayout layout, final int gravity) {
    		this.layout = layout;
    		this.gravity = gravity;
    	}

    	public final void open() {
    		layout.openDrawer(gravity);
    	}

    	public final void close() {
    		layout.closeDrawer(gravity);
    	}

    	public final void lock() {
    		layout.lockDrawer(gravity);
    	}

    	public final void unlock() {
    		layout.unlockDrawer(gravity);
    	}

    	/**
    	 * Unlike isOpen, this checks the current children instead of the cached rightDrawer.
    	 */
    	public final boolean hasDrawer() {
    		return layout.findDrawerView(gravity) != null;
    	}

    	public final boolean isOpen() {
    		// Unlike the layout's END operations, which skip silently, this throws when no end
    		// drawer was cached.
    		if (gravity == Gravity.END && layout.rightDrawer == null) {
    			throw new RuntimeException("Operation on right drawer without right drawer present.");
    		}
    		// Returns true only when the drawer for this gravity is fully open.
    		return layout.isDrawerOpen(gravity);
    	}

    	/**
    	 * True while the drawer is even partly on screen, so a drawer being dragged counts as
    	 * visible but not as open.
    	 */
    	public final boolean isVisible() {
    		return layout.isDrawerVisible(gravity);
    	}
    }
}
