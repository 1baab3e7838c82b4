package com.cyvirix.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

/**
 * Binds the fragment's view fields from the inflated layout. findRequiredView fails when a view is
 * missing.
 */
public class OpenChatFragment$$ViewInjector<T extends OpenChatFragment> implements Injector<T> {
    @Override
    public void inject(Finder finder, T target, Object source) {
        target.loadingView = (View) finder.findRequiredView(source, 2131624107, "field 'mLoading'");
        target.emptyView = (View) finder.findRequiredView(source, 2131624162, "field 'mEmpty'");
        target.collectionView = (RecyclerView) Finder.a((View) finder.findRequiredView(source, 2131624176, "field 'mCollection'"));
        target.recentDevicesHolder = (View) finder.findRequiredView(source, 2131624174, "field 'mRecentDevicesHolder'");
        target.recentDevices = (RecyclerView) Finder.a((View) finder.findRequiredView(source, 2131624175, "field 'mRecentDevices'"));
    }

    /**
     * After reset the view fields are null. Code using them must run between inject and reset.
     */
    public void reset(T target) {
        target.loadingView = null;
        target.emptyView = null;
        target.collectionView = null;
        target.recentDevicesHolder = null;
        target.recentDevices = null;
    }
}
