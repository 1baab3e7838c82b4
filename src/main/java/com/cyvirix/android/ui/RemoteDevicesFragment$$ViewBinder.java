/*
 * Fills RemoteDevicesFragment's list, loading view, empty container and empty text fields from the
 * layout passed to ButterKnife.bind. Every lookup is required, so a missing id fails at bind time
 * with the quoted field name.
 */
package com.cyvirix.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class RemoteDevicesFragment$$ViewBinder<T extends RemoteDevicesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    // The list and the empty text are cast to the fields' declared types; the loading and empty
    // views are stored as plain views.
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
    target.mEmptyText = finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
  }

  /**
   * All four references are cleared so the fragment keeps no part of a destroyed view tree.
   */
  @Override public void unbind(T target) {
    target.mList = null;
    target.mLoading = null;
    target.mEmpty = null;
    target.mEmptyText = null;
  }
}
