package com.cyvirix.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.LoadDevicesService;
import com.cyvirix.android.etc.VerifyDeviceService;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.providers.devices.DevicesProvider;
import com.cyvirix.android.providers.devices.DevicesUris;
import com.cyvirix.android.util.AbstractSyncService;
import com.cyvirix.android.util.AccountUtils;
import com.cyvirix.android.util.ApiRequest;
import com.cyvirix.substruct.reporting.ErrorLogger;
import com.cyvirix.substruct.network.Request.Method;
import com.cyvirix.substruct.network.Response;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.QuietException;

import app.util.AccountUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces an account's stored devices with the server's full list on each run, with no paging or
 * watermark.
 */
public class SyncDevicesService extends AbstractSyncService {
	public SyncDevicesService() {
		super("SyncDevicesService");
	}

	@Override
	protected final void performSync(Intent intent) throws AuthenticatorException, OperationCanceledException, IOException, JSONException {
		Account account = new Account(intent.getStringExtra("authAccount"), "com.cyvirix");
		String token = AccountManager.get(this).blockingGetAuthToken(account, "default", true);
		syncDevices(account, token);
		// Verification starts only if syncDevices returned without throwing.
		VerifyDeviceService.startVerification(account);
	}

	public static void syncDevices(Account account, String token) throws IOException, JSONException {
		L.log("Syncing devices for " + account.name);
		String ownerIden = AccountUtil.getUserIden();
		Response response = new ApiRequest(Method.GET, "https://api.cyvirix.com/v2/devices", account).setAuthToken(token).execute();

		// Throws before local rows are deleted, so a failed request keeps the old list.
		if (response.statusCode != 200) throw new QuietException("Unable to load devices, server returned " + response.statusCode);
		Set<Device> devices = new HashSet<Device>();
		ContentResolver contentResolver = CyvirixApplication.instance.getContentResolver();
		List<ContentValues> rows = new ArrayList<ContentValues>();

		JSONObject jsonResponse = new JSONObject(response.body);
		JSONArray json = jsonResponse.getJSONArray("devices");
		JSONObject jsonPart;
		for (int i = 0, l = json.length(); i < l; ++i) {
			jsonPart = json.getJSONObject(i);
			
			// A device that fails to parse is skipped before insertion, so it is left out of the
			// table.
			try {
				devices.add(new Device(jsonPart));
			} catch (Exception e) {
				ErrorLogger.logException(e);
				continue;
			}

			synchronized (DevicesProvider.class) {
				ContentValues values = new ContentValues();
				// A missing created, modified or iden throws JSONException out of syncDevices.
				values.put("created", jsonPart.getDouble("created"));
				values.put("modified", jsonPart.getDouble("modified"));
				values.put("owner_iden", ownerIden);
				values.put("device_iden", jsonPart.getString("iden"));
				values.put("data", jsonPart.toString());

				rows.add(values);
			}
		}

		synchronized (DevicesProvider.class) {
			// Every row of this owner is deleted before reinsertion, so the table ends up holding
			// only devices in this response.
			contentResolver.delete(DevicesUris.CONTENT_URI, "owner_iden=?", new String[]{ownerIden});
			for (ContentValues values : rows) contentResolver.insert(DevicesUris.CONTENT_URI, values);
		}

		// Wall-clock milliseconds of the last completed sync.
		AccountManager.get(CyvirixApplication.instance).setUserData(account, "last_devices_sync", Long.toString(System.currentTimeMillis()));

		LoadDevicesService.invalidateDevices(account);
		EventBus.getDefault().post(new DevicesChangedEvent());
	}

	public static Set<Device> loadDevices(Account account) throws JSONException {
		Set<Device> devices = new HashSet<Device>();

		synchronized (DevicesProvider.class) {
			Cursor cursor = null;
			try {
				cursor = CyvirixApplication.instance.getContentResolver().query(DevicesUris.CONTENT_URI,
						new String[]{"data"},
						"owner_iden=?", new String[]{AccountUtil.getUserIden()}, null);
				while (cursor.moveToNext()) {
					// One unparsable stored row aborts the whole load with JSONException.
					devices.add(new Device(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("data")))));
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		}

		return devices;
	}

	public static void startSync(Account account) {
		final Intent syncIntent = new Intent(CyvirixApplication.instance, SyncDevicesService.class);
		syncIntent.putExtra("authAccount", account.name);
		CyvirixApplication.instance.startService(syncIntent);
	}

	public static void startSyncForAllAccounts() {
		for (Account account : AccountUtils.getAccounts()) startSync(account);
	}
}
