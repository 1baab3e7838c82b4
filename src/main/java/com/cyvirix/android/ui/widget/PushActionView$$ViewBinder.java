package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the one clickable text view; reset clears it so the view can be bound again.
 */
public class PushActionView$$ViewBinder<T extends PushActionView> implements ButterKnife.ViewBinder<T> {

  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (android.view.View) finder.findRequiredView(source, 2131427633, "field 'mClickable'");
    target.clickable = finder.castView(view, 2131427633, "field 'mClickable'");
  }

  public void unbind(T target) {
    target.clickable = null;
  }
}
