package com.cyvirix.android.auth;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import com.cyvirix.android.R;

public class DemoFragment$$ViewInjector<T extends DemoFragment> implements ButterKnife$Injector<T> {
    @Override
    public void inject(ButterKnife$Finder finder, T target, Object source) {
        // Both views are required and must exist in the inflated layout.
        target.baseImage = ((ImageView) ButterKnife$Finder.a((View) finder.findRequiredView(source, R.id.mockup, "field 'mBaseDrawable'")));
        target.animationView = ((ImageView) ButterKnife$Finder.a((View) finder.findRequiredView(source, R.id.animation, "field 'mDrawable'")));
    }

    public void reset(T target) {
        target.baseImage = null;
        target.animationView = null;
    }
}
