package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;

public class ForceChooseAccountActivity$$ViewBinder<T extends ForceChooseAccountActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The base activity binds no views, so only this screen's list is bound.
        View view;
        view = (View) finder.findRequiredView(source, 2131361917, "field 'mAccountList'");
        target.accountList = (AccountList) finder.castView(view, 2131361917, "field 'mAccountList'");
    }

    @Override
    public void unbind(T target) {
        target.accountList = null;
    }
}
