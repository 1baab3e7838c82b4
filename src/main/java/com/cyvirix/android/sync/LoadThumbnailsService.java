/*
 * Background intent service that maps contact email addresses to photo thumbnail URIs taken from
 * the Android contacts provider. It reads the contacts cache and gathers lowercase contact and
 * device-account addresses. It then queries the provider's email table for matching rows, swaps
 * the results into the public thumbnails map, and posts a ContactsChangedEvent. The swap holds the
 * monitor of SyncableCache.contacts, so readers that lock the same object see either the whole old
 * map or the whole new one.
 */
package com.cyvirix.android.sync;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cyvirix.android.models.streams.Contact;
import com.cyvirix.android.util.AccountUtils;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.db.DB;
import com.cyvirix.substruct.db.QueryConditions;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoadThumbnailsService extends BaseIntentService {
    private static final Map<String, Uri> thumbnailUris = new HashMap<String, Uri>();
    public static final Map<String, Uri> thumbnails = new HashMap<String, Uri>();

    public LoadThumbnailsService() {
        super("LoadThumbnailsService");
    }

    @Override
    protected final void handleIntent(Intent intent) {
        List<Contact> contacts = SyncableCache.contacts.getItems();
        final List<Contact> initialContacts = SyncableCache.contacts.items;
        // While contacts are still loading, getItems returns the cache's shared items list.
        // Identity with that list therefore means there is no data yet, and the run ends without
        // touching thumbnails.
        if (contacts == null || contacts == initialContacts) {
            return;
        }

        HashSet<String> allowedEmails = new HashSet<String>();
        for (Contact contact : contacts) {
            // Locale.US makes the lowercasing independent of the device locale, so both sides of
            // the LOWER(data1) comparison are lowercase.
            allowedEmails.add(contact.email.toLowerCase(Locale.US));
            allowedEmails.add(contact.emailNormalized.toLowerCase(Locale.US));
        }
        for (Account account : AccountUtils.getAccounts()) {
            allowedEmails.add(account.name.toLowerCase(Locale.US));
        }

        Map<String, Uri> newThumbnailUris = new HashMap<String, Uri>();
        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        BaseCursor cursor = DB.from(uri)
                .select("data1", "photo_thumb_uri")
                .where(new QueryConditions().whereIn("LOWER(data1)", allowedEmails.toArray()))
                .run();
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getStringOrEmpty("data1");
                String uriString = cursor.getStringOrEmpty("photo_thumb_uri");
                if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(uriString)) {
                    // Keys keep the provider's original casing, and a later row with the same
                    // address overwrites an earlier one. Rows missing either value are skipped.
                    newThumbnailUris.put(address, Uri.parse(uriString));
                }
            }

            synchronized (SyncableCache.contacts) {
                thumbnails.clear();
                thumbnails.putAll(newThumbnailUris);
            }

            // Let listeners know the contact thumbnails changed
            EventBus.getDefault().post(new ContactsChangedEvent());
        } finally {
            if (Collections.singletonList(cursor).get(0) != null) {
                cursor.close();
            }
        }
    }
}
