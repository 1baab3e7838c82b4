package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds title, time, thumbnail and action. The quoted names mText1 and mText2 are only message
 * labels for title and time. Reset nulls all four.
 */
public class PushHeader$$ViewInjector<T extends PushHeader> implements ButterKnife.Injector<T> {
  public void reset(Object target) {
    reset((T) target);
  }

  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (android.view.View) finder.a(source, 2131427629, "field 'mText1'");
    target.title = ButterKnife.Finder.a(view);

    view = (android.view.View) finder.a(source, 2131427581, "field 'mText2'");
    target.time = ButterKnife.Finder.a(view);

    view = (android.view.View) finder.a(source, 2131427592, "field 'mThumbnail'");
    target.thumbnail = ButterKnife.Finder.a(view);

    view = (android.view.View) finder.a(source, 2131427630, "field 'mAction'");
    target.action = ButterKnife.Finder.a(view);
  }

  public void reset(T target) {
    target.title = null;
    target.time = null;
    target.thumbnail = null;
    target.action = null;
  }
}
