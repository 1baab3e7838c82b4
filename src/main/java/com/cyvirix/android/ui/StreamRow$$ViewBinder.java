/*
 * Wires a StreamRow's four child views by resource id: bind looks up each required view in the
 * source, casts it to the field's type and stores it on the target, while unbind sets the same
 * four fields back to null.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class StreamRow$$ViewBinder<T extends StreamRow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup carries the field's description so that a missing id can be reported; the layout
    // must therefore contain all four ids.
    view = finder.findRequiredView(source, R.id.thumbnail, "field 'mThumbnail'");
    target.mThumbnail = finder.castView(view, R.id.thumbnail, "field 'mThumbnail'");
    view = finder.findRequiredView(source, R.id.label, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.timestamp, "field 'mTimestamp'");
    target.mTimestamp = finder.castView(view, R.id.timestamp, "field 'mTimestamp'");
  }

  @Override public void unbind(T target) {
    target.mThumbnail = null;
    target.mLabel = null;
    target.mDescription = null;
    target.mTimestamp = null;
  }
}
