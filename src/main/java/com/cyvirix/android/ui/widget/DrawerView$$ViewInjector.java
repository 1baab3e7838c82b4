package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

public class DrawerView$$ViewInjector<T extends DrawerView> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
		target.mAccountHeader = finder.a((View) finder.a(source, 2131624245, "field 'mAccountHeader'"));
		View view;
		// mChannels and mSms get both a field and a click listener from the same lookup.
		view = finder.a(source, 2131624239, "field 'mChannels' and method 'onPrimaryItemSelected'");
		target.mChannels = finder.a(view);
		view.setOnClickListener(new DrawerView$$ViewInjector$1(this, target, finder));

		view = finder.a(source, 2131624240, "field 'mSms' and method 'onPrimaryItemSelected'");
		target.mSms = finder.a(view);
		view.setOnClickListener(new DrawerView$$ViewInjector$2(this, target, finder));

		((View) finder.a(source, 2131624238, "method 'onPrimaryItemSelected'")).setOnClickListener(new DrawerView$$ViewInjector$3(this, target, finder));

		((View) finder.a(source, 2131624241, "method 'onPrimaryItemSelected'")).setOnClickListener(new DrawerView$$ViewInjector$4(this, target, finder));

		((View) finder.a(source, 2131624242, "method 'onPrimaryItemSelected'")).setOnClickListener(new DrawerView$$ViewInjector$5(this, target, finder));

		((View) finder.a(source, 2131624243, "method 'onSecondaryItemSelected'")).setOnClickListener(new DrawerView$$ViewInjector$6(this, target));

		((View) finder.a(source, 2131624244, "method 'onSecondaryItemSelected'")).setOnClickListener(new DrawerView$$ViewInjector$7(this, target));

		// This array order is the order of mPrimaryItems. Index 0 is view 2131624238, which the
		// DrawerView constructor selects first. Every id listed here also has a primary click
		// listener above, so any clicked primary item is in the list.
		target.mPrimaryItems = ButterKnife.Finder.a(new DrawerListItem[] { finder.a(source, 2131624238, "field 'mPrimaryItems'"), finder.a(source, 2131624239, "field 'mPrimaryItems'"), finder.a(source, 2131624240, "field 'mPrimaryItems'"), finder.a(source, 2131624241, "field 'mPrimaryItems'"), finder.a(source, 2131624242, "field 'mPrimaryItems'") });
	}

	/**
	 * Only the fields are cleared; the click listeners stay on their views.
	 */
	@Override public void reset(T target) {
		target.mAccountHeader = null;
		target.mChannels = null;
		target.mSms = null;
		target.mPrimaryItems = null;
	}
}
