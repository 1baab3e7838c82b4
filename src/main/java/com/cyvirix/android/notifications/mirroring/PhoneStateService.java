/*
 * Mirrors incoming calls as a notification. Each phone-state intent drives a small state machine
 * kept in two static flags. RINGING shows an incoming-call notification with the caller's contact
 * name and photo, or a tinted placeholder. IDLE and OFFHOOK cancel that notification when a
 * ringing call was seen. Show and cancel pass the same package name, id 6 and null, which pairs
 * them. Nothing happens below API 18, when signed out, or when the Google dialer package is
 * installed.
 */
package com.cyvirix.android.notifications.mirroring;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.Auth;
import com.cyvirix.android.util.ContentHelper;
import com.cyvirix.android.util.Cursors;
import com.cyvirix.android.util.FeatureFlags;
import com.cyvirix.android.util.Images;
import com.cyvirix.android.util.Network;
import com.cyvirix.android.util.Prefs;

import d.a.a.g_2;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class PhoneStateService extends BaseIntentService {
    /**
     * True from the first RINGING until the next IDLE or OFFHOOK. It decides whether a cancel is
     * sent and whether a repeated RINGING is skipped.
     */
    private static boolean ringing = false;
    /** Whether the mirrored call carried the caller's number. */
    private static boolean callerKnown;

    @Override
    protected final void handleIntent(Intent intent) throws PackageManager.NameNotFoundException, g_2, IOException, JSONException {
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }
        if (!Auth.isSignedIn()) {
            return;
        }

        // Skip when the Google dialer is installed
        if (FeatureFlags.isPackageInstalled("com.google.android.dialer")) {
            return;
        }

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (ringing) {
                dismissNotification();
            }
            ringing = false;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // A later broadcast that first carries the caller's number is mirrored again.
            String number = intent.getExtras().getString("incoming_number");
            // Example: a first RINGING with no number shows the notification and sets callerKnown
            // to false. A second RINGING that carries a number passes the second test and shows it
            // again. A third RINGING is skipped.
            if (!ringing || (!callerKnown && !TextUtils.isEmpty(number))) {
                callerKnown = !TextUtils.isEmpty(number);

                // Both flags are updated even when mirroring is off, so the state follows the
                // phone whatever the settings are.
                if (!isMirroringDisabled()) {
                    // The number is URI-encoded so that characters such as + and spaces stay
                    // inside a single path segment of the lookup URI.
                    Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                    Cursor cursor = null;

                    Bitmap bitmap = null;

                    try {
                        cursor = ContentHelper.query(contactUri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            long id = Cursors.getLong(cursor, ContactsContract.PhoneLookup._ID);
                            // On a contact match, the display name replaces the number as the
                            // notification text. Otherwise the raw number is shown.
                            number = Cursors.getString(cursor, ContactsContract.PhoneLookup.DISPLAY_NAME);

                            bitmap = loadContactPhoto(id);
                        }
                    } finally {
                        // The cursor is closed even when loading the photo throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // With no contact photo, the person icon is drawn over a canvas of the same
                    // size filled with the accent color. RGB_565 has no alpha channel, so the
                    // icon's transparent areas show the accent color.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_person);
                        Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(tintedBitmap);
                        canvas.drawColor(getResources().getColor(R.color.app_accent));
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        bitmap = tintedBitmap;
                    }

                    // The title is the incoming-call label. The text is the contact name or the
                    // number.
                    MirroringNotifier.show(getPackageName(), 6, null, Images.encode(bitmap, 96), getResources().getString(R.string.label_incoming_call), number, null, null);
                }
            }
            ringing = true;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (ringing) {
                dismissNotification();
            }
            ringing = false;
        }
    }

    /**
     * Returns null when the contact has no photo stream. Passing false asks for the thumbnail
     * rather than the high-resolution photo. The stream is closed even if decoding fails.
     */
    private Bitmap loadContactPhoto(long id) throws IOException {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri, false);
        if (input == null) {
            return null;
        }

        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
    }

    /**
     * Cancelling is skipped when mirroring is disabled by now, for example when the network
     * dropped during the call.
     */
    private void dismissNotification() throws g_2, IOException, JSONException {
        if (!isMirroringDisabled()) {
            MirroringNotifier.cancel(getPackageName(), 6, null);
        }
    }

    /**
     * True when any one condition fails: signed out, offline, mirroring turned off, or wifi-only
     * set while not on wifi.
     */
    private static boolean isMirroringDisabled() {
        return !Auth.isSignedIn() ||
                !Network.isConnected() ||
                !Prefs.getBoolean("mirroring_enabled") ||
                (Prefs.getBoolean("mirroring_wifi_only") && !Network.isWifi());
    }
}
