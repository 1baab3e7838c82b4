package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

/**
 * Binds the spinner and dropdown by id after view_to_stream_field is inflated. unbind nulls both so
 * no stale views are held.
 */
public class ToStreamFieldView$$ViewBinder<T extends ToStreamFieldView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
    target.spinner = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.dropdown, "field 'mDropdown'");
    target.dropdown = (android.view.View) view;
  }

  @Override public void unbind(T target) {
    target.spinner = null;
    target.dropdown = null;
  }
}
