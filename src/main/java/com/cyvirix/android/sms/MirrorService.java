/*
 * Background worker that turns an incoming SMS into a mirrored message unless the
 * "dont_mirror_sms" flag is set. handleIntent takes the sender number and text from the intent
 * extras, resolves a contact id and display name through the phone-lookup provider, and obtains a
 * photo, falling back to a generated avatar whenever none is found. The result, with a hash of the
 * number as the final argument, goes to MessagingExtension.mirrorMessage. The two static helpers
 * reach resources and the content resolver through BaseApplication.instance, so they need no
 * service context.
 */
package com.cyvirix.android.sms;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvirix.android.R;
import com.cyvirix.android.extension.MessagingExtension;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.db.DB;
import com.cyvirix.substruct.util.Cursors;
import com.cyvirix.substruct.util.DataUtils;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.L;

import java.io.IOException;
import java.io.InputStream;

public class MirrorService extends BaseIntentService {
    public MirrorService() {
        super("MirrorService");
    }

    @Override
    protected final void handleIntent(Intent intent) throws IOException {
        if (KV.getBoolean("dont_mirror_sms")) {
            L.log("Not mirroring text message, disabled by user");
        } else {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            String message = intent.getStringExtra(Intent.EXTRA_TEXT);

            // Resolve contact details
            BaseCursor cursor = DB.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)))
                    .projection("_id", ContactsContract.PhoneLookup.DISPLAY_NAME)
                    .execute();

            try {
                // Only the first matching contact row is used; with no match the number itself is
                // passed as the display name.
                if (cursor.moveToFirst()) {
                    long id = Cursors.getLong(cursor, "_id");
                    String name = Cursors.getString(cursor, ContactsContract.PhoneLookup.DISPLAY_NAME);

                    // Load photo
                    Bitmap photo = loadContactPhoto(id);

                    // No contact photo... we need one, even if it means generating it
                    if (photo == null) {
                        photo = createDefaultAvatar();
                    }

                    // Both branches pass the same number hash, so messages from one number share
                    // it whatever name was resolved.
                    MessagingExtension.mirrorMessage(this, number, name, message, photo, DataUtils.computeHash(number));
                } else {
                    // No contact details found, we need to create something anyway
                    Bitmap photo = createDefaultAvatar();

                    MessagingExtension.mirrorMessage(this, number, number, message, photo, DataUtils.computeHash(number));
                }
            } finally {
                // Closing in finally releases the cursor even when photo loading throws
                // IOException.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static Bitmap loadContactPhoto(long contactId) throws IOException {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // The true argument asks for the high-resolution photo when one exists; a null stream
        // means the contact has no photo.
        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(BaseApplication.instance.getContentResolver(), uri, true);
        if (is == null) {
            return null;
        }
        try {
            // decodeStream can itself return null for undecodable data, which the caller then
            // treats like a missing photo.
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    public static Bitmap createDefaultAvatar() {
        Bitmap largeIcon = BitmapFactory.decodeResource(BaseApplication.instance.getResources(), R.drawable.ic_person);
        // The avatar is exactly the icon's size; RGB_565 has no alpha channel, so after the
        // background fill any transparent pixels of the icon show the contacts background colour.
        Bitmap avatar = Bitmap.createBitmap(largeIcon.getWidth(), largeIcon.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(avatar);
        canvas.drawColor(BaseApplication.instance.getResources().getColor(R.color.contacts_icon_background));
        canvas.drawBitmap(largeIcon, 0, 0, null);
        return avatar;
    }
}
