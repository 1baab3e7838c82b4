/*
 * Finds installed messaging extension services and sends them reply and dismiss calls.
 * getExtensions queries the package manager once and caches a map from package name to component
 * until clearCache is called. sendReply and sendDismiss choose an extension for the originating
 * package and fall back to the one declared by this app's own package. Each then hands a Runnable
 * to that package's connection, which calls the remote interface. Every public method is
 * synchronized on the single enum instance, so cache and connection map updates do not interleave.
 */
package com.cyvirix.android.extensions;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.cyvirix.android.CyvirixApplication;
import app.util.CrashReporter;

import java.util.HashMap;
import java.util.Map;
import android.os.IBinder;
import com.cyvirix.android.extension.IMessagingExtension;
import com.cyvirix.android.extension.IMessagingExtension.Stub;
import app.util.ServiceConnector;

public enum MessagingExtensionsManager {
	INSTANCE;

	private final Map<String, MessagingExtensionsManager.MessagingExtensionConnection> connections;
	/**
	 * Null means not yet queried or cleared; getExtensions fills it lazily.
	 */
	private Map<String, MessagingExtensionsManager.MessagingExtension> cache;

	private MessagingExtensionsManager() {
		connections = new HashMap<String, MessagingExtensionsManager.MessagingExtensionConnection>();
	}

	public final synchronized Map<String, MessagingExtensionsManager.MessagingExtension> getExtensions() {
		if (cache == null) {
			cache = queryExtensions();
		}
		return cache;
	}

	public final synchronized void clearCache() {
		cache = null;
	}

	public final synchronized void sendReply(String originatingPackage, final String message, final String conversationId) {
		// If the originating package has no registered extension, this app's own extension handles
		// the reply.
		MessagingExtensionsManager.MessagingExtension extension = getExtensions().get(originatingPackage);
		if (extension == null) {
			extension = getExtensions().get(CyvirixApplication.instance.getPackageName());
		}
		final MessagingExtensionsManager.MessagingExtension messagingExtension = extension;
		// Connections are keyed by the originating package, not by the chosen extension's package,
		// so a fallback reuses that package's connection object.
		final MessagingExtensionsManager.MessagingExtensionConnection connection = getConnection(originatingPackage);
		connection.bindAndRun(messagingExtension.component, new Runnable() {
			@Override
			public void run() {
				try {
					// The Runnable reads service, which onServiceConnected sets when the bind
					// succeeds and onServiceDisconnected clears.
					connection.service.reply(message, conversationId);
				} catch (RemoteException e) {
					CrashReporter.reportException(e);
				}
			}
		});
	}

	public final synchronized void sendDismiss(String originatingPackage, final String conversationId) {
		MessagingExtensionsManager.MessagingExtension extension = getExtensions().get(originatingPackage);
		if (extension == null) {
			extension = getExtensions().get(CyvirixApplication.instance.getPackageName());
		}
		final MessagingExtensionsManager.MessagingExtension messagingExtension = extension;
		final MessagingExtensionsManager.MessagingExtensionConnection connection = getConnection(originatingPackage);
		connection.bindAndRun(messagingExtension.component, new Runnable() {
			@Override
			public void run() {
				try {
					connection.service.dismiss(conversationId);
				} catch (RemoteException e) {
					CrashReporter.reportException(e);
				}
			}
		});
	}

	private synchronized MessagingExtensionsManager.MessagingExtensionConnection getConnection(String originatingPackage) {
		MessagingExtensionsManager.MessagingExtensionConnection connection = connections.get(originatingPackage);
		// Creates one connection per originating package on first use and reuses it afterwards.
		if (connection == null) {
			connection = new MessagingExtensionsManager.MessagingExtensionConnection();
			connections.put(originatingPackage, connection);
		}
		return connection;
	}

	private static synchronized Map<String, MessagingExtensionsManager.MessagingExtension> queryExtensions() {
		Map<String, MessagingExtensionsManager.MessagingExtension> extensions = new HashMap<String, MessagingExtensionsManager.MessagingExtension>();
		// Flag 128 is PackageManager.GET_META_DATA, which is needed for serviceInfo.metaData to be
		// filled in.
		for (ResolveInfo info : CyvirixApplication.instance.getPackageManager().queryIntentServices(new Intent("com.cyvirix.android.extension.MessagingExtension"), 128)) {
			Bundle metaData = info.serviceInfo.metaData;
			// A service without metadata or without protocolVersion counts as 0 and is skipped;
			// only version 1 is accepted.
			int protocolVersion = metaData == null ? 0 : metaData.getInt("protocolVersion");
			if (protocolVersion == 1) {
				ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
				// Keyed by package name, so if one package declares two matching services, the one
				// put last replaces the earlier one.
				extensions.put(info.serviceInfo.packageName, new MessagingExtensionsManager.MessagingExtension(component, protocolVersion));
			}
		}
		return extensions;
	}

    public static class MessagingExtension {
    	public final ComponentName component;
    	public final int protocolVersion;

    	public MessagingExtension(ComponentName component, int protocolVersion) {
    		this.component = component;
    		this.protocolVersion = protocolVersion;
    	}
    }

    public static class MessagingExtensionConnection extends ServiceConnector {
    	IMessagingExtension service;

    	@Override
    	public void onServiceConnected(ComponentName component, IBinder binder) {
    		// Sets service before calling super, so code the base class runs when the connection
    		// is made can already use it.
    		service = IMessagingExtension.Stub.asInterface(binder);
    		super.onServiceConnected(component, binder);
    	}

    	@Override
    	public void onServiceDisconnected(ComponentName component) {
    		service = null;
    		super.onServiceDisconnected(component);
    	}
    }
}
