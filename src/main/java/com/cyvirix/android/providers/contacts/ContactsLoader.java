/*
 * Loads email rows from the device contacts provider on the loader's background thread, sorted by
 * primary display name. loadInBackground delegates to queryEmails, which builds the filter and
 * runs the query through the DB helper. Any exception is reported and the loader then yields null
 * instead of a cursor.
 */
package com.cyvirix.android.providers.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import androidx.loader.content.CursorLoader;

import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.db.DB;
import com.cyvirix.substruct.db.QueryConditions;
import com.cyvirix.substruct.track.Errors;

public class ContactsLoader extends CursorLoader {

    public ContactsLoader(Context context) {
        super(context);
    }

    @Override
    public final Cursor loadInBackground() {
        return queryEmails();
    }

    private static BaseCursor queryEmails() {
        BaseCursor cursor = null;
        try {
            // Keeps rows whose address is not LIKE the empty pattern and whose contact is in a
            // visible group (IN_VISIBLE_GROUP equals 1).
            QueryConditions conditions = new QueryConditions()
                    .whereNotLike(ContactsContract.CommonDataKinds.Email.ADDRESS, "")
                    .whereIntEquals(ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP, 1);

            // Each row carries its own _ID, the owning contact id, the display name, the address
            // and the photo URI.
            cursor = DB.from(ContactsContract.CommonDataKinds.Email.CONTENT_URI)
                    .projection(
                            ContactsContract.CommonDataKinds.Email._ID,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
                            ContactsContract.CommonDataKinds.Email.ADDRESS,
                            ContactsContract.CommonDataKinds.Email.PHOTO_URI)
                    .where(conditions)
                    .orderBy(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY)
                    .query();
        } catch (Exception e) {
            Errors.reportThrowable(e);
        }

        return cursor;
    }
}
