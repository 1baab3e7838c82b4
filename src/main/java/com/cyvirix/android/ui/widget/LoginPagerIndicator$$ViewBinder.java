package com.cyvirix.android.ui.widget;

import butterknife.ButterKnife;

public class LoginPagerIndicator$$ViewBinder<T extends LoginPagerIndicator> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		// setSelected dereferences mInnerCircle, and reset clears it.
		target.mInnerCircle = finder.findRequiredView(source, 2131624260, "field 'mInnerCircle'");
	}

	@Override public void unbind(T target) {
		target.mInnerCircle = null;
	}
}
