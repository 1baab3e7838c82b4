package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

public class LoginPager$$ViewBinder<T extends LoginPager> implements ButterKnife.ViewBinder<T> {
	/**
	 * mGestureCatcher must be bound before the LoginPager constructor sets its touch listener.
	 */
	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		target.mPager = finder.findRequiredView(source, 2131624254, "field 'mPager'");
		target.mWelcomeScreen = finder.findRequiredView(source, 2131624253, "field 'mWelcomeScreen'");
		target.mDemoCopy1 = finder.findRequiredView(source, 2131624255, "field 'mDemoCopy1'");
		target.mDemoCopy2 = finder.findRequiredView(source, 2131624256, "field 'mDemoCopy2'");
		target.mPageIndicators = finder.findRequiredView(source, 2131624258, "field 'mPageIndicators'");
		target.mGestureCatcher = finder.findRequiredView(source, 2131624257, "field 'mGestureCatcher'");
	}

	/**
	 * Clears every view reference that inject set on the target.
	 */
	@Override public void unbind(T target) {
		target.mPager = null;
		target.mWelcomeScreen = null;
		target.mDemoCopy1 = null;
		target.mDemoCopy2 = null;
		target.mPageIndicators = null;
		target.mGestureCatcher = null;
	}
}
