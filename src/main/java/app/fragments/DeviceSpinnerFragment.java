/*
 * Base fragment that places a device-picker spinner in the LaunchActivity toolbar while it is
 * resumed, and reports the user's choice to subclasses through onDeviceSelected. The spinner lists
 * cached devices that support SMS, leaving out this device. It preselects the device named by the
 * intent's "stream_key" extra, or else the last remembered device. onResume inflates and adds the
 * spinner and then fills it, and onPause removes it. Sync events refill the spinner, but the
 * adapter is rebuilt only when the list of names has changed. The host activity must be a
 * LaunchActivity.
 */
package app.fragments;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.model.push.Device;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.StringUtils;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;

public abstract class DeviceSpinnerFragment extends BaseFragment {
    private Spinner deviceSpinner;

    abstract void onDeviceSelected(Device device);

    private void populateDeviceSpinner() {
        List<Device> devices = new ArrayList<>();

        for (Device device : SyncCache.devices.getAll()) {
            // Devices without SMS are dropped, and so is this device, matched by its iden, because
            // a device cannot be texted from itself.
            if (device.hasSms && !device.iden.equals(AccountUtil.getDeviceIden())) {
                devices.add(device);
            }
        }

        // The intent extra wins over the remembered setting. It is removed right away, so it
        // applies once and later refills fall back to "last_texting_device".
        String streamKey = StringUtils.firstNonEmpty(getActivity().getIntent().getStringExtra("stream_key"), AccountUtil.UserSettings.getString("last_texting_device"));
        getActivity().getIntent().removeExtra("stream_key");

        // When no device matches the key, the first entry is selected. An empty device list gives
        // an empty array and an empty adapter.
        int position = 0;
        String[] deviceNames = new String[devices.size()];

        for (int i = 0; i < deviceNames.length; ++i) {
            Device device = devices.get(i);
            deviceNames[i] = device.getName();

            // If several devices share the key, the last match wins, because the loop keeps
            // overwriting position.
            if (device.iden.equals(streamKey)) {
                position = i;
            }
        }

        // The adapter counts as unchanged only when it has the same number of entries and each
        // name is equal at the same index. For example, ["Phone","Tablet"] against the same two
        // names keeps the current adapter, listener and selection.
        boolean changed = true;
        Adapter spinnerAdapter = deviceSpinner.getAdapter();

        if (spinnerAdapter != null && spinnerAdapter.getCount() == deviceNames.length) {
            changed = false;

            for (int i = 0; i < deviceNames.length; ++i) {
                if (!deviceNames[i].equals(spinnerAdapter.getItem(i))) {
                    changed = true;
                    break;
                }
            }
        }

        if (changed) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.stub_toolbar_spinner_title, deviceNames);
            adapter.setDropDownViewResource(R.layout.stub_toolbar_spinner_row);
            deviceSpinner.setAdapter(adapter);

            deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // devices is the list built in this call, in the same order as deviceNames, so
                    // the spinner position indexes it directly.
                    Device device = devices.get(position);
                    // The chosen device is saved, so the next fill without a "stream_key" extra
                    // preselects it.
                    AccountUtil.UserSettings.putString("last_texting_device", device.iden);

                    DeviceSpinnerFragment.this.onDeviceSelected(device);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // setSelection is called only when the spinner is not already on the target entry.
            if (deviceSpinner.getSelectedItemPosition() != position) {
                deviceSpinner.setSelection(position);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        LaunchActivity activity = (LaunchActivity)getActivity();
        activity.setTitle("");
        activity.getToolbarController().enableSpinnerMode();
    }

    @Override
    public void onResume() {
        super.onResume();

        LaunchActivity activity = (LaunchActivity)getActivity();

        // A new spinner is inflated on every resume, because onPause takes the previous one out of
        // the toolbar.
        deviceSpinner = (Spinner)activity.getLayoutInflater().inflate(R.layout.stub_toolbar_spinner, activity.toolbarContainer, false);
        deviceSpinner.setVisibility(View.VISIBLE);
        activity.toolbarContainer.addView(deviceSpinner);
        activity.getToolbarController().enableSpinnerMode();

        populateDeviceSpinner();
    }

    @Override
    public void onPause() {
        super.onPause();

        LaunchActivity activity = (LaunchActivity)getActivity();
        // The spinner is removed on pause so a later onResume can add a fresh one without leaving
        // duplicates in the toolbar.
        activity.toolbarContainer.removeView(deviceSpinner);
        activity.getToolbarController().disableSpinnerMode();
    }

    /**
     * Every delivered sync event refills the spinner from SyncCache, and the adapter is rebuilt
     * only when the device names differ.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        populateDeviceSpinner();
    }
}
