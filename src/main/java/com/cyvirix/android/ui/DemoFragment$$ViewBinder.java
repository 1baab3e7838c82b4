package com.cyvirix.android.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class DemoFragment$$ViewBinder<T extends DemoFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Both ids must be present in the layout inflated by onCreateView.
        View view;
        view = (View) finder.findRequiredView(source, 2131361996, "field 'mBaseDrawable'");
        target.baseDrawable = (ImageView) view;
        view = (View) finder.findRequiredView(source, 2131361997, "field 'mDrawable'");
        target.drawableView = (ImageView) view;
    }

    /**
     * Clears both view fields. The fragment must not use them after this.
     */
    public void unbind(T target) {
        target.baseDrawable = null;
        target.drawableView = null;
    }
}
