package com.cyvirix.android.ui.widget;

import android.view.MotionEvent;
import android.view.View;

class LoginPager$1 implements View.OnTouchListener {
	final LoginPager pager;

	LoginPager$1(LoginPager pager) {
		super();
		this.pager = pager;
	}

	/**
	 * Every touch goes to mPager and is reported as consumed.
	 */
	@Override public boolean onTouch(View view, MotionEvent event) {
		pager.mPager.onTouchEvent(event);
		return true;
	}
}
