/*
 * Lets the user choose a destination stream (device, contact or channel) from a spinner and
 * remembers that choice. The iden of the choice is kept in selectedStreamIden, saved in the
 * instance state, and written to User.Data under "last_stream_iden" on each selection.
 * bindActivity must run first: it sets the initial iden, creates the adapter, and wires the
 * spinner and dropdown. refreshStreams and findStreamPosition need that adapter. After
 * refreshStreams refills the adapter from the sync caches, it restores the selection by iden.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.models.streams.Channel;
import com.cyvirix.android.models.streams.Contact;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.sync.SyncableCache;
import com.cyvirix.android.ui.AuthenticatedActivity;
import com.cyvirix.android.ui.ComposePushFragment;
import com.cyvirix.android.ui.PickerStreamsAdapter;
import com.cyvirix.substruct.util.Strings;

import java.util.List;

public class ToStreamFieldView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    protected Spinner spinner;

    protected View dropdown;

    private AuthenticatedActivity activity;
    private PickerStreamsAdapter adapter;

    /**
     * Holds an iden or identifier, or "" when no stream was chosen. It survives instance-state
     * save and restore.
     */
    private String selectedStreamIden;

    public ToStreamFieldView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.view_to_stream_field, this);
        ButterKnife.bind(this);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putString("ToStreamFieldView.state.SELECTED_STREAM_IDEN", selectedStreamIden);
        bundle.putParcelable("ToStreamFieldView.state.SUPER_STATE", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        // If the bundle lacks the key, the current value is kept.
        selectedStreamIden = bundle.getString("ToStreamFieldView.state.SELECTED_STREAM_IDEN", selectedStreamIden);
        Parcelable superState = bundle.getParcelable("ToStreamFieldView.state.SUPER_STATE");
        super.onRestoreInstanceState(superState);
    }

    public void bindActivity(AuthenticatedActivity activity) {

        this.activity = activity;

        // A value already set, for example by onRestoreInstanceState, takes priority over the
        // intent and the stored preference.
        if (Strings.isEmpty(selectedStreamIden)) {
            String initialStreamIden;
            // An AUTO_SEND intent always starts with no preselected stream. Other intents try
            // streamKeyArg, then "EXTRA.StreamIden", then the last stored iden, and fall back to
            // "".
            if ("com.google.android.gm.action.AUTO_SEND".equals(this.activity.getIntent().getAction())) {
                initialStreamIden = "";
            } else {
                initialStreamIden = this.activity.getIntent().getStringExtra(ComposePushFragment.streamKeyArg);
                if (Strings.isEmpty(initialStreamIden)) {
                    initialStreamIden = this.activity.getIntent().getStringExtra("EXTRA.StreamIden");
                    if (Strings.isEmpty(initialStreamIden)) {
                        initialStreamIden = User.Data.getString("last_stream_iden");
                        if (Strings.isEmpty(initialStreamIden)) {
                            initialStreamIden = "";
                        }
                    }
                }
            }
            selectedStreamIden = initialStreamIden;
        }

        // The adapter is created here, so any method that reads adapter fails if bindActivity has
        // not run.
        adapter = new PickerStreamsAdapter(this.activity) {
            @Override
            protected boolean rebuild() {
                return true;
            }
        };
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // The selection is applied before and after refreshStreams, since refreshing can change
        // which position holds the stream.
        spinner.setSelection(findStreamPosition(selectedStreamIden));

        refreshStreams();

        dropdown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });
    }

    /**
     * Matches either the stream's iden or its identifier. With no match, including "", it returns
     * 0, so the first entry is selected.
     */
    private int findStreamPosition(String streamKey) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Stream stream = adapter.getStream(i);
            if (stream.getIden().equals(streamKey) || stream.getIdentifier().equals(streamKey)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Each selection event overwrites the stored last_stream_iden, so the next bindActivity
        // with no restored state and no intent extras starts from it.
        selectedStreamIden = adapter.getStream(i).getIden();
        User.Data.putString("last_stream_iden", selectedStreamIden);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public void refreshStreams() {
        // The checks below compare by identity with each cache's loading placeholder, so an empty
        // but loaded list still refills the adapter.
        List<Device> devices = SyncableCache.devices.getItems();
        List<Contact> contacts = SyncableCache.contacts.getItems();
        List<Channel> channels = SyncableCache.channels.getItems();

        // Only refill the adapter once every cache has returned real data
        if (devices != SyncableCache.devices.items && contacts != SyncableCache.contacts.items && channels != SyncableCache.channels.items) {
            adapter.setDevices(devices);
            adapter.setContacts(contacts);
            adapter.setChannels(channels);
            adapter.notifyDataSetChanged();
        }

        // Runs even when the caches are still loading, so the saved iden is reapplied to whatever
        // the adapter currently holds.
        spinner.setSelection(findStreamPosition(selectedStreamIden));
    }

    /**
     * The cast assumes the adapter returns Stream items. Spinner.getSelectedItem gives null when
     * the adapter is empty.
     */
    public Stream getSelectedStream(){
        return (Stream)spinner.getSelectedItem();
    }
}
