/*
 * Mirrors an incoming call as a notification with the caller's name, photo and an end-call action,
 * and dismisses it when the phone goes idle or off hook. processIntent reads the telephony state
 * extra and keeps two static flags across intents: callActive marks a ringing call already seen,
 * and callerKnown marks that its number has arrived. It does nothing below API 18, without an
 * account or the contacts permission, or when either of two dialer packages is installed. Sending
 * and dismissing both first consult shouldSkipMirroring, which checks the account, the network,
 * the listener and the user's mirroring settings.
 */
package com.cyvirix.android.phone;

import android.Manifest;
import android.app.PendingIntent;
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
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseIntentService;
import app.util.BitmapEncoder;
import app.util.CursorUtil;
import app.util.ContentResolverHelper;
import app.util.NetworkUtils;
import app.util.Permissions;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;
import notification.NotificationAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import crypto.CryptoException;
import org.json.JSONException;

public class PhoneStateService extends BaseIntentService {
    /**
     * Set by every RINGING broadcast and cleared by IDLE or OFFHOOK, so those two states send a
     * dismissal only after a ringing call was seen.
     */
    private static boolean callActive;
    /** Whether the mirrored call carried the caller's number. */
    private static boolean callerKnown;

    @Override
    protected final void processIntent(Intent intent) throws PackageManager.NameNotFoundException, IOException, CryptoException, JSONException {
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }
        if (!AccountUtil.hasAccount() || !Permissions.isGranted(Manifest.permission.READ_CONTACTS)) {
            return;
        }
        if (AndroidUtils.isPackageInstalled("com.google.android.dialer")) {
            return;
        }
        if (AndroidUtils.isPackageInstalled("com.android.dialer")) {
            return;
        }

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // IDLE and OFFHOOK are handled alike: an ended call and an answered call both remove the
        // mirrored notification.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (callActive) {
                dismissCallNotification();
            }
            callActive = false;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Repeated RINGING broadcasts for the same call post one notification, and one more
            // when a later broadcast first carries the caller's number.
            String number = intent.getExtras().getString("incoming_number");
            // Trace: a first RINGING without a number posts and leaves callerKnown false; a second
            // RINGING with the number posts again and sets callerKnown; a third posts nothing.
            // callerKnown is reset only by the next call whose first broadcast arrives while
            // callActive is false.
            if (!callActive || (!callerKnown && !TextUtils.isEmpty(number))) {
                callerKnown = !TextUtils.isEmpty(number);
                if (!shouldSkipMirroring()) {
                    Cursor cursor = null;
                    // The display name starts as the raw number and is replaced only when the
                    // contact lookup finds a match.
                    String name = number;
                    Bitmap photo = null;
                    try {
                        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(name));
                        String[] projection = {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME};
                        cursor = ContentResolverHelper.queryRows(uri, projection, null, null, null);
                        // Only the first matching contact is used. With no match the photo stays
                        // null and the fallback below applies.
                        if (cursor != null && cursor.moveToFirst()) {
                            long contactId = CursorUtil.getLong(cursor, PhoneLookup._ID);
                            name = CursorUtil.getString(cursor, PhoneLookup.DISPLAY_NAME);
                            photo = loadContactPhoto(contactId);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // The icon is drawn at its own size onto an opaque RGB_565 bitmap filled with
                    // the accent color. RGB_565 has no alpha, so the icon's transparent parts show
                    // the accent.
                    if (photo == null) {
                        // Fall back to the default person icon on the accent color.
                        photo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_person);
                        int width = photo.getWidth();
                        int height = photo.getHeight();
                        Bitmap onAccent = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(onAccent);
                        int color = getResources().getColor(R.color.app_accent);
                        canvas.drawColor(color);
                        canvas.drawBitmap(photo, 0, 0, null);

                        photo = onAccent;
                    }

                    Intent disconnect_intent = new Intent(CyvirixApplication.instance, EndCallService.class);
                    // Request code 0 with this same intent each time means every call reuses one
                    // matching PendingIntent aimed at EndCallService.
                    PendingIntent disconnect_pending_intent = PendingIntent.getService(CyvirixApplication.instance, 0, disconnect_intent, 0);
                    NotificationAction disconnect_action =
                            new NotificationAction(getString(R.string.label_end_call), disconnect_pending_intent);
                    List<NotificationAction> actions = new ArrayList<>(1);
                    actions.add(disconnect_action);

                    // Active notification
                    NotificationMirrorer.sendMirror(getPackageName(), 6, null,
                            BitmapEncoder.encodeBitmap(photo), getResources()
                                    .getString(R.string.label_incoming_call), name, null, actions, null);
                }
            }
            // This is set even when mirroring was skipped, so a later IDLE or OFFHOOK still goes
            // through dismissCallNotification.
            callActive = true;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (callActive) {
                dismissCallNotification();
            }
            callActive = false;
        }
    }

    /**
     * Returns the contact's photo decoded from the provider stream, or null when the contact has
     * none. Passing false asks for the regular photo rather than the high-resolution one. The
     * stream is closed even when decoding throws.
     */
    private static Bitmap loadContactPhoto(long contactId) throws IOException {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = ContactsContract.Contacts
                .openContactPhotoInputStream(CyvirixApplication.instance.getContentResolver(), uri, false);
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
     * Sends the dismissal with the same package and id 6 as the posted mirror, so the two values
     * must stay equal for the dismissal to match.
     */
    private void dismissCallNotification() throws IOException, CryptoException, JSONException {
        if (!shouldSkipMirroring()) {
            NotificationMirrorer.sendDismissal(getPackageName(), 6, null);
        }
    }

    /**
     * Returns true when any one condition blocks mirroring. Wi-Fi only mode blocks it whenever
     * Wi-Fi is not connected, even if another network is.
     */
    private static boolean shouldSkipMirroring() {
        return !AccountUtil.hasAccount() ||
                !NetworkUtils.isNetworkConnected() ||
                !NotificationMirrorer.isListenerEnabled() ||
                !AccountUtil.UserSettings.getBoolean("mirroring_enabled") ||
                (AccountUtil.UserSettings.getBoolean("mirroring_wifi_only") && !NetworkUtils.isWifiConnected());
    }
}
