/*
 * Attaches the four list-screen views of a ThreadsFragment to its fields in bind and nulls them in
 * unbind. Each id must exist in the bound layout, or binding fails with the quoted field
 * description.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cyvirix.android.R;

public class ThreadsFragment$$ViewBinder<T extends ThreadsFragment> implements ViewBinder<T> {
	@Override public void bind(final Finder finder, final T target, Object source) {
		// castView converts the found View to the RecyclerView type of mList.
		target.mList = finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'mList'"), R.id.list, "field 'mList'");
		target.mLoading = (View) finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
		target.mEmpty = (View) finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
		target.mEmptyText = finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'"), R.id.empty_text, "field 'mEmptyText'");
	}

	/**
	 * Pairs with bind; any field added there needs clearing here too.
	 */
	@Override public void unbind(final T target) {
		target.mList = null;
		target.mLoading = null;
		target.mEmpty = null;
		target.mEmptyText = null;
	}
}
