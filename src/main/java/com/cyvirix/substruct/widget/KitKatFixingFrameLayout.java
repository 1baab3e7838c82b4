package com.cyvirix.substruct.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clears top on the caller's Rect itself, not on a copy.
 */
public class KitKatFixingFrameLayout extends FrameLayout {
	public KitKatFixingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// Ignore the top inset and let the system keep dispatching the insets
		insets.top = 0;
		super.fitSystemWindows(insets);
		return false;
	}
}
