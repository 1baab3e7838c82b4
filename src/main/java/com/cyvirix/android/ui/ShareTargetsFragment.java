/*
 * Shows a horizontal strip of devices above a child content area. When the launching intent names
 * a stream, onReady jumps straight to it through a SelectStreamEvent; otherwise it fills the strip
 * and shows a pushable streams list. The event handler swaps a StreamFragment into the content
 * area, and updateHolderVisibility hides the strip whenever that fragment is showing.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.data.DeviceStore;
import com.cyvirix.android.data.model.AllDevices;
import com.cyvirix.android.data.model.Stream;
import com.cyvirix.android.util.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareTargetsFragment extends BaseTabFragment {
	@Bind(R.id.devices_holder) FrameLayout mDevicesHolder;
	@Bind(R.id.devices) RecyclerView mDevices;
	@Bind(R.id.loading) View mLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_targets, container, false);
		ButterKnife.bind(this, view);
		mDevices.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		return view;
	}

	@Override
	protected final void onReady(Bundle savedState) {
		mLoading.setVisibility(View.GONE);
		if (getActivity().getIntent().hasExtra("stream_key")) {
			String streamKey = getActivity().getIntent().getStringExtra("stream_key");
			// The literal key all-of-my-devices maps to the shared AllDevices stream; any other
			// key is looked up in DeviceStore, and a null result falls through to the normal list.
			Stream stream = streamKey.equals("all-of-my-devices") ? AllDevices.INSTANCE : DeviceStore.INSTANCE.getStream(streamKey);
			if (stream != null) {
				EventBus.post(new SelectStreamEvent(stream));
				// Returning here skips the adapter and the initial streams fragment; the event
				// handler fills the content area instead.
				return;
			}
		}

		List devices = new ArrayList<>();
        devices.addAll(DeviceStore.INSTANCE.getDevices());
		Collections.sort(devices, new DeviceComparator(this));
		// Inserted after sorting so the all-devices entry always sits first, whatever the
		// comparator decides.
		devices.add(0, AllDevices.INSTANCE);
		mDevices.setAdapter(new DeviceListAdapter(this, devices));

		// Only on first creation; after a restore the child fragment manager brings back whatever
		// content it held.
		if (savedState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            StreamsFragment sf = StreamsFragment.newInstance(StreamsMode.PUSHABLE);
            transaction.replace(R.id.content, sf).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		updateHolderVisibility();
	}

	public void onEventMainThread(SelectStreamEvent event) {
        getChildFragmentManager().beginTransaction().replace(R.id.content, StreamFragment.newInstance(event.stream)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        getView().postDelayed(new ScrollRunnable(this), 30);
	}

	final void updateHolderVisibility() {
		if (getChildFragmentManager().findFragmentById(R.id.content) instanceof StreamFragment) {
			mDevicesHolder.setVisibility(View.GONE);
		} else {
			mDevicesHolder.setVisibility(View.VISIBLE);
		}
	}
}
