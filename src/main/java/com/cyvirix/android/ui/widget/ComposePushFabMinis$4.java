package com.cyvirix.android.ui.widget;

import android.animation.Animator;
import android.view.View;

import com.cyvirix.substruct.ui.SimpleAnimatorListener;

/**
 * Hide listener. It makes its mini gone.
 */
class ComposePushFabMinis$4 extends SimpleAnimatorListener {
	ComposePushFabMinis$4(ComposePushFabMinis composepushfabminis, View view1, int i) {
		minis = composepushfabminis;
		view = view1;
		index = i;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		ComposePushFabMinis composepushfabminis;
		view.setVisibility(View.GONE);
		// Only the last child's end also hides the column itself.
		if (index == minis.getChildCount() - 1) {
			composepushfabminis = minis;
			composepushfabminis.setVisibility(View.GONE);
		}
	}

	final ComposePushFabMinis minis;
	final View view;
	final int index;
}
