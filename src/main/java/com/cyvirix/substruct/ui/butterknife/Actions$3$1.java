package com.cyvirix.substruct.ui.butterknife;

import android.animation.Animator;
import android.view.View;

import com.cyvirix.substruct.ui.SimpleAnimatorListener;

/**
 * Makes the view visible only when the fade-in starts.
 */
class Actions$3$1 extends SimpleAnimatorListener {
	final Actions$3 owner;
	final View view;

	Actions$3$1(final Actions$3 owner, final View view) {
		super();
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		view.setVisibility(View.VISIBLE);
	}
}
