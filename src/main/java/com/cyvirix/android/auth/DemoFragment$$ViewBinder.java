package com.cyvirix.android.auth;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class DemoFragment$$ViewBinder<T extends DemoFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Both views are required and must exist in the inflated layout.
        target.baseImage = ((ImageView) (View) finder.findRequiredView(source, R.id.mockup, "field 'mBaseDrawable'"));
        target.animationView = ((ImageView) (View) finder.findRequiredView(source, R.id.animation, "field 'mDrawable'"));
    }

    public void unbind(T target) {
        target.baseImage = null;
        target.animationView = null;
    }
}
