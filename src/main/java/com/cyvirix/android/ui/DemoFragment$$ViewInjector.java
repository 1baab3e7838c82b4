/*
 * Binds DemoFragment's two ImageView fields from a source by fixed view ids, casting each result
 * to ImageView. reset sets both fields back to null so the fragment no longer holds those views.
 */
package com.cyvirix.android.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

public class DemoFragment$$ViewInjector<T extends DemoFragment> implements ButterKnife$Injector<T> {
    @Override
    public void inject(ButterKnife$Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.a(source, 2131361996, "field 'mBaseDrawable'");
        target.baseDrawable = (ImageView) ButterKnife$Finder.a(view);
        view = (View) finder.a(source, 2131361997, "field 'mDrawable'");
        target.drawableView = (ImageView) ButterKnife$Finder.a(view);
    }

    public void reset(T target) {
        target.baseDrawable = null;
        target.drawableView = null;
    }
}
