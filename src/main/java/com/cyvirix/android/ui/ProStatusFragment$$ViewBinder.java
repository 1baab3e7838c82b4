/*
 * Binds the status holder, cast to ViewGroup, and the loading view, and sends the cancel button to
 * onCancelClicked through a debounced listener. The binder can call that protected method because
 * it is in the same package. unbind clears the two fields but leaves the click listener on the
 * view.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvirix.android.R;

public class ProStatusFragment$$ViewBinder<T extends ProStatusFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.mHolder = finder.castView(finder.findRequiredView(source, R.id.pro_status_holder, "field 'mHolder'"), R.id.pro_status_holder, "field 'mHolder'");
    target.mLoading = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mHolder = null;
    target.mLoading = null;
  }
}
