package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.cyvirix.android.R;

/**
 * Binds the spinner and dropdown by id after view_to_stream_field is inflated. reset nulls both so
 * no stale views are held.
 */
public class ToStreamFieldView$$ViewInjector<T extends ToStreamFieldView> implements ButterKnife.Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.a((View) finder.a(source, R.id.spinner, "field 'mSpinner'"));
    target.spinner = (android.widget.Spinner) view;
    view = (View) finder.a(source, R.id.dropdown, "field 'mDropdown'");
    target.dropdown = (android.view.View) view;
  }

  @Override public void reset(T target) {
    target.spinner = null;
    target.dropdown = null;
  }
}
