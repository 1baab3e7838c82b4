/*
 * Uploads the device's phonebook to the server when it has changed, skipping the work if an upload
 * or unchanged check succeeded within the last day. uploadPhonebook checks the account, contacts
 * permission, sms sync setting and last upload time. It then reads every phone row through
 * readPhonebook into a set of name, number and type entries. The set's hash is compared with the
 * stored hash: equal hashes only refresh the timestamp. Otherwise the contacts go out as JSON
 * under a per-device key, encrypted when end-to-end encryption is on. Hash and timestamp are
 * stored only on success, so any failure is retried on the next call.
 */
package push;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.CursorUtil;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.HttpClient.HttpResponse;
import app.util.Logger;
import app.util.Permissions;
import app.util.WrappedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhonebookUploader {

    /**
     * Rows with an empty name or number are dropped, and the set removes exact duplicates, so a
     * number listed twice under the same name and type is sent once. Type codes other than home,
     * mobile and work, including a missing type, map to "other". A null cursor throws, and
     * try-with-resources closes the cursor on every path.
     */
    private static Set<ContactEntry> readPhonebook() {
        final Set<ContactEntry> retSet = new HashSet<>();
        try (final Cursor cur = ContentResolverHelper.queryRows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE
                }, null, null, null)) {
            if (cur == null)
                throw new WrappedException("null cursor for phonebook");

            while (cur.moveToNext()) {
                final String name = CursorUtil.getStringOrDefault(cur, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, null);
                final String number = CursorUtil.getStringOrDefault(cur, ContactsContract.CommonDataKinds.Phone.NUMBER, null);
                final int typeCode = CursorUtil.getIntOrDefault(cur, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number))
                    continue;

                String type;
                switch (typeCode) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        type = "home";
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        type = "mobile";
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        type = "work";
                        break;
                    default:
                        type = "other";
                        break;
                }

                retSet.add(new ContactEntry(name, number, type));
            }

            return retSet;
        }
    }

    public static void uploadPhonebook() {
        // Each early return leaves the stored hash and timestamp untouched.
        if (!AccountUtil.hasAccount())
            return;

        if (!Permissions.isGranted(Manifest.permission.READ_CONTACTS))
            return;

        boolean smsSyncEnabled = UserSettings.getBoolean("sms_sync_enabled");
        if (!smsSyncEnabled)
            return;

        // For example, with lastUpdate 20 hours ago the difference is below 86,400,000 ms and the
        // call returns; at 25 hours it proceeds.
        long lastUpdate = UserSettings.getLong("phonebook_uploaded_timestamp");
        if (System.currentTimeMillis() - lastUpdate < TimeUnit.DAYS.toMillis(1))
            return;

        try {
            final String deviceIden = AccountUtil.getDeviceIden();
            // Without a device identifier the broadcast key cannot be built, so nothing is read or
            // sent.
            if (TextUtils.isEmpty(deviceIden))
                return;

            Logger.logDebug("Attempting to update phonebook");

            final Set<ContactEntry> phonebook = readPhonebook();
            // Set.hashCode is the sum of its entries' hashes, so it does not depend on iteration
            // order.
            final int newHash = phonebook.hashCode();
            final int oldHash = UserSettings.getInt("phonebook_hash");
            // An unchanged phonebook still refreshes the timestamp, so the next check waits
            // another day.
            if (oldHash == newHash) {
                UserSettings.putLong("phonebook_uploaded_timestamp", System.currentTimeMillis());
                return;
            }

            final JSONArray contacts = new JSONArray();
            for (final ContactEntry contactEntry : phonebook) {
                final JSONObject contact = new JSONObject();
                contact.put("name", contactEntry.name);
                contact.put("phone", contactEntry.phone);
                contact.put("phone_type", contactEntry.phoneType);
                contacts.put(contact);
            }

            final JSONObject newPhonebook = new JSONObject();
            newPhonebook.put("phonebook", contacts);

            final JSONObject phonebookBroadcast = new JSONObject();
            // The key joins a fixed prefix with the device identifier, so each device sends under
            // its own key.
            phonebookBroadcast.put("key", "phonebook_" + deviceIden);

            // With encryption on, the whole phonebook object is serialized and encrypted as one
            // string, wrapped with encrypted=true; otherwise the plain object is sent as data.
            if (EndToEndCrypto.isEncryptionEnabled()) {
                JSONObject value = new JSONObject();
                value.put("encrypted", true);
                value.put("ciphertext", EndToEndCrypto.encrypt(newPhonebook.toString()));
                phonebookBroadcast.put("data", value);
            } else
                phonebookBroadcast.put("data", newPhonebook);

            final HttpResponse postPhonebook = HttpClient.newAuthorizedRequest(ApiClient.getPhonebookUrl()).post(phonebookBroadcast);
            // A bad status is logged with its code and turned into an exception, so it skips the
            // stored-state updates just like a transport error.
            if (!postPhonebook.isSuccessful()) {
                Logger.logDebug("Phonebook update failed, server returned %d", postPhonebook.getStatusCode());
                throw new WrappedException("Failed to upload phonebook");
            }

            // Saving only here means a failed upload is retried on the next call rather than
            // waiting a day.
            UserSettings.putInt("phonebook_hash", newHash);
            UserSettings.putLong("phonebook_uploaded_timestamp", System.currentTimeMillis());
            Logger.logDebug("Phonebook update success with %d contacts", phonebook.size());
        } catch (final Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * One phone row; equals and hashCode cover all three fields so the set drops identical rows
     * and the set hash reflects every field.
     */
    private static class ContactEntry {

        private final String name;
        private final String phone;
        private final String phoneType;

        private ContactEntry(String name, String phone, String phoneType) {
            this.name = name;
            this.phone = phone;
            this.phoneType = phoneType;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ContactEntry))
                return false;
            final ContactEntry other = (ContactEntry) o;
            return Objects.equals(name, other.name) && Objects.equals(phone, other.phone)
                    && Objects.equals(phoneType, other.phoneType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, phone, phoneType);
        }
    }

}
