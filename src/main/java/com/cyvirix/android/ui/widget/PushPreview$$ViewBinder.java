/*
 * Binds the two child views of a PushPreview by resource id: bind looks each one up as a required
 * view and casts it into the target's field, and unbind sets both fields back to null.
 */
package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.cyvirix.android.R;

public class PushPreview$$ViewBinder<T extends PushPreview> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_preview, "field 'mImagePreview'");
    target.mImagePreview = (android.widget.ImageView) view;
    view = (View) finder.findRequiredView(source, R.id.error_state, "field 'mErrorState'");
    target.mErrorState = (android.view.View) view;
  }

  @Override public void unbind(T target) {
    target.mImagePreview = null;
    target.mErrorState = null;
  }
}
