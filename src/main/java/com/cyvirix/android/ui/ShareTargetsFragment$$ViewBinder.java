/*
 * Fills ShareTargetsFragment's device holder, device list and loading view from its layout, and
 * nulls them on unbind. A missing id makes findRequiredView fail with the quoted field name, so
 * the layout must contain all three.
 */
package com.cyvirix.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.ButterKnife.ViewBinder;

import com.cyvirix.android.R;

public class ShareTargetsFragment$$ViewBinder<T extends ShareTargetsFragment> implements ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.devices_holder, "field 'mDevicesHolder'");
        target.mDevicesHolder = finder.castView(view, R.id.devices_holder, "field 'mDevicesHolder'");
        view = finder.findRequiredView(source, R.id.devices, "field 'mDevices'");
        target.mDevices = finder.castView(view, R.id.devices, "field 'mDevices'");
        view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
        // The loading view needs no cast, since its field is a plain View.
        target.mLoading = view;
    }

    @Override public void unbind(T target) {
        target.mDevicesHolder = null;
        target.mDevices = null;
        target.mLoading = null;
    }
}
