package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

/**
 * primaryItems holds pushes, mirroring and devices, in that order. Settings and feedback are not
 * part of it, so they are never highlighted.
 */
public class CyvirixDrawerView$$ViewInjector<T extends CyvirixDrawerView>
        implements ButterKnife.Injector<T> {
    public void reset(Object target) {
        reset((T) target);
    }

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.accountSelection = (AccountDrawerHeader) ButterKnife.Finder.a((View) finder.a(source, R.id.account_selection, "field 'mAccountSelection'"));
        target.primaryItems = ButterKnife.Finder.a((ListItem) finder.a(source, R.id.drawer_item_pushes, "field 'mPrimaryItems'"),
                (ListItem) finder.a(source, R.id.drawer_item_mirroring, "field 'mPrimaryItems'"),
                (ListItem) finder.a(source, R.id.drawer_item_devices, "field 'mPrimaryItems'"));
    }

    /**
     * Drops the bound views so that the view can be released.
     */
    public void reset(T target) {
        target.accountSelection = null;
        target.primaryItems = null;
    }
}
