package com.cyvirix.android.extensions;

import android.content.ComponentName;
import android.os.IBinder;

import com.cyvirix.android.extension.IMessagingExtension;
import com.cyvirix.android.extension.IMessagingExtension.Stub;
import com.cyvirix.substruct.services.QueueingConnection;

public class MessagingExtensionsManager$MessagingExtensionConnection extends QueueingConnection {
	IMessagingExtension service;

	@Override
	public void onServiceConnected(ComponentName component, IBinder binder) {
		service = IMessagingExtension.Stub.asInterface(binder);
		super.onServiceConnected(component, binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName component) {
		// Cleared on disconnect so the dead binder is not reused.
		service = null;
		super.onServiceDisconnected(component);
	}
}
