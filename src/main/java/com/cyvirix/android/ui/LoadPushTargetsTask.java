/*
 * Builds the list of push targets by loading devices and contacts at the same time and joining
 * them, devices first, then a trailing add-friend entry. doInBackground fetches one auth token,
 * starts two nested AsyncTasks that write into a shared holder, and waits on a latch until both
 * finish. Either load can fail on its own and is simply left out.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Parcel;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.models.Contact;
import com.cyvirix.android.models.Device;
import com.cyvirix.android.models.PushTarget;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.etc.ErrorService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LoadPushTargetsTask extends AsyncTask<Account, Void, List<PushTarget>> {
	private static class PushTargets {
		/**
		 * Volatile so values written by the loader threads are visible to the thread waiting on
		 * the latch.
		 */
		volatile List<Device> devices;
		volatile List<Contact> contacts;
	}

	/**
	 * Entry with id -1 and a resource label; it writes nothing to a Parcel.
	 */
	public static class AddFriendPushTarget extends PushTarget {
		@Override
		public long getId() {
			return -1;
		}

		@Override
		public String getName() {
			return BaseApplication.instance.getString(R.string.label_add_friend_target);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

		}
	}

	@Override
	protected List<PushTarget> doInBackground(Account... params) {
		List<PushTarget> result = null;

		try {
			final Account account = params[0];
			final AccountManager accountManager = AccountManager.get(CyvirixApplication.instance);
			final String authToken = accountManager.blockingGetAuthToken(account, "default", true);
			final PushTargets targetsHolder = new PushTargets();
			// The count of 2 matches the two loaders, and each counts down in finally, so await
			// returns even if a load throws.
			final CountDownLatch latch = new CountDownLatch(2);

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						targetsHolder.devices = LoadDevicesTask.blockingLoadDevices(account, authToken);
					} catch (Exception e) {
						ErrorService.reportError(e);
					} finally {
						latch.countDown();
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						targetsHolder.contacts = LoadContactsTask.blockingLoadContacts(account, authToken);
					} catch (Exception e) {
						ErrorService.reportError(e);
					} finally {
						latch.countDown();
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);

			// Blocks this background thread; an interruption is caught below and gives null.
			latch.await();

			final List<PushTarget> allTargets = new ArrayList<PushTarget>();
			if (targetsHolder.devices != null) {
				allTargets.addAll(targetsHolder.devices);
			}
			if (targetsHolder.contacts != null) {
				allTargets.addAll(targetsHolder.contacts);
			}

			// Two devices and no contacts give three entries with add-friend last; if both loads
			// are empty or failed, the result is null, not an empty list.
			if (allTargets.size() > 0) {
				allTargets.add(new AddFriendPushTarget());
				result = allTargets;
			}
		} catch (Exception e) {
			ErrorService.reportError(e);
		}

		return result;
	}
}
