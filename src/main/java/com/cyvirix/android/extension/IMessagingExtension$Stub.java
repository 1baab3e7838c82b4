package com.cyvirix.android.extension;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMessagingExtension$Stub extends Binder implements IMessagingExtension {
	public IMessagingExtension$Stub() {
		this.attachInterface(this, "com.cyvirix.android.extension.IMessagingExtension");
	}

	/**
	 * Returns the local object when caller and service share a process, which skips parceling;
	 * otherwise it wraps the binder in a proxy. A null binder gives null.
	 */
	public static IMessagingExtension asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface localInterface = binder.queryLocalInterface("com.cyvirix.android.extension.IMessagingExtension");
		if (localInterface != null && localInterface instanceof IMessagingExtension) {
			return (IMessagingExtension) localInterface;
		}
		return new IMessagingExtension$Stub$Proxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1: {
			// Rejects parcels whose interface token differs from the one the proxy writes.
			data.enforceInterface("com.cyvirix.android.extension.IMessagingExtension");
			// Arguments are read in the order the proxy wrote them: message, then conversation id.
			reply(data.readString(), data.readString());
			return true;
		}
		case 2: {
			data.enforceInterface("com.cyvirix.android.extension.IMessagingExtension");
			dismiss(data.readString());
			return true;
		}
		// Answers the framework's descriptor query; any other unknown code falls through to
		// Binder.
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.cyvirix.android.extension.IMessagingExtension");
			return true;
		}
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
