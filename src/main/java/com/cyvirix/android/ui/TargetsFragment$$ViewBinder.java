/*
 * Binds the list, loading indicator and empty view of a TargetsFragment by resource id. The list
 * is cast to RecyclerView, and the other two views are kept as plain View fields. unbind clears
 * all three fields.
 */
package com.cyvirix.android.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.cyvirix.android.R;

public class TargetsFragment$$ViewBinder<T extends TargetsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
  }

  @Override public void unbind(T target) {
    target.mList = null;
    target.mLoading = null;
    target.mEmpty = null;
  }
}
