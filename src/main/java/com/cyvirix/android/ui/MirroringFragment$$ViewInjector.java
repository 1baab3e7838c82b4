package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

public class MirroringFragment$$ViewInjector<T extends MirroringFragment> implements ButterKnife$Injector<T> {
    @Override
    public void inject(ButterKnife$Finder finder, T target, Object source) {
        // The three views are collected into one list so they can be enabled or dimmed together.
        // The third also gets a click handler when a status message arrives.
        target.secondarySettings = ButterKnife$Finder.a(new View[] {
                (View)finder.a(source, 2131624166, "field 'mSecondarySettings'"),
                (View)finder.a(source, 2131624167, "field 'mSecondarySettings'"),
                (View)finder.a(source, 2131624168, "field 'mSecondarySettings'")
        });
    }

    @Override
    public void reset(T target) {
        target.secondarySettings = null;
    }
}
