/*
 * Base for background sync services: each subclass supplies the work in performSync.
 * onStartCommand requires an account name extra and records the subclass under that account in the
 * static runningSyncs map. It starts a SyncTask on the shared AsyncTask pool only if that class is
 * not already recorded for the account. scheduleBackoff re-delivers the same intent later through
 * AlarmManager, with a growing delay.
 */
package com.cyvirix.android.util;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.util.Hashing;
import com.cyvirix.substruct.util.AndroidUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

/**
 * Base class for all services that perform Cyvirix background syncing.  A
 * concrete subclass only needs to implement the performSync method.
 */
public abstract class AbstractSyncService extends Service
{
	final String syncName;
	/**
	 * Maps each Account to the set of sync classes recorded as running for it. The map is shared
	 * by all subclasses and guarded by synchronizing on the map itself.
	 */
	static final Map runningSyncs = new HashMap();

	public AbstractSyncService(String syncName)
	{
		super();
		this.syncName = syncName;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String accountName = intent.getStringExtra("authAccount");
		if (TextUtils.isEmpty(accountName))
		{
			throw new IllegalArgumentException("Cannot start a AbstractSyncService without an Account");
		}

		synchronized (runningSyncs)
		{
			final Account account = new Account(accountName, "com.cyvirix");
			final Class syncClass = getClass();
			Set currentSyncs = (Set)runningSyncs.get(account);
			if (currentSyncs == null)
			{
				currentSyncs = new HashSet();
			}

			if (!currentSyncs.contains(getClass()))
			{
				currentSyncs.add(syncClass);

				try
				{
					new SyncTask(this, syncClass, account, intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
					// The set is stored only after the task is accepted; a rejected task is
					// removed from the set so a later start can retry.
					runningSyncs.put(account, currentSyncs);
				}
				catch (RejectedExecutionException ex)
				{
					currentSyncs.remove(syncClass);
					ex.printStackTrace();
				}
			}
		}

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	protected abstract void performSync(Intent intent) throws AuthenticatorException, OperationCanceledException, IOException, JSONException;

	static void scheduleBackoff(Account account, Intent intent)
	{
		// Max is 24 hours, min is 10 seconds
		long lastBackoff = intent.getLongExtra("last_backoff", 0);
		// Each retry multiplies the previous delay by six, clamped to 10 seconds through 24 hours.
		// With no extra the previous delay is 0, giving 10000 ms, then 60000, then 360000, until
		// the delay reaches 86400000.
		long newBackoff = Math.max(Math.min(lastBackoff * 6, 86400000L), 10000L);
		intent.putExtra("last_backoff", newBackoff);

		PendingIntent pendingIntent = PendingIntent.getService(BaseApplication.instance, Hashing.hash(account.name), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final AlarmManager alarmManager = AndroidUtils.getAlarmManager();
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + newBackoff, pendingIntent);
	}
}
