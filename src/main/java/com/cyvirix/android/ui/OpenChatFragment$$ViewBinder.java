/*
 * Fills OpenChatFragment's view fields from the inflated layout by resource id, and clears them
 * again on unbind.
 */
package com.cyvirix.android.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class OpenChatFragment$$ViewBinder<T extends OpenChatFragment> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        // findRequiredView throws, naming the quoted field, if the id is absent from the layout,
        // so each of these five views must exist in the fragment's layout.
        target.loadingView = (View) finder.findRequiredView(source, 2131624107, "field 'mLoading'");
        target.emptyView = (View) finder.findRequiredView(source, 2131624162, "field 'mEmpty'");
        target.collectionView = (RecyclerView) finder.findRequiredView(source, 2131624176, "field 'mCollection'");
        target.recentDevicesHolder = (View) finder.findRequiredView(source, 2131624174, "field 'mRecentDevicesHolder'");
        target.recentDevices = (RecyclerView) finder.findRequiredView(source, 2131624175, "field 'mRecentDevices'");
    }

    /**
     * After unbind the view fields are null. Code using them must run between bind and unbind.
     */
    public void unbind(T target) {
        target.loadingView = null;
        target.emptyView = null;
        target.collectionView = null;
        target.recentDevicesHolder = null;
        target.recentDevices = null;
    }
}
