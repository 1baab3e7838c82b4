package com.cyvirix.substruct.ui.butterknife;

import android.view.View;

import butterknife.ButterKnife$Action;

final class Actions$2 implements ButterKnife$Action<View> {
	@Override
	public final void a(View view) {
		view.setVisibility(View.GONE);
	}
}
