package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

/**
 * primaryItems holds pushes, mirroring and devices, in that order. Settings and feedback are not
 * part of it, so they are never highlighted.
 */
public class CyvirixDrawerView$$ViewBinder<T extends CyvirixDrawerView>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.accountSelection = (AccountDrawerHeader) finder.castView((View) finder.findRequiredView(source, R.id.account_selection, "field 'mAccountSelection'"), R.id.account_selection, "field 'mAccountSelection'");
        target.primaryItems = ButterKnife.Finder.listOf((ListItem) finder.findRequiredView(source, R.id.drawer_item_pushes, "field 'mPrimaryItems'"),
                (ListItem) finder.findRequiredView(source, R.id.drawer_item_mirroring, "field 'mPrimaryItems'"),
                (ListItem) finder.findRequiredView(source, R.id.drawer_item_devices, "field 'mPrimaryItems'"));
    }

    /**
     * Drops the bound views so that the view can be released.
     */
    @Override
    public void unbind(T target) {
        target.accountSelection = null;
        target.primaryItems = null;
    }
}
