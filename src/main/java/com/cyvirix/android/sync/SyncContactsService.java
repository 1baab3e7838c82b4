package com.cyvirix.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.LoadContactsService;
import com.cyvirix.android.models.entities.Contact;
import com.cyvirix.android.providers.contacts.ContactsProvider;
import com.cyvirix.android.providers.contacts.ContactsUris;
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls contacts changed on the server into ContactsProvider, one page per run. Further pages are
 * fetched by starting the service again.
 */
public class SyncContactsService extends AbstractSyncService {
	public SyncContactsService() {
		super("SyncContactsService");
	}

	@Override
	protected final void performSync(Intent intent) throws AuthenticatorException, OperationCanceledException, IOException, JSONException {
		Account account = new Account(intent.getStringExtra("authAccount"), "com.cyvirix");
		// Blocks until a token is available, so this must not run on the main thread.
		String token = AccountManager.get(this).blockingGetAuthToken(account, "default", true);
		syncContacts(account, token);
	}

	public static void syncContacts(Account account, String token) throws IOException, JSONException {
		L.log("Syncing contacts for " + account.name);
		AccountManager accountManager = AccountManager.get(CyvirixApplication.instance);

		// Watermark is the highest contact modified time seen, stored as a decimal string. When it
		// is absent, the sync starts from 0 and fetches everything.
		String lastSyncedValue = accountManager.getUserData(account, "last_contacts_synced-3");
		if (lastSyncedValue == null) lastSyncedValue = "0";
		double lastSynced = Double.parseDouble(lastSyncedValue);

		String cursor = accountManager.getUserData(account, "contacts_cursor");

		String url;
		if (TextUtils.isEmpty(cursor)) {
			// The watermark is floored before formatting. For example, 1400000000.75 is sent as
			// modified_after=1400000000.000000, so items from that second may arrive again; the
			// modified comparison below ignores them.
			url = String.format(Locale.US, "https://api.cyvirix.com/v2/contacts?modified_after=%f", Math.floor(lastSynced));
		} else {
			// A saved cursor continues a paged fetch, and the watermark is not sent.
			url = String.format(Locale.US, "https://api.cyvirix.com/v2/contacts?cursor=%s", cursor);
		}

		Response response = new ApiRequest(Method.GET, url, account).setAuthToken(token).execute();
		// Throws before any state is saved, so the next run repeats the same request.
		if (response.statusCode != 200) throw new QuietException("Syncing contacts failed, server returned " + response.statusCode);
		JSONObject jsonResponse = new JSONObject(response.body);
		JSONArray json = jsonResponse.getJSONArray("contacts");
		// A null or absent cursor marks the last page.
		if (jsonResponse.isNull("cursor")) {
			cursor = null;
		} else {
			cursor = jsonResponse.getString("cursor");
		}

		Contact contact;
		JSONObject object;
		int i, l;
		for (i = 0, l = json.length(); i < l; ++i) {
			object = json.getJSONObject(i);

			// A contact that fails to parse is skipped and does not advance the watermark.
			try {
				contact = Contact.fromJson(object);
			} catch (Exception e) {
				ErrorLogger.logException(e);
				continue;
			}

			// Inactive contacts advance the watermark too, because their deletion is itself a
			// change.
			lastSynced = Math.max(lastSynced, contact.modified);

			ContentResolver contentResolver = CyvirixApplication.instance.getContentResolver();
			if (contact.active) {
				synchronized (ContactsProvider.class) {
					Cursor localMatch = contentResolver.query(contact.getUri(),
							new String[]{"modified"},
							null, null, null);
					try {
						if (localMatch.moveToFirst()) {
							double existingModifiedTime = localMatch.getDouble(localMatch.getColumnIndexOrThrow("modified"));
							// Only strictly newer server data overwrites the row. Equal or older
							// times leave it alone, so replaying a page does nothing. created,
							// owner_iden and source are never updated.
							if (contact.modified > existingModifiedTime) {
								ContentValues newValues = new ContentValues();
								newValues.put("modified", contact.modified);
								newValues.put("data", object.toString());

								contentResolver.update(contact.getUri(), newValues, null, null);
							} // Otherwise, do nothing, since we already have a newer item
						} else {
							ContentValues values = new ContentValues();
							values.put("created", contact.created);
							values.put("modified", contact.modified);
							values.put("owner_iden", AccountUtil.getUserIden());
							values.put("device_iden", contact.iden);
							values.put("source", contact.source);
							values.put("data", object.toString());

							contentResolver.insert(ContactsUris.CONTENT_URI, values);
						}
					} finally {
						if (localMatch != null) localMatch.close();
					}
				}
			} else {
				// Inactive contacts are removed locally.
				synchronized (ContactsProvider.class) {
					contentResolver.delete(contact.getUri(), null, null);
				}
			}
		}

		// Saved only after the whole page is applied. An exception earlier in this method leaves
		// both the watermark and the cursor unchanged.
		accountManager.setUserData(account, "last_contacts_synced-3", Double.toString(lastSynced));
		if (cursor == null) {
			// Wall-clock milliseconds of the last complete pass, unlike the watermark, which holds
			// contact modified times.
			accountManager.setUserData(account, "last_contacts_sync", String.valueOf(System.currentTimeMillis()));
			accountManager.setUserData(account, "contacts_cursor", null);
		} else {
			// More pages remain on the server; schedule another pass
			accountManager.setUserData(account, "contacts_cursor", cursor);
			startSync(account);
		}

		// Caches are invalidated and listeners notified after every page, not just the last.
		LoadContactsService.invalidateContacts(account);
		EventBus.getDefault().post(new ContactsChangedEvent());
	}

	public static Set<Contact> loadContacts(Account account) throws JSONException {
		Set<Contact> itemList = new HashSet<Contact>();

		synchronized (ContactsProvider.class) {
			Cursor cursor = null;
			try {
				cursor = CyvirixApplication.instance.getContentResolver().query(ContactsUris.CONTENT_URI,
						new String[]{"data"},
						"owner_iden=? AND source=?", new String[]{AccountUtil.getUserIden(), "user"}, null);
				while (cursor.moveToNext()) {
					// One unparsable stored row aborts the whole load with JSONException.
					itemList.add(Contact.fromJson(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("data")))));
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		}

		return itemList;
	}

	public static void startSync(Account account) {
		final Intent syncIntent = new Intent(CyvirixApplication.instance, SyncContactsService.class);
		syncIntent.putExtra("authAccount", account.name);
		CyvirixApplication.instance.startService(syncIntent);
	}

	public static void startSyncForAllAccounts() {
		for (Account account : AccountUtils.getAccounts()) startSync(account);
	}
}
