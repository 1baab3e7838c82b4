package com.cyvirix.android.extension;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy, used when the service's binder lives in another process.
 */
class IMessagingExtension$Stub$Proxy implements IMessagingExtension {
	private IBinder remote;

	IMessagingExtension$Stub$Proxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void reply(String message, String conversationId) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.cyvirix.android.extension.IMessagingExtension");
			// The write order must match the stub's reads: message first, then conversation id.
			data.writeString(message);
			data.writeString(conversationId);
			// Flag 1 is FLAG_ONEWAY, so the call returns without waiting and needs no reply
			// parcel.
			remote.transact(1, data, null, 1);
		} finally {
			data.recycle();
		}
	}

	@Override
	public final void dismiss(String conversationId) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.cyvirix.android.extension.IMessagingExtension");
			data.writeString(conversationId);
			remote.transact(2, data, null, 1);
		} finally {
			data.recycle();
		}
	}
}
