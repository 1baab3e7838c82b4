package com.cyvirix.android.ui.widget;

import android.animation.Animator;
import android.view.View;

import com.cyvirix.substruct.ui.SimpleAnimatorListener;

/**
 * Animation listener that sets the overlay to GONE when its animation ends, so it stops taking
 * space and touches.
 */
class ComposePushFabOverlay$3 extends SimpleAnimatorListener {
	final ComposePushFabOverlay overlay;

	ComposePushFabOverlay$3(ComposePushFabOverlay view) {
		super();
		overlay = view;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		overlay.setVisibility(View.GONE);
	}
}
