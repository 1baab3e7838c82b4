/*
 * Uploads the device's contact phone numbers at most once per day as a per-device entry under the
 * phonebook URL. processIntent checks the account, the contacts permission, the SMS sync
 * preference and the time since the last upload. collectPhonebook then fills a JSON array from the
 * contacts provider with the name, the number and a home, mobile, work or other type. The array is
 * wrapped under a key built from the device iden, encrypted when end-to-end encryption is on, and
 * posted. Only a successful post records the new timestamp, so after a failure the next start that
 * passes the checks tries again.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.resources.ApiClient;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import com.cyvirix.substruct.util.QuietException;
import app.util.CursorUtil;
import app.util.EndToEndCrypto;
import app.util.ContentResolverHelper;
import com.cyvirix.substruct.util.L;
import app.util.Permissions;
import app.util.Prefs;
import app.util.AccountUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import crypto.CryptoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhonebookService extends BaseIntentService {
    @Override
    protected final void processIntent(Intent intent) throws IOException, CryptoException, JSONException {
        if (!AccountUtil.hasAccount()) {
            return;
        }
        if (!Permissions.isGranted(android.Manifest.permission.READ_CONTACTS)) {
            return;
        }
        if (!Prefs.getBoolean("sms_sync_enabled")) {
            return;
        }
        long last_upload = Prefs.getLong("phonebook_uploaded_timestamp");
        long now = System.currentTimeMillis();
        // The day window is strict. With the last upload at t, a run at exactly t plus
        // DAY_IN_MILLIS returns, while a run one millisecond later proceeds.
        if (now - last_upload <= DateUtils.DAY_IN_MILLIS) {
            return;
        }

        String device_iden = Prefs.getString("device_iden");

        L.log("Attempting to upload phonebook");
        JSONArray phonebook = new JSONArray();
        collectPhonebook(phonebook);

        JSONObject data = new JSONObject();
        data.put("phonebook", phonebook);
        JSONObject ud = new JSONObject();
        // The key embeds the device iden, giving each device its own phonebook entry.
        ud.put("key", "phonebook_" + device_iden);
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject encrypted = new JSONObject();
            encrypted.put("encrypted", true);
            encrypted.put("ciphertext", EndToEndCrypto.encrypt(data.toString()));
            ud.put("data", encrypted);
        } else {
            ud.put("data", data);
        }

        HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.getPhonebookUrl()).post(ud);
        if (!response.isSuccessful()) {
            L.log("SMS auto-complete update failed, server returned %d", response.getStatusCode());
            // Throwing here skips the timestamp update below, so the day gate stays open and a
            // later start retries the upload.
            throw new QuietException("Failed to upload phonebook");
        }

        Prefs.putLong("phonebook_uploaded_timestamp", System.currentTimeMillis());

        L.log("Phonebook update success with %d contacts", phonebook.length());
    }

    /**
     * Appends one JSON entry to the caller's array for each distinct combination of name, number
     * and mapped type, dropping rows that lack a name or a number. Throws QuietException when the
     * provider returns no cursor, and closes the cursor on every path.
     */
    private static void collectPhonebook(JSONArray phonebook) throws JSONException, QuietException {
        Cursor cursor = null;
        try {
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE
            };
            cursor = ContentResolverHelper.queryRows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, null);
            if (cursor == null) {
                throw new QuietException("Unable to access phonebook");
            }

            Set<String> uploaded_contacts = new HashSet<>();
            while (cursor.moveToNext()) {
                String name = CursorUtil.getStringOrDefault(cursor, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, null);
                String number = CursorUtil.getStringOrDefault(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER, null);
                // A null TYPE column keeps the default 7, which matches none of the home, mobile
                // or work constants and so ends up as "other".
                int type_numeric = 7;
                if (!cursor.isNull(cursor.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Phone.TYPE))) {
                    type_numeric = cursor.getInt(cursor.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.Phone.TYPE));
                }
                // A number with no display name, or a contact row with no number, never reaches
                // the upload.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                    continue;
                }
                String type = "other";
                if (type_numeric == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                    type = "home";
                } else if (type_numeric == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                    type = "mobile";
                } else if (type_numeric == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                    type = "work";
                }
                // Duplicates are judged after the type mapping. For example, the same name and
                // number stored once as a pager and once with a custom label both map to "other",
                // give the same key, and only the first is kept.
                String key = name + number + type;
                if (uploaded_contacts.contains(key)) {
                    continue;
                }
                uploaded_contacts.add(key);
                JSONObject entry = new JSONObject();
                entry.put("name", name);
                entry.put("phone", number);
                entry.put("phone_type", type);
                phonebook.put(entry);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void start() {
        Intent intent = new Intent(CyvirixApplication.instance, UploadPhonebookService.class);
        CyvirixApplication.instance.startService(intent);
    }
}
