/*
 * A device stream parsed from JSON. The constructor capitalizes manufacturer and model, parses an
 * optional fingerprint and maps the type and icon strings to enums. Those fields then pick the
 * icon, display name and subtitle, and pushes are filtered by target device iden. Devices sort by
 * recency, after the all-devices stream.
 */
package com.cyvirix.android.models.streams;

import android.net.Uri;

import quatedor.QuatedorContract;
import com.cyvirix.substruct.util.Strings;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Device extends SyncableStream {
    public final boolean pushable;
    public final String manufacturer;
    public final String model;
    public final String nickname;
    public final boolean generatedNickname;
    /**
     * Not final, unlike the other fields, so it can be reassigned after construction.
     */
    public Device.Type type;
    public final String pushToken;
    public final Device.Fingerprint fingerprint;
    public final int appVersion;
    private final Device.Icon icon;

    @Override
    public int compareTo(Object o) {
        return compareByRecency((Stream) o);
    }

    public Device(JSONObject o) throws JSONException {
        super(o);
        this.pushable = o.optBoolean("pushable");
        // Missing strings become empty through optString, and capitalize leaves empty strings as
        // they are.
        this.manufacturer = capitalize(o.optString("manufacturer"));
        this.model = capitalize(o.optString("model"));
        this.nickname = o.optString("nickname");
        this.generatedNickname = o.optBoolean("generated_nickname", false);
        this.pushToken = o.optString("push_token");
        // A missing or empty fingerprint gives null; a non-empty string that is not valid JSON
        // throws JSONException out of the constructor.
        this.fingerprint = Device.Fingerprint.parse(o.optString("fingerprint", null));
        this.appVersion = o.optInt("app_version", 0);

        // Type and icon map by upper-casing, so "chrome" becomes CHROME; an unknown value makes
        // valueOf throw IllegalArgumentException, and a missing one leaves null.
        String type = o.optString("type", null);
        if (type != null) {
            this.type = Device.Type.valueOf(type.toUpperCase(Locale.US));
        } else {
            this.type = null;
        }

        String icon = o.optString("icon", null);
        if (icon != null) {
            this.icon = Device.Icon.valueOf(icon.toUpperCase(Locale.US));
        } else {
            this.icon = null;
        }
    }

    @Override
    public final String getType() {
        return "self";
    }

    @Override
    public final Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract.Devices.CONTENT_URI, iden);
    }

    @Override
    public final int getIconResBase() {
        // An explicit icon takes precedence. Only without one does the type pick the drawable, and
        // unlisted types fall through to the final return.
        if (icon != null) {
            switch (icon) {
                case BROWSER:
                case WEBSITE:
                    return 2130837751;
                case PHONE:
                    return 2130837758;
                case TABLET:
                    return 2130837760;
                case WATCH:
                    return 2130837761;
                case SYSTEM:
                    return 2130837759;
                case DESKTOP:
                    return 2130837752;
                case LAPTOP:
                    return 2130837754;
                default:
                    // Reached only if Device.Icon gains a value not listed above.
                    throw new RuntimeException("Logic above not covering all the cases");
            }
        } else if (type == Device.Type.CHROME
                || type == Device.Type.FIREFOX
                || type == Device.Type.SAFARI
                || type == Device.Type.OPERA) {
            return 2130837751;
        } else if (type == Device.Type.WINDOWS || type == Device.Type.MAC) {
            return 2130837754;
        }

        return 2130837758;
    }

    @Override
    public final String getName() {
        // The nickname wins; without one, the model or manufacturer from getSubtitle is shown.
        return Strings.firstNonEmpty(nickname, getSubtitle());
    }

    @Override
    public final String getSubtitle() {
        String title = Strings.nullToEmpty(Strings.firstNonEmpty(model, manufacturer));

        // With no model and no manufacturer the enum name of type is shown, e.g. "ANDROID". If
        // type is null as well, the empty title is returned.
        if (Strings.isEmpty(title)) {
            return type != null ? type.name() : title;
        }

        // The whole manufacturer is matched against itself case-insensitively and replaced by
        // title, so manufacturer "Samsung" and model "Galaxy" give "Galaxy"; quote and
        // quoteReplacement keep regex and replacement characters literal.
        String subtitle = Pattern.compile(Pattern.quote(manufacturer), Pattern.CASE_INSENSITIVE).matcher(manufacturer).replaceFirst(Matcher.quoteReplacement(title));

        if (Strings.isEmpty(subtitle)) {
            subtitle = title;
        }

        return subtitle;
    }

    @Override
    public final String getSelection() {
        return "target_device_iden=?";
    }

    @Override
    public final String[] getSelectionArgs() {
        return new String[]{iden};
    }

    @Override
    public final boolean hasPushes() {
        return true;
    }

    private static String capitalize(String s) {
        // Upper-cases only the first character, so "pixel 7" becomes "Pixel 7"; empty strings come
        // back unchanged.
        return !Strings.isEmpty(s) ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : s;
    }

    @Override
    public final int compareByRecency(Stream other) {
        // Against the all-devices stream a device always compares as greater, matching
        // AllOfMyDevices.compareTo returning -1.
        return other instanceof AllOfMyDevices ? 1 : super.compareByRecency(other);
    }

    public static class Fingerprint {
        public final String androidId;

        private Fingerprint(String androidId) {
            this.androidId = androidId;
        }

        /**
         * Parses the other fingerprint JSON and compares android ids. A null id on this side never
         * matches, and a missing id on the other side is null, which equals no string.
         */
        public final boolean matches(JSONObject other) {
            Fingerprint fingerprint = fromJson(other);
            return androidId != null && androidId.equals(fingerprint.androidId);
        }

        public static Fingerprint parse(String raw) throws JSONException {
            return Strings.isEmpty(raw) ? null : fromJson(new JSONObject(raw));
        }

        private static Fingerprint fromJson(JSONObject o) {
            String androidId = o.optString("android_id", null);
            return new Fingerprint(androidId);
        }
    }

    public enum Icon {
        DESKTOP, BROWSER, WEBSITE, LAPTOP, TABLET, PHONE, WATCH, SYSTEM;

        @Override
        public final String toString() {
            // Lowercase names, the inverse of the upper-casing done when parsing.
            return name().toLowerCase(Locale.US);
        }
    }

    public enum Type {
        ANDROID, CHROME, FIREFOX, IOS, WINDOWS, STREAM, SAFARI, MAC, OPERA, WEBSITE;

        @Override
        public final String toString() {
            return name().toLowerCase(Locale.US);
        }
    }
}
