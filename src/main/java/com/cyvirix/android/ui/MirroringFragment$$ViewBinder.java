package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;

public class MirroringFragment$$ViewBinder<T extends MirroringFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The three views are collected into one list so they can be enabled or dimmed together.
        // The third also gets a click handler when a status message arrives.
        target.secondarySettings = ButterKnife.Finder.listOf(new View[] {
                (View)finder.findRequiredView(source, 2131624166, "field 'mSecondarySettings'"),
                (View)finder.findRequiredView(source, 2131624167, "field 'mSecondarySettings'"),
                (View)finder.findRequiredView(source, 2131624168, "field 'mSecondarySettings'")
        });
    }

    @Override
    public void unbind(T target) {
        target.secondarySettings = null;
    }
}
