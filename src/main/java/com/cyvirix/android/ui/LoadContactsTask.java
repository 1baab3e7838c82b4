/*
 * Fetches the account's contacts from the web API and returns them sorted. doInBackground turns
 * the given Account into a bearer token with AccountManager and passes it to the static
 * blockingLoadContacts, which LoadPushTargetsTask also calls from its own worker thread. Any
 * failure is reported through ErrorService and gives a null result instead of an exception.
 */
package com.cyvirix.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.models.Contact;
import com.cyvirix.substruct.etc.ErrorService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;
import com.cyvirix.substruct.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadContactsTask extends AsyncTask<Account, Void, List<Contact>> {
	@Override
	protected List<Contact> doInBackground(Account... params) {
		List<Contact> result = null;

		try {
			// Only the first account is used; an empty params array throws here, is caught below
			// and gives null.
			final Account account = params[0];
			final AccountManager accountManager = AccountManager.get(CyvirixApplication.instance);
			// blockingGetAuthToken blocks, so it must run off the main thread, which
			// doInBackground provides.
			final String authToken = accountManager.blockingGetAuthToken(account, "default", true);
			result = blockingLoadContacts(account, authToken);
		} catch (Exception e) {
			ErrorService.reportError(e);
		}

		return result;
	}

	public static List<Contact> blockingLoadContacts(Account account, String authToken) throws Exception {
		final Request request = new Request.Builder(Request.Method.GET)
				.url("https://api.cyvirix.com/v2/contacts")
				.headers(Collections.singletonMap("Authorization", "Bearer " + authToken))
				.build();
		final Response response = request.execute();
		// Any status other than exactly 200 counts as failure.
		if (response.statusCode != 200) {
			throw new IOException("Unable to load contacts, server returned " + response.statusCode);
		}
		final List<Contact> result = new ArrayList<Contact>();
		final JSONArray jsonContacts = new JSONObject(response.body).getJSONArray("contacts");
		for (int x = 0, length = jsonContacts.length(); x < length; x += 1) {
			final JSONObject jsonContact = jsonContacts.getJSONObject(x);
			// Each entry is parsed in its own try, so one bad contact is reported and skipped
			// while the rest load; five entries with one bad give four contacts.
			try {
				result.add(Contact.create(jsonContact));
			} catch (Exception e) {
				L.e("Skipping invalid conatct");
				ErrorService.reportError(e);
			}
		}

		// Sorting relies on Contact's own natural ordering.
		Collections.sort(result);

		return result;
	}
}
