package com.cyvirix.android.ui.widget;

import android.animation.Animator;
import android.view.View;

import com.cyvirix.substruct.ui.SimpleAnimatorListener;

/**
 * Show listener. Visible when the delayed start begins, with final offset and alpha set at the
 * end.
 */
class ComposePushFabMinis$3 extends SimpleAnimatorListener {
	ComposePushFabMinis$3(ComposePushFabMinis composepushfabminis, View view1) {
		minis = composepushfabminis;
		view = view1;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		view.setTranslationY(0.0F);
		view.setAlpha(1.0F);
	}

	final ComposePushFabMinis minis;
	final View view;
}
