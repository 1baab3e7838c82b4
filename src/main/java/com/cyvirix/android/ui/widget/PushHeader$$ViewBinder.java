package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds title, time, thumbnail and action. The quoted names mText1 and mText2 are only message
 * labels for title and time. Unbind nulls all four.
 */
public class PushHeader$$ViewBinder<T extends PushHeader> implements ButterKnife.ViewBinder<T> {
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (android.view.View) finder.findRequiredView(source, 2131427629, "field 'mText1'");
    target.title = finder.castView(view, 2131427629, "field 'mText1'");

    view = (android.view.View) finder.findRequiredView(source, 2131427581, "field 'mText2'");
    target.time = finder.castView(view, 2131427581, "field 'mText2'");

    view = (android.view.View) finder.findRequiredView(source, 2131427592, "field 'mThumbnail'");
    target.thumbnail = finder.castView(view, 2131427592, "field 'mThumbnail'");

    view = (android.view.View) finder.findRequiredView(source, 2131427630, "field 'mAction'");
    target.action = finder.castView(view, 2131427630, "field 'mAction'");
  }

  public void unbind(T target) {
    target.title = null;
    target.time = null;
    target.thumbnail = null;
    target.action = null;
  }
}
