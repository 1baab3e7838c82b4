/*
 * Resolves an MMS/SMS address id into a Recipient and memoizes the result per id for the life of
 * the process. getRecipient first looks up the raw address in the canonical-addresses table. It
 * then matches that address against the contacts phone lookup to get a name, number and thumbnail.
 * Every result is cached, fallbacks included, so an id that is already cached is not queried
 * again.
 */
package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import app.model.push.Recipient;
import com.cyvirix.android.notifications.mirroring.Icon;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.Cursors;
import com.cyvirix.substruct.util.Strings;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@TargetApi(19)
class RecipientCache {
    private static Uri canonicalAddressesUri = Uri.parse("content://mms-sms/canonical-addresses");
    /**
     * Entries are never evicted; the map grows by one entry per distinct address id.
     */
    private static final Map<String, Recipient> recipientCache = new HashMap<>();

    static Recipient getRecipient(String addressId) {
        Recipient recipient = recipientCache.get(addressId);
        if (recipient == null) {
            String address = queryAddress(addressId);

            recipient = loadRecipient(address);
            recipientCache.put(addressId, recipient);
        }

        return recipient;
    }

    private static String queryAddress(String addressId) {
        try (Cursor cursor = CyvirixApplication.instance.getContentResolver().query(canonicalAddressesUri, new String[]{"address"}, "_id=?", new String[]{addressId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Cursors.getString(cursor, "address");
            }
        }

        // When no canonical row exists, the id itself is returned, and the phone lookup then
        // continues with it as the address.
        return addressId;
    }

    private static Recipient loadRecipient(String address) {
        try {
            // The address is URL-encoded into the filter path; for example "+1 555" becomes
            // "%2B1%20555".
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            try (Cursor cursor = CyvirixApplication.instance.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The raw address is passed as the default for both the name and the number.
                    String name = Cursors.getStringOrDefault(cursor, ContactsContract.PhoneLookup.DISPLAY_NAME, address);
                    String phoneNumber = Cursors.getStringOrDefault(cursor, ContactsContract.PhoneLookup.NUMBER, address);
                    String photoThumbUri = Cursors.getString(cursor, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI);

                    // Try to get thumbnail
                    if (!Strings.isEmpty(photoThumbUri)) {
                        try (InputStream in = CyvirixApplication.instance
                                .getContentResolver().openInputStream(Uri.parse(photoThumbUri))) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);

                            // The thumbnail is encoded at size 60 through Icon. Any failure while
                            // opening or decoding it falls through to a Recipient without an icon.
                            String encodedIcon = Icon.encodeIconWithSize(bitmap, 60);
                            return new Recipient(name, address, phoneNumber, encodedIcon);
                        } catch (Exception e) {
                            // Ignore
                        }
                    }

                    // Didn't get thumbnail
                    return new Recipient(name, address, phoneNumber, null);
                }
            }
        } catch (Exception e) {
            // An IllegalArgumentException is swallowed without being reported; every caught
            // failure ends in the fallback Recipient below.
            if (!(e instanceof IllegalArgumentException)) {
                Errors.reportThrowable(e);
            }
        }

        // Uses the address as name, address and number when no contact matched or a query failed.
        return new Recipient(address, address, address, null);
    }
}
