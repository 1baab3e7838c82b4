package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife$Finder;

import com.cyvirix.substruct.app.BaseActivity$$ViewInjector;

public class ForceChooseAccountActivity$$ViewInjector<T extends ForceChooseAccountActivity> extends BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife$Finder finder, final T target, Object source) {
        // Base activity bindings come first, then this screen's list.
        super.inject(finder, target, source);
        View view;
        view = (View) finder.a(source, 2131361917, "field 'mAccountList'");
        target.accountList = (AccountList) ButterKnife$Finder.a(view);
    }

    @Override
    public void reset(T target) {
        // Base fields are cleared along with the list reference.
        super.reset(target);
        target.accountList = null;
    }
}
