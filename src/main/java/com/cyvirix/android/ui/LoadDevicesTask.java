/*
 * Fetches the account's devices from the web API. doInBackground obtains a bearer token for the
 * given Account and calls the static blockingLoadDevices, which LoadPushTargetsTask also calls
 * directly. Failures are reported and give null. Unlike the contacts loader, one unparseable
 * device fails the whole load, and devices keep the order the server sent.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.models.Device;
import com.cyvirix.substruct.etc.ErrorService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDevicesTask extends AsyncTask<Account, Void, List<Device>> {
	@Override
	protected List<Device> doInBackground(Account... params) {
		List<Device> result = null;

		try {
			final Account account = params[0];
			final AccountManager accountManager = AccountManager.get(CyvirixApplication.instance);
			final String authToken = accountManager.blockingGetAuthToken(account, "default", true);
			result = blockingLoadDevices(account, authToken);
		} catch (Exception e) {
			ErrorService.reportError(e);
		}

		return result;
	}

	public static List<Device> blockingLoadDevices(Account account, String authToken) throws Exception {
		final Request request = new Request.Builder(Request.Method.GET)
				.url("https://api.cyvirix.com/v2/devices")
				.headers(Collections.singletonMap("Authorization", "Bearer " + authToken))
				.build();
		final Response response = request.execute();
		// Only a 200 is accepted; other codes throw, and doInBackground reports the error and
		// returns null.
		if (response.statusCode != 200) {
			throw new IOException("Unable to load devices, server returned " + response.statusCode);
		}
		final JSONObject jsonReponse = new JSONObject(response.body);
		final JSONArray jsonDevices = jsonReponse.getJSONArray("devices");
		final List<Device> result = new ArrayList<Device>();
		for (int x = 0, length = jsonDevices.length(); x < length; x += 1) {
			final JSONObject jsonDevice = jsonDevices.getJSONObject(x);
			// An exception from Device.create ends the loop and propagates, discarding devices
			// parsed so far.
			result.add(Device.create(jsonDevice));
		}
		return result;
	}
}
