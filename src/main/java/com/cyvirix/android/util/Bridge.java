package com.cyvirix.android.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.notifications.mirroring.MessagingAppRegistry;
import com.cyvirix.android.notifications.mirroring.MirroringDisabledApps;
import com.cyvirix.substruct.reporting.ErrorLogger;
import com.cyvirix.substruct.util.KV;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Bound service that exchanges notification mirroring settings with another app through Messengers.
 */
public class Bridge extends Service
{
	private static final BridgeConnection connection = new BridgeConnection();
	private final Messenger messenger = new Messenger(new IncomingHandler(this));

	/**
	 * Handles a message received by this service; replies go to the Messenger in the message's obj.
	 */
	static void handleMessage(Message message) throws RemoteException
	{
		switch (message.what)
		{
			case 1:
				MirroringDisabledApps.enable(message.getData().getString("package_name"));
				break;
			case 2:
				MirroringDisabledApps.disable(message.getData().getString("package_name"));
				break;
			case 3:
			{
				Map map = MirroringDisabledApps.getDisabledApps();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("package_names", new ArrayList<String>(map.keySet()));
				Message reply = Message.obtain();
				reply.setData(bundle);
				((Messenger) message.obj).send(reply);
				break;
			}
			case 4:
				KV.mirroringEnabled.set(message.arg1 > 0);
				break;
			case 5:
			{
				Message reply = Message.obtain();
				reply.what = KV.getBoolean("only_mirror_on_wifi") ? 1 : 0;
				((Messenger) message.obj).send(reply);
				break;
			}
			case 6:
			{
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("package_names", new ArrayList<String>(MessagingAppRegistry.getAll()));
				Message reply = Message.obtain();
				reply.setData(bundle);
				((Messenger) message.obj).send(reply);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	/**
	 * This method is used to send Messages to the remote Service either by initiating the binding or using the existing binding.
	 */
	public static void sendMessage(Message message)
	{
		synchronized (BridgeConnection.class)
		{
			try
			{
				if (!connection.bound && !connection.binding)
				{
					connection.binding = true;
					CyvirixApplication.instance.bindService(new Intent(CyvirixApplication.instance, Bridge.class), connection, Context.BIND_AUTO_CREATE);
				}

				if (connection.messenger != null)
				{
					connection.messenger.send(message);
				}
				else
				{
					// Otherwise, we're in the process of binding so queue the messages.
					connection.pendingMessages.add(message);
				}
			}
			catch (RemoteException ex)
			{
				ErrorLogger.logException(ex);
			}
		}
	}

	/**
	 * Sends the stored mirroring setting (KV.mirroringEnabled) to the service, as message 4.
	 */
	public static void update()
	{
		Message message = Message.obtain();
		message.what = 4;
		message.arg1 = KV.mirroringEnabled.get() ? 1 : 0;
		sendMessage(message);
	}

	/**
	 * Runs each received message through handleMessage; a failed reply is reported.
	 */
	static class IncomingHandler extends Handler
	{
		IncomingHandler(Bridge bridge)
		{
		}

		@Override
		public void handleMessage(Message message)
		{
			try
			{
				Bridge.handleMessage(message);
			}
			catch (RemoteException ex)
			{
				ErrorLogger.logException(ex);
			}
		}
	}

	/**
	 * The client side of the binding: holds the service's Messenger once bound and sends the
	 * messages queued while binding.
	 */
	static class BridgeConnection implements ServiceConnection
	{
		boolean bound;
		boolean binding;
		Messenger messenger;
		final List<Message> pendingMessages = new LinkedList<Message>();

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			synchronized (BridgeConnection.class)
			{
				messenger = new Messenger(service);
				bound = true;
				binding = false;
				try
				{
					for (Message message : pendingMessages)
					{
						messenger.send(message);
					}
				}
				catch (RemoteException ex)
				{
					ErrorLogger.logException(ex);
				}
				pendingMessages.clear();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			synchronized (BridgeConnection.class)
			{
				messenger = null;
				bound = false;
			}
		}
	}
}
