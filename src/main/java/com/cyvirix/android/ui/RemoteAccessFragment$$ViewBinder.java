/*
 * Assigns RemoteAccessFragment's loading view, found by id R.id.loading, to mLoading when
 * ButterKnife.bind runs, and clears it on unbind.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class RemoteAccessFragment$$ViewBinder<T extends RemoteAccessFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = view;
  }

  @Override public void unbind(T target) {
    target.mLoading = null;
  }
}
