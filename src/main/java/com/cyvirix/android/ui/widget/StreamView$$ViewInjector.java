package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

/**
 * Binds the StreamView fields. A missing id fails with the quoted field name.
 */
public class StreamView$$ViewInjector<T extends StreamView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624299, "field 'mRoot'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'mThumbnail'");
    target.thumbnail = ButterKnife.Finder.a(view);
    view = finder.findRequiredView(source, R.id.label, "field 'mLabel'");
    target.label = ButterKnife.Finder.a(view);
    view = finder.findRequiredView(source, 2131624226, "field 'mDescription'");
    target.description = ButterKnife.Finder.a(view);
    view = finder.findRequiredView(source, R.id.timestamp, "field 'mTimestamp'");
    target.timestamp = ButterKnife.Finder.a(view);
  }

  /**
   * Clears the references. setStream and recycle would throw a NullPointerException afterwards.
   */
  @Override public void reset(T target) {
    target.root = null;
    target.thumbnail = null;
    target.label = null;
    target.description = null;
    target.timestamp = null;
  }
}
