package com.cyvirix.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cyvirix.android.CyviRixApplication;
import com.cyvirix.android.models.devices.Device;
import com.cyvirix.android.models.devices.DeviceType;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.notifications.mirroring.NotificationRelay;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.android.ui.UpgradeHelper;
import com.cyvirix.android.util.AbstractSyncService;
import com.cyvirix.android.util.AccountUtil;
import com.cyvirix.android.util.ApiException;
import com.cyvirix.android.util.ApiRequest;
import com.cyvirix.android.util.RegistrationUtil;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.analytics.AnalyticsEvent;
import com.cyvirix.substruct.analytics.ErrorLogger;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.net.ContentType;
import com.cyvirix.substruct.net.HttpMethod;
import com.cyvirix.substruct.net.HttpResponse;
import com.cyvirix.substruct.net.Network;
import com.cyvirix.substruct.util.AppInfo;
import com.cyvirix.substruct.util.AppSetup;
import com.cyvirix.substruct.util.JsonUtil;
import com.cyvirix.substruct.util.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends AbstractSyncService {
	public SyncService() {
		super("SyncService");
	}

	/**
	 * Sync data between old items in the database and server.
	 */
	@Override
	protected final void performSync(final Intent intent) throws AuthenticatorException, OperationCanceledException, IOException, JSONException {
		final String accountName = intent.getStringExtra("authAccount");
		final Account account = new Account(accountName, "com.cyvirix");

		Logger.info("Syncing " + account.name);

		int newVersionCode = AppInfo.getPackageInfo().versionCode;
		int oldVersionCode = AppSetup.getInt("current_version");
		// The new version code is saved before the migrations run, so each one runs at most once
		// per update even if it throws. Each threshold applies only to installs coming from below
		// that version code.
		if (newVersionCode != oldVersionCode) {
			AppSetup.putInt("current_version", newVersionCode);
			RegistrationUtil.onAppUpdated();
			if (oldVersionCode < 36) UpgradeHelper.upgrade();
			if (oldVersionCode < 65) NotificationRelay.setOnlyMirrorOnWifi(AppSetup.getBoolean("only_mirror_on_wifi"));
		}

		// Throwing here skips registration and every server call below.
		if (!Network.isConnected())
			throw new ApiException("Bailing out of sync due to lack of connectivity");

		RegistrationUtil.register();

		// Get auth token
		final AccountManager accountManager = AccountManager.get(this);
		// Blocks until a token is available. With notifyAuthFailure set to true, the account
		// manager may post a notification when the user must sign in again.
		String accessToken = accountManager.blockingGetAuthToken(account, "default", true);

		syncDevice(account, accessToken);

		// Sync devices if we haven't synced them before or if it's been 12 hours since last sync
		final String last_devices_sync = AccountManager.get(this).getUserData(account, "last_devices_sync");
		// The stored value is epoch milliseconds, and an empty value means never synced, so the
		// service starts. For example, a sync 11 hours ago is skipped, while one 13 hours ago
		// starts a new one.
		if (!TextUtils.isEmpty(last_devices_sync) && System.currentTimeMillis() - Long.parseLong(last_devices_sync) <= AlarmManager.INTERVAL_HALF_DAY) {
			Logger.info("Skipping devices sync");
		} else {
			SyncDevicesService.startSync(account);
		}
		// Sync contacts if we haven't synced them before or if it's been 12 hours since last sync
		final String last_contacts_sync = AccountManager.get(this).getUserData(account, "last_contacts_sync");
		if (!TextUtils.isEmpty(last_contacts_sync) && System.currentTimeMillis() - Long.parseLong(last_contacts_sync) <= AlarmManager.INTERVAL_HALF_DAY) {
			Logger.info("Skipping contacts sync");
		} else {
			SyncContactsService.startSync(account);
		}
		// Sync pushes
		final String last_synced = accountManager.getUserData(account, "last_synced4");
		// Local changes are sent before anything is pulled from the server: dismissed pushes are
		// deleted and pending list edits are posted. syncPushes leaves any row that is still
		// pending untouched.
		deleteDismissedPushes(account, accessToken);
		updateListPushes(account, accessToken);
		// A missing timestamp means 0, so the first sync requests every push. The result is stored
		// with Double.toString and read back with Double.parseDouble.
		double lastSynced = syncPushes(account, accessToken, Double.parseDouble(last_synced == null ? "0" : last_synced));
		AccountManager.get(this).setUserData(account, "last_synced4", Double.toString(lastSynced));

		// Get real name
		if (TextUtils.isEmpty(AccountManager.get(this).getUserData(account, "real_name"))) {
			final HttpResponse response = new ApiRequest(HttpMethod.GET, "https://api.cyvirix.com/v2/users/me", account)
					.authorize(accessToken)
					.execute();

			if (response.statusCode != 200) throw new ApiException("Requesting user data failed, server returned " + response.statusCode);
			final String realName = new JSONObject(response.body).getJSONObject("google_userinfo").getString("name");
			AccountManager.get(this).setUserData(account, "real_name", realName);
			a.a.a.c.a().d(new UserInfoChangedEvent());
		}
	}

	/**
	 * Creates our device on the server or updates it if its values have changed.
	 * @param account Account to sync
	 * @param accessToken Account's access token
	 * @throws java.io.IOException If there are network-related problems.
	 * @throws org.json.JSONException If there are problems in the communication with the server.
	 */
	private void syncDevice(final Account account, final String accessToken) throws IOException, JSONException {
		final AccountManager accountManager = AccountManager.get(this);
		final String iden = accountManager.getUserData(account, "device_iden");
		final String registrationId = RegistrationUtil.getRegistrationId();
		String androidId = Settings.Secure.getString(BaseApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		String nickname = CyviRixApplication.getNickname();

		String macAddress = AppInfo.getMacAddress();
		if (macAddress == null) macAddress = AppSetup.getString("mac_address"); // Just use the old mac address if it can't be retrieved

		JSONObject fingerprint = new JSONObject();
		fingerprint.put("mac_address", macAddress);
		fingerprint.put("android_id", androidId);

		JSONObject values = new JSONObject();
		values.put("kind", "android");
		values.put("timezone", TimeZone.getDefault().getID());
		values.put("android_version", Build.VERSION.RELEASE);
		values.put("sdk_version", Integer.toString(Build.VERSION.SDK_INT));
		values.put("app_version", Integer.toString(AppInfo.getPackageInfo().versionCode));
		values.put("manufacturer", Build.MANUFACTURER);
		values.put("model", Build.MODEL);
		values.put("registration_identifier", registrationId);
		values.put("fingerprint", fingerprint.toString());

		String url = null;

		// The device list is refreshed and searched before creating a device, so this phone can
		// pair with an entry it created earlier rather than adding another.
		if (iden == null) {
			// Looks like we haven't created a device. Let's try to find it; maybe it's been previously created?
			final HttpResponse response = new ApiRequest(HttpMethod.GET, "https://api.cyvirix.com/v2/devices", account)
					.authorize(accessToken)
					.execute();

			if (response.statusCode != 200) throw new ApiException("Unable to load devices, server returned " + response.statusCode);

			// Maybe we now have the device locally, let's check
			String myDeviceId = accountManager.getUserData(account, "device_id");
			SyncDevicesService.syncDevices(account, accessToken);
			final List<Device> devices = SyncDevicesService.loadDevices(account);

			for (final Device device : devices) {
				if (device.type != DeviceType.ANDROID) continue;
				// Any one match is enough: the same nickname, the stored device_id, or the same
				// MAC address or Android ID in the fingerprint. The first matching Android device
				// wins.
				boolean matchesNickname = device.nickname != null && device.nickname.equals(nickname);
				boolean matchesId = myDeviceId != null && myDeviceId.equals(Long.toString(device.id));
				boolean matchesFingerprint = device.fingerprint != null && ((macAddress != null && device.fingerprint.macAddress != null && macAddress.equals(device.fingerprint.macAddress))
						|| (androidId != null && device.fingerprint.androidId != null && androidId.equals(device.fingerprint.androidId)));
				if (matchesNickname || matchesId || matchesFingerprint) {
					Logger.info("Found existing device, pairing");
					url = String.format(Locale.US, "https://api.cyvirix.com/v2/devices/%s", device.iden);
					break;
				}
			}
		} else {
			// We have an iden, so let's see if we need to update
			String valueString = accountManager.getUserData(account, "device_values");
			// values includes the registration id, app version and timezone, so a change in any of
			// them triggers a POST.
			if (valueString != null && JsonUtil.isEqual(values, new JSONObject(valueString))) {
				Logger.info("Device doesn't need updating");
				return;
			}

			Logger.info("Updating device...");
			url = String.format(Locale.US, "https://api.cyvirix.com/v2/devices/%s", iden);
		}

		// No existing device, or need for update
		if (url == null) {
			Logger.info("Creating device...");
			url = "https://api.cyvirix.com/v2/devices";
		}

		String body = values.toString();
		final HttpResponse response = new ApiRequest(HttpMethod.POST, url, account)
				.authorize(accessToken)
				.withBody(ContentType.JSON, body)
				.execute();

		if (response.statusCode == 200) {
			// Device was created or updated successfully
			Logger.info("Device created or updated successfully");
			// Storing the exact body that was sent lets the next sync compare against it and skip
			// an unchanged device.
			accountManager.setUserData(account, "device_values", body);
			accountManager.setUserData(account, "device_iden", Device.fromJson(new JSONObject(response.body)).iden);
		} else if (response.statusCode == 404) {
			// It seems our device has been deleted on the server, let's delete our local data
			Logger.warn("Device not found, deleting local data");
			// Local data is wiped and the sync aborted, so nothing below runs against a device the
			// server no longer knows.
			AccountUtil.deleteLocalData(account, accessToken, "sync_404");
			final AnalyticsEvent analyticsEvent = new AnalyticsEvent("device_deleted");
			analyticsEvent.addParam("reason", "sync_404");
			Analytics.track(analyticsEvent);
			throw new ApiException("Bailing out of sync, device has been deleted");
		} else {
			throw new ApiException("Creating or updating device failed, server returned " + response.statusCode);
		}
	}

	/**
	 * Deletes pushes on the server that have been dismissed locally, then removes them from the database.
	 * @param account Account to delete pushes for
	 * @param accessToken Account's access token
	 * @throws java.io.IOException If there was a network related problem
	 */
	private void deleteDismissedPushes(final Account account, final String accessToken) throws IOException {
		// Go through all dismissed pushes by user
		final ContentResolver contentResolver = getContentResolver();
		for (final String iden : getPushIdens(account, -1)) {
			// Delete push on server
			String url = String.format(Locale.US, "https://api.cyvirix.com/v2/pushes/%s", iden);
			final HttpResponse response = new ApiRequest(HttpMethod.DELETE, url, account)
					.authorize(accessToken)
					.execute();

			// A 404 counts as done because the push is already gone on the server. Any other
			// status throws before the local row is removed, so the push stays dismissed and is
			// retried on the next sync.
			if (response.statusCode != 200 && response.statusCode != 404)
				throw new ApiException("Deleting push failed, server returned " + response.statusCode);

			// Delete push locally
			Uri uri = Uri.withAppendedPath(PushesContract.CONTENT_URI, iden);
			// Every read and write of the pushes table in this class holds this lock.
			synchronized (PushesProvider.class) {
				contentResolver.delete(uri, null, null);
			}
		}
	}

	/**
	 * Pushes all list pushes that are in the pending state to the server.
	 * @throws java.io.IOException If there are network-related problems.
	 * @throws org.json.JSONException If there are problems in the communication with the server.
	 */
	private void updateListPushes(final Account account, final String accessToken) throws IOException, JSONException {
		final ContentResolver contentResolver = getContentResolver();
		// sync_state 1 marks pushes edited locally and waiting to be sent, and -1 marks pushes
		// dismissed locally.
		final String[] idens = getPushIdens(account, 1);
		synchronized (PushesProvider.class) {
			Cursor cursor = null;

			try {
				// One "?" per iden, e.g. three idens give "push_iden IN (?, ?, ?)".
				String selection = "push_iden IN (" + TextUtils.join(", ", Collections.nCopies(idens.length, "?")) + ")";
				cursor = contentResolver.query(PushesContract.CONTENT_URI, new String[]{"push_iden", "data"}, selection, idens, null);

				while (cursor.moveToNext()) {
					String pushIden = cursor.getString(cursor.getColumnIndexOrThrow("push_iden"));
					String pushJson = cursor.getString(cursor.getColumnIndex("data"));
					JSONObject jsonObject = new JSONObject(pushJson);

					if (jsonObject.getString("type").equals("list")) {
						JSONArray items = jsonObject.getJSONArray("items");
						JSONObject updateJson = new JSONObject();
						updateJson.put("items", items);
						String url = String.format(Locale.US, "https://api.cyvirix.com/v2/pushes/%s", pushIden);
						final HttpResponse response = new ApiRequest(HttpMethod.POST, url, account)
								.authorize(accessToken)
								.withBody(ContentType.JSON, updateJson.toString())
								.execute();

						if (response.statusCode == 200) {
							JSONObject respJson = new JSONObject(response.body);
							ContentValues values = new ContentValues();
							values.put("modified", respJson.getDouble("modified"));
							values.put("data", respJson.toString());
							// Setting sync_state to 0 clears the pending mark, so later server
							// versions may overwrite this row.
							values.put("sync_state", Integer.toString(0));
							Uri uri = Uri.withAppendedPath(PushesContract.CONTENT_URI, pushIden);
							contentResolver.update(uri, values, null, null);
						} else {
							throw new ApiException("Updating push failed, server returned " + response.statusCode);
						}
					} else {
						// Skip pending pushes that aren't lists
						continue;
					}
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		}
	}

	private String[] getPushIdens(final Account account, int syncState) {
		synchronized (PushesProvider.class) {
			String[] pushIdens;
			Cursor cursor = null;

			try {
				cursor = getContentResolver().query(PushesContract.CONTENT_URI, new String[] {"push_iden"},
						"owner_iden=? and sync_state=?", new String[] {AccountUtil.getIden(account), Integer.toString(syncState)}, null);
				pushIdens = new String[cursor.getCount()];
				while(cursor.moveToNext()) {
					// Positions run from 0 to getCount() - 1, matching the array size.
					pushIdens[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex("push_iden"));
				}
			} finally {
				if (cursor != null) cursor.close();
			}

			return pushIdens;
		}
	}

	/**
	 * Syncs all pushes that have been modified after a certain point in time.
	 * @param account Account to sync
	 * @param accessToken Account's access token
	 * @param modifiedAfter Sync all pushes that have been modified after this point in time
	 * @return The new largest modified time
	 * @throws java.io.IOException If there are network-related problems.
	 * @throws org.json.JSONException If there are problems in the communication with the server.
	 */
	private double syncPushes(final Account account, final String accessToken, double modifiedAfter) throws IOException, JSONException {
		// Flooring and the %f format send whole seconds, e.g. 1400000000.75 becomes
		// modified_after=1400000000.000000, and Locale.US keeps the dot as the decimal mark.
		// Pushes from that last second come back again, which is harmless because a local row is
		// only rewritten when the server's modified time is newer.
		String url = String.format(Locale.US, "https://api.cyvirix.com/v2/pushes?modified_after=%f", Math.floor(modifiedAfter));
		final HttpResponse response = new ApiRequest(HttpMethod.GET, url, account).authorize(accessToken).execute();

		if (response.statusCode != 200) throw new ApiException("Requesting pushes failed, server returned " + response.statusCode);
		final JSONArray pushesJson = new JSONObject(response.body).getJSONArray("pushes");

		// Go through each push in response
		for (int i = 0; i < pushesJson.length(); i++) {
			final JSONObject itemJson = pushesJson.getJSONObject(i);

			// Try parsing the push
			Push push;
			try {
				push = Push.fromJson(itemJson);
			} catch (Exception e) {
				// Report the push that couldn't be parsed and skip it
				ErrorLogger.log(e);
				continue;
			}

			// Update our max modified time if this push's modified time is larger
			modifiedAfter = Math.max(modifiedAfter, push.modified);

			// Find locally stored push and update or delete it
			ContentResolver contentResolver = getContentResolver();
			if (push.active) {
				// Update
				synchronized (PushesProvider.class) {
					Cursor cursor = null;

					try {
						// Get local push, if any
						cursor = contentResolver.query(push.getUri(), new String[]{"_id", "sync_state", "modified"}, null, null, null);

						if (cursor.moveToFirst()) {
							final int syncState = cursor.getInt(cursor.getColumnIndexOrThrow("sync_state"));

							// If there is a push that is pending sync, don't try to update it
							if (syncState > 0) continue;

							double localModified = cursor.getDouble(cursor.getColumnIndexOrThrow("modified"));

							if (push.modified > localModified) {
								ContentValues values = new ContentValues();
								values.put("modified", push.modified);
								values.put("data", itemJson.toString());
								contentResolver.update(push.getUri(), values, null, null);
								// Processing runs only when the stored copy actually changed.
								if (push.needsProcessing) push.processUpdate();
							}
						} else {
							// No local row means the push is new to this device.
							PushesProvider.savePush(push, itemJson);
						}
					} finally {
						if (cursor != null) cursor.close();
					}
				}
			} else {
				// Delete
				synchronized (PushesProvider.class) {
					contentResolver.delete(push.getUri(), null, null);
				}
				// Runs even when no local row existed, since the delete result is not checked.
				push.processUpdate();
			}
		}

		return modifiedAfter;
	}
}
