/*
 * Loads email contacts from the platform contacts provider on a background loader thread. The
 * loader queries Email data rows, skips rows without an address, and keeps one EmailContact per
 * address. It then returns the entries sorted by EmailContact's own ordering. Any failure is
 * reported, and the loader returns an empty list instead.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvirix.android.models.EmailContact;
import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.db.DB;
import com.cyvirix.substruct.db.QueryConditions;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.Strings;

import app.base.BaseLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailContactsLoader extends BaseLoader {
    /**
     * volatile because the constructor sets this field on one thread and loadInBackground reads it
     * on the loader thread.
     */
    protected volatile boolean visibleGroupOnly;

    @Override
    public final Object loadInBackground() { return loadContacts(); }

    public EmailContactsLoader(Context context, boolean visibleGroupOnly) {
        super(context);
        this.visibleGroupOnly = visibleGroupOnly;
    }

    /**
     * The sort is needed because the map values come back in no set order. Any exception from the
     * query or the sort is reported, and an empty list is returned, so callers never get null.
     */
    private List<EmailContact> loadContacts() {
        List<EmailContact> contacts;
        try {
            contacts = queryContacts(visibleGroupOnly);
            Collections.sort(contacts);
        } catch (Exception e) {
            Errors.reportThrowable(e);
            contacts = new ArrayList<EmailContact>();
        }
        return contacts;
    }

    private static List<EmailContact> queryContacts(boolean visibleGroupOnly) {
        Map<String, EmailContact> emailContacts = new HashMap<String, EmailContact>();
        // The query leaves out rows whose address is empty. Restricting to the visible group adds
        // an IN_VISIBLE_GROUP = 1 condition on top of that.
        QueryConditions dataConditions = new QueryConditions().whereNotLike(ContactsContract.CommonDataKinds.Email.DATA1, "");
        if (visibleGroupOnly) {
            dataConditions.whereIntEquals(ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP, 1);
        }

        BaseCursor emailCursor = DB.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI)
                .select(ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        "display_name",
                        ContactsContract.CommonDataKinds.Email.DATA1,
                        ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI)
                .where(dataConditions)
                .execute();
        try {
            while (emailCursor.moveToNext()) {
                long id = emailCursor.getNonNullLong(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                String displayName = emailCursor.getStringOrDefault("display_name", null);
                String email = emailCursor.getStringOrDefault(ContactsContract.CommonDataKinds.Email.DATA1, null);
                String thumbnail = emailCursor.getStringOrDefault(ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI, null);
                // This skips null addresses as well as empty ones.
                if (Strings.isEmpty(email)) {
                    continue;
                }

                Uri thumbnailUri = Strings.isEmpty(thumbnail) ? null : Uri.parse(thumbnail);
                // Rows are merged by exact email string, so one address shared by several contacts
                // yields one entry.
                EmailContact existing = emailContacts.get(email);
                // Replace an existing entry only if it has no thumbnail, or this one has a thumbnail and the
                // email contains the existing entry's display name
                if (existing == null || existing.thumbnailUri == null
                        || thumbnailUri != null && existing.displayName != null
                        && email.contains(existing.displayName)) {
                    emailContacts.put(email, new EmailContact(id, displayName, thumbnailUri, email));
                }
            }

            return new ArrayList<EmailContact>(emailContacts.values());
        } finally {
            // The cursor is closed even when reading fails, before the exception reaches
            // loadContacts.
            if (emailCursor != null) {
                emailCursor.close();
            }
        }
    }
}
