/*
 * Reads every email row from the device contacts provider in the background and returns one
 * GoogleContact per distinct address, sorted in GoogleContact's name-then-email order. Rows pass
 * through a map keyed by lowercase email, which collapses case variants of one address and decides
 * which row's name wins. The map's values are then copied into a list and sorted, because HashMap
 * iteration order is arbitrary.
 */
package com.cyvirix.android.google.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import app.base.BaseLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GoogleContactsLoader extends BaseLoader<List<GoogleContact>>
{
    public GoogleContactsLoader(final Context context)
    {
        super(context);
    }

    @Override
    public List<GoogleContact> loadInBackground()
    {
        ContentResolver contentResolver = this.getContext().getContentResolver();
        HashMap<String, GoogleContact> unique = new HashMap<String, GoogleContact>();
        Cursor cursor = null;

        try
        {
            // The NOT LIKE '' selection drops rows whose address is the empty string; the isEmpty
            // check below also catches null addresses.
            cursor = contentResolver.query(CommonDataKinds.Email.CONTENT_URI, new String[] { CommonDataKinds.Email.DISPLAY_NAME_PRIMARY, CommonDataKinds.Email.DATA1, CommonDataKinds.Email.PHOTO_THUMBNAIL_URI }, CommonDataKinds.Email.DATA1 + " NOT LIKE ?", new String[] { "" }, null);

            while (cursor != null && cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(CommonDataKinds.Email.DISPLAY_NAME_PRIMARY));
                String email = cursor.getString(cursor.getColumnIndexOrThrow(CommonDataKinds.Email.DATA1));
                String thumb = cursor.getString(cursor.getColumnIndexOrThrow(CommonDataKinds.Email.PHOTO_THUMBNAIL_URI));

                if (!TextUtils.isEmpty(email))
                {
                    GoogleContact contact = unique.get(email.toLowerCase());

                    // The first row for an address is kept unless it has no name, in which case a
                    // later row replaces it. Once an entry has a name, it is never overwritten.
                    if (contact == null)
                    {
                        // A display name equal to the email is stored as null, so toString then
                        // shows only "<email>".
                        unique.put(email.toLowerCase(), new GoogleContact(email.equals(name) ? null : name, email, thumb));
                    }
                    else if (TextUtils.isEmpty(contact.name))
                    {
                        unique.put(email.toLowerCase(), new GoogleContact(email.equals(name) ? null : name, email, thumb));
                    }
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        List<GoogleContact> contacts = new ArrayList<GoogleContact>(unique.values());
        Collections.sort(contacts);
        return contacts;
    }
}
