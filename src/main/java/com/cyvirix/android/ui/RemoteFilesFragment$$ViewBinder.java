/*
 * Links four views of a RemoteFilesFragment layout to its fields by id and later clears them. Each
 * id goes through findRequiredView, which fails with the quoted field text when the view is
 * missing, and castView adapts the list and the text view to their field types.
 */
package com.cyvirix.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.ViewBinder;

import com.cyvirix.android.R;

public class RemoteFilesFragment$$ViewBinder<T extends RemoteFilesFragment> implements ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = finder.castView(view, R.id.list, "field 'mList'");
        view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
        target.mLoading = view;
        view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
        target.mEmpty = view;
        view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
        target.mEmptyText = finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
    }

    /**
     * Leaves all four fields null until bind runs again.
     */
    @Override public void unbind(T target) {
        target.mList = null;
        target.mLoading = null;
        target.mEmpty = null;
        target.mEmptyText = null;
    }
}
