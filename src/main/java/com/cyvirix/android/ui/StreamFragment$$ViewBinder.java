/*
 * Fills the fields of a StreamFragment with the views found in a layout, one lookup per resource
 * id. Views are cast to the field's type where it is narrower than View, and unbind clears the
 * same fields, so the fragment holds no views after teardown. The fields may be used only between
 * bind and unbind.
 */
package com.cyvirix.android.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.cyvirix.android.R;

public class StreamFragment$$ViewBinder<T extends StreamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh, "field 'mRefresh'");
    target.mRefresh = finder.castView(view, R.id.refresh, "field 'mRefresh'");
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    // mLoading and mEmpty are plain View fields, so these two are stored without a cast.
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
    target.mEmptyText = finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
    view = finder.findRequiredView(source, R.id.empty_button, "field 'mEmptyButton'");
    target.mEmptyButton = finder.castView(view, R.id.empty_button, "field 'mEmptyButton'");
    view = finder.findRequiredView(source, R.id.push_form, "field 'mPushForm'");
    target.mPushForm = finder.castView(view, R.id.push_form, "field 'mPushForm'");
  }

  @Override public void unbind(T target) {
    // Every field set in bind is cleared here, so a field added to bind must also be cleared here.
    target.mRefresh = null;
    target.mList = null;
    target.mLoading = null;
    target.mEmpty = null;
    target.mEmptyText = null;
    target.mEmptyButton = null;
    target.mPushForm = null;
  }
}
