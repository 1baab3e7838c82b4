package com.cyvirix.android.ui.widget;

import butterknife.ButterKnife;

public class LoginPagerIndicator$$ViewInjector<T extends LoginPagerIndicator> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		// setSelected dereferences mInnerCircle, and reset clears it.
		target.mInnerCircle = finder.a(source, 2131624260, "field 'mInnerCircle'");
	}

	@Override public void reset(T target) {
		target.mInnerCircle = null;
	}
}
