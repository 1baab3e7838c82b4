package com.cyvirix.android.models.streams;

import com.cyvirix.substruct.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device fingerprint reduced to its "android_id", which may be null.
 */
public class Device$Fingerprint {
    public final String androidId;

    private Device$Fingerprint(String androidId) {
        this.androidId = androidId;
    }

    public final boolean matches(JSONObject other) {
        Device$Fingerprint fingerprint = fromJson(other);
        // A fingerprint without an android id matches nothing, not even another one without an id.
        return androidId != null && androidId.equals(fingerprint.androidId);
    }

    public static Device$Fingerprint parse(String raw) throws JSONException {
        // Null or empty text gives null instead of a fingerprint. Malformed JSON throws
        // JSONException.
        return Strings.isEmpty(raw) ? null : fromJson(new JSONObject(raw));
    }

    private static Device$Fingerprint fromJson(JSONObject o) {
        String androidId = o.optString("android_id", null);
        return new Device$Fingerprint(androidId);
    }
}
