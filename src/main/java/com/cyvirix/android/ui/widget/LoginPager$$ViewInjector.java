package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

public class LoginPager$$ViewInjector<T extends LoginPager> implements ButterKnife.Injector<T> {
	/**
	 * mGestureCatcher must be bound before the LoginPager constructor sets its touch listener.
	 */
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		target.mPager = finder.a((View) finder.a(source, 2131624254, "field 'mPager'"));
		target.mWelcomeScreen = finder.a((View) finder.a(source, 2131624253, "field 'mWelcomeScreen'"));
		target.mDemoCopy1 = finder.a((View) finder.a(source, 2131624255, "field 'mDemoCopy1'"));
		target.mDemoCopy2 = finder.a((View) finder.a(source, 2131624256, "field 'mDemoCopy2'"));
		target.mPageIndicators = finder.a((View) finder.a(source, 2131624258, "field 'mPageIndicators'"));
		target.mGestureCatcher = finder.a(source, 2131624257, "field 'mGestureCatcher'");
	}

	/**
	 * Clears every view reference that inject set on the target.
	 */
	@Override public void reset(T target) {
		target.mPager = null;
		target.mWelcomeScreen = null;
		target.mDemoCopy1 = null;
		target.mDemoCopy2 = null;
		target.mPageIndicators = null;
		target.mGestureCatcher = null;
	}
}
