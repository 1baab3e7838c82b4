/*
 * Binds the single loading view of SmsFragment's layout to mLoading, failing with the quoted field
 * name if it is missing, and nulls it on unbind.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.ViewBinder;

import com.cyvirix.android.R;

public class SmsFragment$$ViewBinder<T extends SmsFragment> implements ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
        target.mLoading = view;
    }

    @Override public void unbind(T target) {
        target.mLoading = null;
    }
}
