/*
 * Turns phone call-state broadcasts into mirrored notifications. A ringing call sends a mirror
 * showing the caller's contact name and photo, or the raw number and a generated avatar. Answering
 * or ending the call sends a dismissal. Two static flags, inCall and callerKnown, persist across
 * broadcasts, so one ringing call yields at most two mirrors (the second when the number arrives
 * late) and one dismissal. All sending runs in serially executed BackgroundTasks, and each send
 * first checks account, network, listener and user settings.
 */
package com.cyvirix.android.phone;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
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

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;

import java.io.InputStream;

import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.BackgroundTask;
import app.util.BitmapEncoder;
import app.util.ContentResolverHelper;
import app.util.CursorUtil;
import app.util.NetworkUtils;
import app.util.Permissions;

import org.json.JSONException;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Static so the state is shared across receiver instances and broadcasts for as long as the
     * process lives. It is true from the first ringing broadcast until an idle or off-hook state.
     */
    private static boolean inCall;
    /**
     * True once a ringing broadcast carried a non-empty number. This lets a later ringing
     * broadcast resend the mirror when the first one lacked the number.
     */
    private static boolean callerKnown;

    /**
     * Builds a fallback avatar the same size as the person icon: the accent color fills the canvas
     * and the icon is drawn on top. RGB_565 has no alpha, so transparent icon pixels show the
     * accent color.
     */
    private Bitmap createDefaultAvatar() {
        Bitmap bm = BitmapFactory.decodeResource(CyvirixApplication.instance.getResources(), R.drawable.ic_action_person);

        Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);

        Canvas cv = new Canvas(result);
        cv.drawColor(CyvirixApplication.instance.getResources().getColor(R.color.app_accent));
        cv.drawBitmap(bm, 0, 0, null);
        return result;
    }

    /**
     * Opens the contact's thumbnail (false means the high-resolution photo is not preferred),
     * decodes it, and closes the stream in finally. Returns null when the contact has no photo.
     * Any failure, checked or not, is rethrown unchanged through sneakyThrow.
     */
    private Bitmap loadContactPhoto(long id) {
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(ContentResolverHelper.getResolver(), uri, false);

            if (photoDataStream == null) {
                return null;
            }
            else {
                try {
                    return BitmapFactory.decodeStream(photoDataStream);
                }
                finally {
                    photoDataStream.close();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void endCallMirror() throws JSONException {
        if (isMirroringSuppressed()) {
            return;
        }

        // Uses the app's own package and id 6, the same pair mirrorIncomingCall sends, so it is
        // the call mirror that gets removed.
        NotificationMirrorer.sendDismissal(CyvirixApplication.instance.getPackageName(), 6, null);
    }

    /**
     * On a contact match, number is replaced by the display name and the photo is loaded, so the
     * mirror shows a name instead of digits. With no number, no match or no photo, the generated
     * default avatar is used instead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void mirrorIncomingCall(String number) throws PackageManager.NameNotFoundException, JSONException {
        if (isMirroringSuppressed()) {
            return;
        }

        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(number)) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = null;

            try {
                cursor = ContentResolverHelper.queryRows(uri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Data.DISPLAY_NAME},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    long id = CursorUtil.getLong(cursor, ContactsContract.Contacts._ID);
                    number = CursorUtil.getString(cursor, ContactsContract.Data.DISPLAY_NAME);
                    bitmap = loadContactPhoto(id);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (bitmap == null) {
            bitmap = createDefaultAvatar();
        }

        NotificationMirrorer.sendMirror(CyvirixApplication.instance.getPackageName(),
                6,
                null,
                BitmapEncoder.encodeBitmap(bitmap),
                CyvirixApplication.instance.getResources().getString(R.string.label_incoming_call),
                number,
                null,
                null,
                null);
    }

    /**
     * Suppressed when there is no account, no network, the notification listener is off, or
     * mirroring_enabled is false. When mirroring_wifi_only is set, it is also suppressed unless
     * Wi-Fi is connected.
     */
    private static boolean isMirroringSuppressed() {
        if (!AccountUtil.hasAccount() || !NetworkUtils.isNetworkConnected() || !NotificationMirrorer.isListenerEnabled() ||
            !AccountUtil.UserSettings.getBoolean("mirroring_enabled"))
        {
            return true;
        }

        return AccountUtil.UserSettings.getBoolean("mirroring_wifi_only") && !NetworkUtils.isWifiConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only on phone-state broadcasts, and only when an account exists and contact-read
        // permission is granted.
        if (intent != null && TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()) && AccountUtil.hasAccount() &&
            Permissions.isGranted(Manifest.permission.READ_CONTACTS))
        {
            // If either dialer package is installed, handling stops here, so no mirror or
            // dismissal is ever sent on such devices.
            if (AndroidUtils.isPackageInstalled("com.google.android.dialer")) {
                return;
            }
            else if (AndroidUtils.isPackageInstalled("com.android.dialer")) {
                return;
            }

            TelephonyManager telephonyManager = AndroidUtils.getTelephonyManager();
            // The state is read from TelephonyManager at handling time rather than from an intent
            // extra.
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Only a call that was mirrored gets a dismissal. The flags reset either way,
                    // so a missed or rejected call (idle) and an answered one (off-hook) both
                    // clear the mirror.
                    if (inCall) {
                        new BackgroundTask() {
                            @Override
                            protected void performWork() throws JSONException {
                                endCallMirror();
                            }
                        }.executeSerially();
                    }

                    inCall = false;
                    callerKnown = false;

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (inCall) {
                        new BackgroundTask() {
                            @Override
                            protected void performWork() throws JSONException {
                                endCallMirror();
                            }
                        }.executeSerially();
                    }

                    inCall = false;
                    callerKnown = false;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    // The first ringing broadcast of a call always sends a mirror. A later one
                    // sends again only if the first had no number and this one does.
                    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (!inCall) {
                        inCall = true;
                        callerKnown = !TextUtils.isEmpty(number);

                        // Copied into a final local so the anonymous task can capture it.
                        final String incomingNumber = number;
                        new BackgroundTask() {
                            @Override
                            protected void performWork() throws PackageManager.NameNotFoundException, JSONException {
                                mirrorIncomingCall(incomingNumber);
                            }
                        }.executeSerially();

                    } else if (!callerKnown && !TextUtils.isEmpty(number)) {
                        callerKnown = true;

                        final String incomingNumber = number;
                        new BackgroundTask() {
                            @Override
                            protected void performWork() throws PackageManager.NameNotFoundException, JSONException {
                                mirrorIncomingCall(incomingNumber);
                            }
                        }.executeSerially();
                    }
                    break;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased at runtime, so this cast does nothing and the original
        // throwable propagates as it is. The RuntimeException return type exists only so callers
        // can write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
