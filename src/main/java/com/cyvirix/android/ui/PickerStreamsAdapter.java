/*
 * Abstract stream adapter for picker widgets. Both the closed view and the drop-down view inflate
 * a new PickerStreamView from different layouts and bind the stream at the given position. init
 * adds an AllOfMyDevices entry after the base setup only when a subclass's rebuild() returns true.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.models.streams.AllOfMyDevices;
import com.cyvirix.android.ui.widget.PickerStreamView;

public abstract class PickerStreamsAdapter extends CyvirixAdapter {
	public PickerStreamsAdapter(Context context) {
		super(context);
	}

	@Override
	protected final void init() {
		super.init();
		// rebuild() returns false here; subclasses override it to get the extra entry.
		if (rebuild()) {
			super.addStream(new AllOfMyDevices());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new view.
		PickerStreamView streamView = (PickerStreamView)LayoutInflater.from(this.context).inflate(2130903180, parent, false);
		streamView.setStream(super.getStream(position));
		return streamView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		PickerStreamView streamView = (PickerStreamView)LayoutInflater.from(this.context).inflate(2130903149, parent, false);
		streamView.setStream(super.getStream(position));
		return streamView;
	}

	protected boolean rebuild() {
		return false;
	}
}
