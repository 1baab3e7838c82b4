package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DrawerView$$ViewBinder<T extends DrawerView> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.mAccountHeader = finder.castView((View) finder.findRequiredView(source, 2131624245, "field 'mAccountHeader'"), 2131624245, "field 'mAccountHeader'");
		View view;
		// mChannels and mSms get both a field and a click listener from the same lookup.
		view = finder.findRequiredView(source, 2131624239, "field 'mChannels' and method 'onPrimaryItemSelected'");
		target.mChannels = finder.castView(view, 2131624239, "field 'mChannels'");
		view.setOnClickListener(new DrawerView$$ViewBinder$1(this, target, finder));

		view = finder.findRequiredView(source, 2131624240, "field 'mSms' and method 'onPrimaryItemSelected'");
		target.mSms = finder.castView(view, 2131624240, "field 'mSms'");
		view.setOnClickListener(new DrawerView$$ViewBinder$2(this, target, finder));

		((View) finder.findRequiredView(source, 2131624238, "method 'onPrimaryItemSelected'")).setOnClickListener(new DrawerView$$ViewBinder$3(this, target, finder));

		((View) finder.findRequiredView(source, 2131624241, "method 'onPrimaryItemSelected'")).setOnClickListener(new DrawerView$$ViewBinder$4(this, target, finder));

		((View) finder.findRequiredView(source, 2131624242, "method 'onPrimaryItemSelected'")).setOnClickListener(new DrawerView$$ViewBinder$5(this, target, finder));

		((View) finder.findRequiredView(source, 2131624243, "method 'onSecondaryItemSelected'")).setOnClickListener(new DrawerView$$ViewBinder$6(this, target));

		((View) finder.findRequiredView(source, 2131624244, "method 'onSecondaryItemSelected'")).setOnClickListener(new DrawerView$$ViewBinder$7(this, target));

		// This array order is the order of mPrimaryItems. Index 0 is view 2131624238, which the
		// DrawerView constructor selects first. Every id listed here also has a primary click
		// listener above, so any clicked primary item is in the list.
		target.mPrimaryItems = ButterKnife.Finder.listOf(new DrawerListItem[] { finder.findRequiredView(source, 2131624238, "field 'mPrimaryItems'"), finder.findRequiredView(source, 2131624239, "field 'mPrimaryItems'"), finder.findRequiredView(source, 2131624240, "field 'mPrimaryItems'"), finder.findRequiredView(source, 2131624241, "field 'mPrimaryItems'"), finder.findRequiredView(source, 2131624242, "field 'mPrimaryItems'") });
	}

	/**
	 * Only the fields are cleared; the click listeners stay on their views.
	 */
	@Override public void unbind(T target) {
		target.mAccountHeader = null;
		target.mChannels = null;
		target.mSms = null;
		target.mPrimaryItems = null;
	}

	/**
	 * Forwards clicks on the mChannels view, id 2131624239, to DrawerView.onPrimaryItemSelected.
	 */
	static class DrawerView$$ViewBinder$1 extends DebouncingOnClickListener {
		final DrawerView$$ViewBinder injector;
		final DrawerView target;
		final ButterKnife.Finder finder;

		DrawerView$$ViewBinder$1(DrawerView$$ViewBinder injector, DrawerView target, ButterKnife.Finder finder) {
			super();
			this.injector = injector;
			this.target = target;
			this.finder = finder;
		}

		@Override public final void doClick(View view) {
			target.onPrimaryItemSelected(finder.<DrawerListItem>castParam(view, "doClick", 0, "onPrimaryItemSelected", 0));
		}
	}

	/**
	 * Forwards clicks on the mSms view, id 2131624240, to DrawerView.onPrimaryItemSelected.
	 */
	static class DrawerView$$ViewBinder$2 extends DebouncingOnClickListener {
		final DrawerView$$ViewBinder injector;
		final DrawerView target;
		final ButterKnife.Finder finder;

		DrawerView$$ViewBinder$2(DrawerView$$ViewBinder injector, DrawerView target, ButterKnife.Finder finder) {
			super();
			this.injector = injector;
			this.target = target;
			this.finder = finder;
		}

		@Override public final void doClick(View view) {
			target.onPrimaryItemSelected(finder.<DrawerListItem>castParam(view, "doClick", 0, "onPrimaryItemSelected", 0));
		}
	}

	/**
	 * Forwards clicks on the view with id 2131624238, index 0 of mPrimaryItems, to
	 * onPrimaryItemSelected.
	 */
	static class DrawerView$$ViewBinder$3 extends DebouncingOnClickListener {
		final DrawerView$$ViewBinder injector;
		final DrawerView target;
		final ButterKnife.Finder finder;

		DrawerView$$ViewBinder$3(DrawerView$$ViewBinder injector, DrawerView target, ButterKnife.Finder finder) {
			super();
			this.injector = injector;
			this.target = target;
			this.finder = finder;
		}

		@Override public final void doClick(View view) {
			target.onPrimaryItemSelected(finder.<DrawerListItem>castParam(view, "doClick", 0, "onPrimaryItemSelected", 0));
		}
	}

	/**
	 * Forwards clicks on the view with id 2131624241, a member of mPrimaryItems, to
	 * onPrimaryItemSelected.
	 */
	static class DrawerView$$ViewBinder$4 extends DebouncingOnClickListener {
		final DrawerView$$ViewBinder injector;
		final DrawerView target;
		final ButterKnife.Finder finder;

		DrawerView$$ViewBinder$4(DrawerView$$ViewBinder injector, DrawerView target, ButterKnife.Finder finder) {
			super();
			this.injector = injector;
			this.target = target;
			this.finder = finder;
		}

		@Override public final void doClick(View view) {
			target.onPrimaryItemSelected(finder.<DrawerListItem>castParam(view, "doClick", 0, "onPrimaryItemSelected", 0));
		}
	}

	/**
	 * Forwards clicks on the view with id 2131624242, the last of mPrimaryItems, to
	 * onPrimaryItemSelected.
	 */
	static class DrawerView$$ViewBinder$5 extends DebouncingOnClickListener {
		final DrawerView$$ViewBinder injector;
		final DrawerView target;
		final ButterKnife.Finder finder;

		DrawerView$$ViewBinder$5(DrawerView$$ViewBinder injector, DrawerView target, ButterKnife.Finder finder) {
			super();
			this.injector = injector;
			this.target = target;
			this.finder = finder;
		}

		@Override public final void doClick(View view) {
			target.onPrimaryItemSelected(finder.<DrawerListItem>castParam(view, "doClick", 0, "onPrimaryItemSelected", 0));
		}
	}

	/**
	 * Forwards clicks on view 2131624243, which DrawerView$3 answers with the account tab.
	 */
	static class DrawerView$$ViewBinder$6 extends DebouncingOnClickListener {
		final DrawerView$$ViewBinder injector;
		final DrawerView target;

		DrawerView$$ViewBinder$6(DrawerView$$ViewBinder injector, DrawerView target) {
			super();
			this.injector = injector;
			this.target = target;
		}

		@Override public final void doClick(View view) {
			target.onSecondaryItemSelected(view);
		}
	}

	/**
	 * Forwards clicks on view 2131624244, which DrawerView$3 answers with the feedback e-mail.
	 */
	static class DrawerView$$ViewBinder$7 extends DebouncingOnClickListener {
		final DrawerView$$ViewBinder injector;
		final DrawerView target;

		DrawerView$$ViewBinder$7(DrawerView$$ViewBinder injector, DrawerView target) {
			super();
			this.injector = injector;
			this.target = target;
		}

		@Override public final void doClick(View view) {
			target.onSecondaryItemSelected(view);
		}
	}
}
