/*
 * Binds the root, thumbnail and three text views of a StreamView by id, with castView giving each
 * its field type. unbind nulls all five fields.
 */
package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class StreamView$$ViewBinder<T extends StreamView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624299, "field 'mRoot'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'mThumbnail'");
    target.thumbnail = finder.castView(view, R.id.thumbnail, "field 'mThumbnail'");
    view = finder.findRequiredView(source, R.id.label, "field 'mLabel'");
    target.label = finder.castView(view, R.id.label, "field 'mLabel'");
    // The id is given as a raw number, and the same number goes to both the lookup and the cast
    // check.
    view = finder.findRequiredView(source, 2131624226, "field 'mDescription'");
    target.description = finder.castView(view, 2131624226, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.timestamp, "field 'mTimestamp'");
    target.timestamp = finder.castView(view, R.id.timestamp, "field 'mTimestamp'");
  }

  @Override public void unbind(T target) {
    target.root = null;
    target.thumbnail = null;
    target.label = null;
    target.description = null;
    target.timestamp = null;
  }
}
