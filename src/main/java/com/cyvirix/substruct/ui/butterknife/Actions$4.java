package com.cyvirix.substruct.ui.butterknife;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.ButterKnife$Action;

final class Actions$4 implements ButterKnife$Action<View> {
	@Override
	public final void a(View view) {
		view.setAlpha(1f);
		view.animate().alpha(0f).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Actions$4$1(this, view)).start();
	}
}
