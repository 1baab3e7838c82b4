/*
 * Click listener that forwards the Device captured at construction and the clicked view to the
 * static DeviceListAdapter.onDeviceClick.
 */
package app.fragments;

import android.view.View;

import app.model.push.Device;
import com.cyvirix.android.ui.DeviceListAdapter;

public final class FilterClickDelegate implements View.OnClickListener {
    public final Device device;

    public FilterClickDelegate(Device device) {
        this.device = device;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DeviceListAdapter.onDeviceClick(this.device, view);
    }
}
