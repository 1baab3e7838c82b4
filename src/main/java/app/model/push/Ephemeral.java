/*
 * Short-lived server messages stored as JSON in the texts content provider, with helpers to build
 * URIs, read cursors and load them by iden. The nested SmsMessage2 parses SMS payloads. It first
 * decrypts encrypted ones through EndToEndCrypto when a password is set. It then reads the
 * addresses, target device, text and delivery status.
 */
package app.model.push;

import android.database.Cursor;
import android.net.Uri;

import app.util.ContentResolverHelper;
import app.util.CursorUtil;
import app.util.EndToEndCrypto;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quatedor.QuatedorContract;

import crypto.CryptoException;

public class Ephemeral extends BaseObject {
    public final JSONObject json;
    public final JSONObject data;
    public final String fileUrl;
    public final boolean skipDeleteFile;

    public Ephemeral(JSONObject json) {
        super(json);
        this.json = json;
        // data may be null when absent, and fileUrl falls back to an empty string.
        this.data = json.optJSONObject("data");
        this.fileUrl = json.optString("file_url");
        this.skipDeleteFile = json.optBoolean("skip_delete_file");
    }

    public static Uri uriFor(String iden) {
        return Uri.withAppendedPath(QuatedorContract.Texts.CONTENT_URI, iden);
    }

    public static Ephemeral fromCursor(Cursor cursor) throws JSONException {
        return new Ephemeral(new JSONObject(CursorUtil.getString(cursor, "data")));
    }

    /**
     * Reads the data column from the first row; an empty result raises IllegalArgumentException
     * rather than returning null.
     */
    public static Ephemeral load(Uri uri) throws JSONException {
        try (Cursor c = ContentResolverHelper.queryRows(uri, new String[]{"data"}, null, null, null)) {
            if (c.moveToFirst()) {
                return Ephemeral.fromCursor(c);
            }
        }
        throw new IllegalArgumentException("Unable to load " + uri);
    }

    @Override
    public Uri getUri() {
        return uriFor(iden);
    }

    public static class SmsMessage2 {

        public final JSONObject json;
        public final ArrayList<String> addresses;
        public final String targetDeviceIden;
        public final String message;
        public final String guid;
        public final String fileType;
        public final DeliveryStatus status;
        public final double timestamp;

        public SmsMessage2(JSONObject object) throws JSONException {
            // When decryption fails or no password is set, the original wrapper is kept. The
            // required addresses and target_device_iden reads below then throw JSONException
            // unless that wrapper carries them.
            if (object.optBoolean("encrypted")) {
                if (EndToEndCrypto.isEncryptionEnabled()) {
                    try {
                        object = new JSONObject(EndToEndCrypto.decrypt(object.getString("ciphertext")));
                    } catch (CryptoException e) {
                        EndToEndCrypto.notifyPasswordMismatch();
                    }
                } else {
                    EndToEndCrypto.notifyNoPassword();
                }
            }

            this.json = object;

            JSONArray addressesArray = object.getJSONArray("addresses");
            this.addresses = new ArrayList<>(addressesArray.length());
            for (int i = 0; i < addressesArray.length(); i++) {
                addresses.add(addressesArray.getString(i));
            }

            this.targetDeviceIden = object.getString("target_device_iden");
            this.message= object.optString("message");
            this.guid = object.optString("guid");
            this.fileType = object.optString("file_type");

            if (object.has("status")) {
                // Status text is upper-cased before lookup, so "sent" maps to SENT. An unknown
                // value throws IllegalArgumentException, and a missing one means QUEUED.
                this.status = DeliveryStatus.valueOf(object.getString("status").toUpperCase(Locale.US));
            } else {
                this.status = DeliveryStatus.QUEUED;
            }

            this.timestamp = object.optDouble("timestamp", 0);
        }

        public enum DeliveryStatus {
            SENT, FAILED, QUEUED;

            @Override
            public String toString() {
                // The lower-case output round-trips through the upper-casing parse in the
                // constructor.
                return name().toLowerCase(Locale.US);
            }
        }
    }
}
