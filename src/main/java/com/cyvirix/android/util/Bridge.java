package com.cyvirix.android.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cyvirix.android.notifications.mirroring.AppFilter;
import com.cyvirix.android.notifications.mirroring.AppRegistry;
import com.cyvirix.android.notifications.mirroring.MirroringSettings;
import com.cyvirix.substruct.analytics.ErrorLogger;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.util.Preferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * Bound service that exchanges notification mirroring settings with another app through Messengers.
 */
public class Bridge extends Service
{
	private static final BridgeConnection connection = new BridgeConnection((byte) 0);
	private final Messenger messenger = new Messenger(new IncomingHandler(this));

	/**
	 * Handles a message received by this service; replies go to the Messenger in the message's obj.
	 */
	static void handleMessage(Message message) throws RemoteException
	{
		switch (message.what)
		{
			case 1:
				AppFilter.add(message.getData().getString("package_name"));
				break;
			case 2:
				AppFilter.remove(message.getData().getString("package_name"));
				break;
			case 3:
			{
				Map map = AppFilter.getAll();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("package_names", new ArrayList<String>(map.keySet()));
				Message reply = Message.obtain();
				reply.setData(bundle);
				((Messenger) message.obj).send(reply);
				break;
			}
			case 4:
				MirroringSettings.setEnabled(message.arg1 > 0);
				break;
			case 5:
			{
				Message reply = Message.obtain();
				reply.what = Preferences.getBoolean("only_mirror_on_wifi") ? 1 : 0;
				((Messenger) message.obj).send(reply);
				break;
			}
			case 6:
			{
				Map map = AppRegistry.getAll();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("package_names", new ArrayList<String>(map.keySet()));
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
					BridgeConnection.startBinding(connection);
					BaseApplication.instance.bindService(new Intent(BaseApplication.instance, Bridge.class), connection, Context.BIND_AUTO_CREATE);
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
				ErrorLogger.report(ex);
			}
		}
	}
}
