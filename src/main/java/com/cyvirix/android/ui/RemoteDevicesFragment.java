/*
 * Lists the account's other devices that support remote files and marks which ones are reachable.
 * Each resume rebuilds the list from SyncCache and sends an ephemeral ping. Each PongEvent adds
 * the replying device to the static activeDevices set and rebuilds the list, and DeviceListAdapter
 * reads that set to enable rows. Sync events rebuild the list with isRefreshing false. The options
 * menu toggles remote_files_enabled, schedules a sync, and shows only the option opposite to the
 * current setting.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;

import base.BaseFragment2;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.StreamingService;
import com.cyvirix.android.etc.SyncReceiver;

import app.fragments.ListRefreshRunnable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.model.push.Device;

import org.json.JSONObject;

import push.EphemeralSender;

import app.sync.SyncCache;

import app.util.AccountUtil;

public class RemoteDevicesFragment extends BaseFragment2 {
	// Devices that answered the ping
	static final Set<Device> activeDevices = new HashSet<>();
	private DeviceListAdapter deviceAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState == null) {
			Analytics.trackScreen("remote_devices");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem i) {
		switch (i.getItemId()) {
			case R.id.menu_disable:
				AccountUtil.UserSettings.putBoolean("remote_files_enabled", false);
				SyncReceiver.scheduleSync();
				return true;
			case R.id.menu_enable:
				AccountUtil.UserSettings.putBoolean("remote_files_enabled", true);
				SyncReceiver.scheduleSync();
				return true;
			default:
				return super.onOptionsItemSelected(i);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_remote_devices, menu);
		// Only one of the two items stays visible, matching the current setting.
		if (AccountUtil.UserSettings.getBoolean("remote_files_enabled")) {
			menu.findItem(R.id.menu_enable).setVisible(false);
		} else {
			menu.findItem(R.id.menu_disable).setVisible(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.label_remote_files);
		// If some device already answered an earlier ping, the list is shown at once instead of
		// the spinner.
		updateDeviceList(!activeDevices.isEmpty());
		sendPing();
	}

	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
		deviceAdapter = new DeviceListAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(deviceAdapter);
		// The ListRefreshRunnable is posted to the view to run after 5000 ms.
		getView().postDelayed(new ListRefreshRunnable(this), 5000);
	}

	private void updateDeviceList(boolean isRefreshing) {
		SyncCache.EntityCache<Device> cache = SyncCache.devices;
		List<Device> devices = cache.getSnapshot();
		// Drops this phone's own entry, found by its device iden, so it never lists itself. The
		// snapshot must be a mutable list.
		devices.remove(cache.getLoadedByKey(AccountUtil.getDeviceIden()));
		// The iterator's remove is used so that dropping entries during the loop does not throw
		// ConcurrentModificationException.
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			Device device = it.next();
			if (device.remoteFiles == Device.RemoteFilesState.UNSUPPORTED) {
				it.remove();
			}
		}
		deviceAdapter.setDevices(devices);
		// Example: the first resume has 3 devices and no pong yet, so the call gets false. If the
		// spinner is visible, the second branch keeps it and hides the list. The first pong calls
		// with true, which reaches the last branch and shows the list. Once the spinner is GONE,
		// the second branch cannot run again. An empty list while the spinner shows hides the
		// spinner and leaves the empty view.
		if (loadingView.getVisibility() == View.VISIBLE && deviceAdapter.getItemCount() == 0) {
			loadingView.setVisibility(View.GONE);
		} else if (!isRefreshing && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
		updateEmptyState(deviceAdapter.getItemCount() == 0);
	}

	// Pings the other devices; the ones that answer are added to activeDevices
	private void sendPing() {
		try {
			// Builds the payload {"type":"push","push":{"type":"ping"}}.
			JSONObject ping = new JSONObject();
			ping.put("type", "ping");
			JSONObject push = new JSONObject();
			push.put("type", "push");
			push.put("push", ping);
			EphemeralSender.postEphemeral(push, true);
		} catch (Exception e) {
			// Any exception, whether from building the JSON or from postEphemeral, is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	private void updateEmptyState(boolean show) {
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		emptyText.setText(R.string.label_no_remote_files_devices);
	}

	private void refreshDevices() {
		updateDeviceList(true);
	}

	public void onEventMainThread(StreamingService.PongEvent event) {
		// Pongs from devices that are not in the cache are ignored.
		Device device = SyncCache.devices.getLoadedByKey(event.deviceIden);
		if (device != null) {
			activeDevices.add(device);
			updateDeviceList(true);
		}
	}

	public void onEventMainThread(SyncReceiver.SyncEvent event) {
		updateDeviceList(false);
	}

	public void onEventMainThread(AccountUtil.AccountChangedEvent event) {
		// Rebuilds the menu so the enable and disable items match the changed account.
		getActivity().invalidateOptionsMenu();
	}

	public static void onRefresh(RemoteDevicesFragment f) {
		f.refreshDevices();
	}
}
