/*
 * Uploads the contacts that have a phone number to the server, once for each account that is not
 * yet marked as synced. doWork collects accounts whose sync flag is empty. It stops when there are
 * none or no connection, and otherwise builds one JSON payload from the contacts. It POSTs that
 * payload with each account's token and sets the flag only after a 200, so failed accounts are
 * tried again on a later start.
 */
package com.cyvirix.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvirix.android.models.Contact;
import com.cyvirix.android.ui.ContactsHelper;
import com.cyvirix.android.util.AccountUtils;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;
import com.cyvirix.substruct.util.L;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPeopleService extends BaseIntentService {
	public SyncPeopleService() {
		super("SyncPeopleService");
	}

	@Override
	protected final void doWork(final Intent intent) throws AuthenticatorException, OperationCanceledException, IOException, JSONException {
		final Set<Account> accountsToSync = new HashSet<Account>();
		final AccountManager accountManager = AccountManager.get(this);

		for (final Account account : AccountUtils.getAccounts()) {
			// An account counts as unsynced when its "has_synced_people2" user data is null or
			// empty; the success branch below writes "1" there.
			if (TextUtils.isEmpty(accountManager.getUserData(account, "has_synced_people2"))) accountsToSync.add(account);
		}

		// Consider syncing people complete if there are no accounts that require syncing
		if (accountsToSync.size() == 0) {
			L.info("People have been synced for all accounts");
		}

		// Don't attempt syncing people if we have no Internet connection
		else if (NetworkUtils.isConnected()) {
			JSONArray people = new JSONArray();
			final Map<Long, String> phones = ContactsHelper.getContactIdsWithPhone(this);
			final Map<String, Contact> contacts = ContactsHelper.getContacts(this);

			for (final Contact contact : contacts.values()) {
				// phones is keyed by contact id, so only contacts whose id appears there are sent,
				// each marked has_phone_number true.
				if (phones.containsKey(contact.id)) {
					final JSONObject person = new JSONObject();
					person.put("name", contact.name);
					person.put("email", contact.email);
					person.put("has_phone_number", true);
					people.put(person);
				}
			}

			// The payload is built once and the same body is sent for every account.
			final JSONObject json = new JSONObject();
			json.put("source", "android");
			json.put("contacts", people);

			for (final Account account : accountsToSync) {
				// This blocks until a token is returned; any exception it throws leaves doWork, so
				// accounts later in the loop are not synced on this run.
				String accessToken = accountManager.blockingGetAuthToken(account, "default", true);
				final Response response = new Request.Builder(Request.Method.POST).url("https://api.cyvirix.com/v2/contacts")
						.headers(Collections.singletonMap("Authorization", "Bearer " + accessToken))
						.contentType(Request.ContentType.JSON).body(json.toString())
						.build().execute();

				if (response.statusCode == 200) {
					L.info("People synced successfully for account " + account);
					accountManager.setUserData(account, "has_synced_people2", "1");
				} else {
					L.warn("Syncing people failed for account " + account);
				}
			}
		}
	}

	public static void startSync() {
		BaseApplication.instance.startService(new Intent(BaseApplication.instance, SyncPeopleService.class));
	}
}
