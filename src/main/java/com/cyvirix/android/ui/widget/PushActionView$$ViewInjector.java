package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the one clickable text view; reset clears it so the view can be bound again.
 */
public class PushActionView$$ViewInjector<T extends PushActionView> implements ButterKnife.Injector<T> {
  public void reset(Object target) {
    reset((T) target);
  }

  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (android.view.View) finder.a(source, 2131427633, "field 'mClickable'");
    target.clickable = ButterKnife.Finder.a(view);
  }

  public void reset(T target) {
    target.clickable = null;
  }
}
