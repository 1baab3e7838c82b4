package com.cyvirix.android.ui.widget;

import android.animation.Animator;

import com.cyvirix.substruct.ui.SimpleAnimatorListener;

/**
 * Animation listener that puts the overlay back to full opacity once its animation ends.
 */
class ComposePushFabOverlay$2 extends SimpleAnimatorListener {
	final ComposePushFabOverlay overlay;

	ComposePushFabOverlay$2(ComposePushFabOverlay view) {
		super();
		overlay = view;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		overlay.setAlpha(1.0F);
	}
}
