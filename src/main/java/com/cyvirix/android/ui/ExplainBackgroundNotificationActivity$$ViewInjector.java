package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife$Finder;

import com.cyvirix.substruct.app.BaseActivity$$ViewInjector;

public class ExplainBackgroundNotificationActivity$$ViewInjector<T extends ExplainBackgroundNotificationActivity> extends BaseActivity$$ViewInjector<T>
{

    @Override
    public void inject(ButterKnife$Finder finder, final T target, Object source)
    {
        // The base injector runs first, so fields declared by the base activity are bound before
        // mNotifAccess.
        super.inject(finder, target, source);
        target.mNotifAccess = (View)finder.a(source, 2131624105, "field 'mNotifAccess' and method 'enableNotificationAccess'");
        target.mNotifAccess.setOnClickListener(new ExplainBackgroundNotificationActivity$$ViewInjector$1(this, target));
    }

    @Override
    public void reset(T target)
    {
        super.reset(target);
        // The base reset runs first, and this view reference is then cleared as well.
        target.mNotifAccess = null;
    }
}
