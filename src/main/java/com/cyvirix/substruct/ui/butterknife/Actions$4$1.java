package com.cyvirix.substruct.ui.butterknife;

import android.animation.Animator;
import android.view.View;

import com.cyvirix.substruct.ui.SimpleAnimatorListener;

/**
 * Hides the view only once the fade-out has finished.
 */
class Actions$4$1 extends SimpleAnimatorListener {
	final Actions$4 owner;
	final View view;

	Actions$4$1(final Actions$4 owner, final View view) {
		super();
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		view.setVisibility(View.GONE);
	}
}
