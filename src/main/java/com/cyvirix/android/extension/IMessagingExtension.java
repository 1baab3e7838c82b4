/*
 * Defines a Binder interface through which a messaging extension receives reply and dismiss calls.
 * The Stub receives incoming transactions and dispatches them to its own methods. The Proxy packs
 * the same arguments into Parcels on the calling side. The transaction codes and the order of
 * strings in each Parcel must match between Proxy and Stub.
 */
package com.cyvirix.android.extension;

import android.os.IInterface;
import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public interface IMessagingExtension extends IInterface {
    void dismiss(String conversationId) throws RemoteException;

    void reply(String message, String conversationId) throws RemoteException;

    /**
     * Base class for the receiving side; subclasses implement reply and dismiss, and the
     * constructor registers this object under the interface descriptor.
     */
    public abstract static class Stub extends Binder implements IMessagingExtension {
    	public Stub() {
    		this.attachInterface(this, "com.cyvirix.android.extension.IMessagingExtension");
    	}

    	/**
    	 * A null binder gives null. A binder in the same process returns the local object
    	 * directly. Any other binder is wrapped in a Proxy that marshals calls.
    	 */
    	public static IMessagingExtension asInterface(IBinder binder) {
    		if (binder == null) {
    			return null;
    		}
    		IInterface localInterface = binder.queryLocalInterface("com.cyvirix.android.extension.IMessagingExtension");
    		if (localInterface != null && localInterface instanceof IMessagingExtension) {
    			return (IMessagingExtension) localInterface;
    		}
    		return new IMessagingExtension.Stub.Proxy(binder);
    	}

    	@Override
    	public IBinder asBinder() {
    		return this;
    	}

    	@Override
    	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    		switch (code) {
    		// Code 1 is reply: it reads message first, then conversationId, in the order
    		// Proxy.reply writes them.
    		case 1: {
    			data.enforceInterface("com.cyvirix.android.extension.IMessagingExtension");
    			reply(data.readString(), data.readString());
    			return true;
    		}
    		case 2: {
    			data.enforceInterface("com.cyvirix.android.extension.IMessagingExtension");
    			dismiss(data.readString());
    			return true;
    		}
    		// Answers the framework's descriptor query by writing the interface name, with no
    		// interface token check.
    		case INTERFACE_TRANSACTION: {
    			reply.writeString("com.cyvirix.android.extension.IMessagingExtension");
    			return true;
    		}
    		default:
    			return super.onTransact(code, data, reply, flags);
    		}
    	}

        static class Proxy implements IMessagingExtension {
        	private IBinder remote;

        	Proxy(IBinder remote) {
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
        			data.writeString(message);
        			data.writeString(conversationId);
        			// Flag 1 makes the call one-way, so there is no reply Parcel and the caller
        			// does not wait for the extension to finish.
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
    }
}
