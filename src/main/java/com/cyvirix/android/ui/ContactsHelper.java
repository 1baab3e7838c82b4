package com.cyvirix.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.cyvirix.android.models.Contact;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the phone's address book: the contacts that have a phone number, and the contacts that
 * have an email address.
 */
public final class ContactsHelper {
    /** Contact id to (one of) its phone numbers. */
    public static Map<Long, String> getContactIdsWithPhone(Context context) {
        Map<Long, String> phones = new HashMap<Long, String>();
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (c == null) return phones;
        try {
            while (c.moveToNext()) phones.put(c.getLong(0), c.getString(1));
        } finally {
            c.close();
        }
        return phones;
    }

    /** Email address to its contact (contact id, display name, email); rows without an address are skipped. */
    public static Map<String, Contact> getContacts(Context context) throws JSONException {
        Map<String, Contact> contacts = new HashMap<String, Contact>();
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
        if (c == null) return contacts;
        try {
            while (c.moveToNext()) {
                String email = c.getString(2);
                if (email == null || email.isEmpty()) continue;
                JSONObject json = new JSONObject().put("id", c.getLong(0)).put("name", c.isNull(1) ? JSONObject.NULL : c.getString(1)).put("email", email);
                contacts.put(email, Contact.create(json));
            }
        } finally {
            c.close();
        }
        return contacts;
    }
}
