/*
 * Attaches six views of a ThreadFragment to its fields and clears them again. bind must run once
 * the view hierarchy exists, and unbind nulls every field so the fragment keeps no views after
 * they are gone.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cyvirix.android.R;

public class ThreadFragment$$ViewBinder<T extends ThreadFragment> implements ViewBinder<T> {
	@Override public void bind(final Finder finder, final T target, Object source) {
		// findRequiredView fails with the quoted field description if the id is absent from
		// source. castView then casts to the field's declared type, which is why four fields use
		// it while mLoading and mEmpty stay plain View.
		target.mList = finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'mList'"), R.id.list, "field 'mList'");
		target.mLoading = (View) finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
		target.mTextingForm = finder.castView((View) finder.findRequiredView(source, R.id.sms_form, "field 'mTextingForm'"), R.id.sms_form, "field 'mTextingForm'");
		target.mEmpty = (View) finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
		target.mEmptyText = finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'"), R.id.empty_text, "field 'mEmptyText'");
		target.mBanner = finder.castView((View) finder.findRequiredView(source, R.id.banner, "field 'mBanner'"), R.id.banner, "field 'mBanner'");
	}

	/**
	 * Nulls the same six fields that bind set, in the same order.
	 */
	@Override public void unbind(final T target) {
		target.mList = null;
		target.mLoading = null;
		target.mTextingForm = null;
		target.mEmpty = null;
		target.mEmptyText = null;
		target.mBanner = null;
	}
}
