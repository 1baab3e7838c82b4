package com.cyvirix.android.ui.widget;

import android.view.MotionEvent;
import android.view.View;

import com.cyvirix.android.R;

/**
 * Passes the row's touches on to the title and button so both react.
 */
class ComposePushFabMinis$2 implements android.view.View.OnTouchListener {
	ComposePushFabMinis$2(ComposePushFabMinis composepushfabminis) {
		minis = composepushfabminis;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.findViewById(R.id.title).onTouchEvent(event);
		v.findViewById(R.id.button).onTouchEvent(event);
		// Returning false keeps the touch unconsumed so the click listener still fires.
		return false;
	}

	final ComposePushFabMinis minis;
}
