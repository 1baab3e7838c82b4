/*
 * Shows the account's devices as rows and lets the user pick one. setDevices replaces the
 * adapter's own list and redraws it. Each bound row is looked up in the static
 * RemoteDevicesFragment.activeDevices set; rows for devices not in it are drawn at half opacity. A
 * row gets a click listener only when its device is in that set and has remote files ENABLED.
 * onDeviceClick posts a DeviceSelectedEvent through Events, and OnboardingHostFragment has a
 * handler for that event.
 */
package com.cyvirix.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.android.R;

import app.fragments.FilterClickDelegate;

import java.util.ArrayList;
import java.util.List;

import app.model.push.Device;

import app.util.BaseEvent;
import app.util.Events;
import app.util.ItemViewHolder;

public class DeviceListAdapter extends RecyclerView.Adapter<ItemViewHolder<SimpleRow>> {
	private final List<Device> devices = new ArrayList<>();

	/**
	 * The entries are copied into this adapter's own list, so later changes to the caller's list
	 * do not reach it. A null argument leaves the list empty.
	 */
	public void setDevices(List<Device> devices) {
		this.devices.clear();
		if (devices != null) {
			this.devices.addAll(devices);
		}
		notifyDataSetChanged();
	}

	public Device getDevice(int pos) {
		return devices.get(pos);
	}

	@Override
	public ItemViewHolder<SimpleRow> onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder<>((SimpleRow)LayoutInflater.from(parent.getContext())
				.inflate(R.layout.stub_simple_row, parent, false));
	}

	@Override
	public void onBindViewHolder(ItemViewHolder<SimpleRow> h, int position) {
		Device device = getDevice(position);
		// HashSet lookup, so this relies on Device's equals and hashCode. The set is filled from
		// pong replies in RemoteDevicesFragment.
		boolean isActive = RemoteDevicesFragment.activeDevices.contains(device);
		h.view.bindDevice(device, isActive);
		h.view.setAlpha((isActive) ? 1.0f : 0.5f);
		// The listener is cleared in the else branch because holders are recycled. Without that, a
		// row reused for an inactive device would keep the previous device's listener.
		if (device.remoteFiles == Device.RemoteFilesState.ENABLED && isActive) {
			h.view.setOnClickListener(new FilterClickDelegate(device));
		} else {
			h.view.setOnClickListener(null);
		}
	}

	@Override
	public int getItemCount() {
		return devices.size();
	}

	private static void postDeviceSelected(Device device, View view) {
		Events.post(new DeviceSelectedEvent(device));
	}

	public static void onDeviceClick(Device device, View view) {
		postDeviceSelected(device, view);
	}

	public static class DeviceSelectedEvent extends BaseEvent {
		public final Device device;

		DeviceSelectedEvent(Device device) {
			this.device = device;
		}
	}

}
