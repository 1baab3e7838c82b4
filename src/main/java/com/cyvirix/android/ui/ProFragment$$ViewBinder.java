/*
 * Binds the loading indicator and content container by id, failing if either is missing, and nulls
 * both on unbind so no views are held after teardown.
 */
package com.cyvirix.android.ui;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class ProFragment$$ViewBinder<T extends ProFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mLoading = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mContent = finder.findRequiredView(source, R.id.content, "field 'mContent'");
  }

  @Override public void unbind(T target) {
    target.mLoading = null;
    target.mContent = null;
  }
}
