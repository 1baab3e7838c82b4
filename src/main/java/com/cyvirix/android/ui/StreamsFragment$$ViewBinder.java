/*
 * Binds the list, loading indicator and empty-state views of a StreamsFragment by resource id. The
 * names in quotes appear in the message when a required view is missing. Unbind clears the same
 * five fields.
 */
package com.cyvirix.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.cyvirix.android.R;

public class StreamsFragment$$ViewBinder<T extends StreamsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    // mLoading and mEmpty are plain View fields, so no cast is needed.
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
    target.mEmptyText = finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
    view = finder.findRequiredView(source, R.id.empty_button, "field 'mEmptyButton'");
    target.mEmptyButton = finder.castView(view, R.id.empty_button, "field 'mEmptyButton'");
  }

  @Override public void unbind(T target) {
    // Clears each field that bind set, so the fragment keeps no views after teardown.
    target.mList = null;
    target.mLoading = null;
    target.mEmpty = null;
    target.mEmptyText = null;
    target.mEmptyButton = null;
  }
}
