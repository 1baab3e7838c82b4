/*
 * Represents one of the user's devices as a push target built from JSON. The constructor
 * capitalizes the maker and model and parses the icon, type, fingerprint and remote-file state
 * into enums. An unknown type is logged and stored as null, while an unknown icon throws. The name
 * is the nickname, falling back to a description made from the model, the maker or the type. The
 * placeholder drawable comes from the icon first, then the type. Pushes are selected by
 * target_device_iden.
 */
package app.model.push;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirix.android.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.Logger;
import app.util.StringUtils;

import lombok.SneakyThrows;

import org.json.JSONObject;

import quatedor.QuatedorContract;

public final class Device extends AbstractTarget {
    public final String pushToken;
    public final String nickname;
    public final String manufacturer;
    public final String model;
    public final boolean hasSms;
    public final boolean hasMms;
    public final FingerprintInfo fingerprint;
    public final RemoteFilesState remoteFiles;
    public final DeviceIcon icon;
    public final DeviceType type;

    public Device(JSONObject json) {
        super(json);

        // capitalize upper-cases only the first character, so "samsung" becomes "Samsung" and
        // "iPhone" becomes "IPhone".
        manufacturer = capitalize(json.optString("manufacturer"));
        model = capitalize(json.optString("model"));
        nickname = json.optString("nickname");
        pushToken = json.optString("push_token");
        hasSms = json.optBoolean("has_sms");
        hasMms = json.optBoolean("has_mms");

        // A null fallback tells an absent key apart from an empty value. A present but unknown
        // icon, or an empty one, makes valueOf throw IllegalArgumentException and aborts
        // construction, because no catch is used here.
        String iconString = json.optString("icon", null);
        if (iconString != null) {
            icon = DeviceIcon.valueOf(iconString.toUpperCase(Locale.US));
        } else {
            icon = null;
        }

        String typeString = json.optString("type", null);
        if (typeString != null) {
            DeviceType deviceType;
            // Any failure is logged and gives a null type, so a device with an unrecognised type
            // is still built.
            try {
                deviceType = DeviceType.valueOf(typeString.toUpperCase(Locale.US));
            } catch (Exception e) {
                Logger.logInfo(Log.getStackTraceString(e));
                deviceType = null;
            }
            type = deviceType;
        } else {
            type = null;
        }

        // Only Android devices get a fingerprint, and parse returns null when the string is
        // missing or empty.
        if (type == DeviceType.ANDROID) {
            fingerprint = FingerprintInfo.parse(json.optString("fingerprint"));
        } else {
            fingerprint = null;
        }

        String remoteFilesString = json.optString("remote_files", null);
        // An absent or unrecognised value stays UNSUPPORTED. For example, "enabled" becomes
        // ENABLED and "partial" becomes UNSUPPORTED.
        RemoteFilesState remoteFilesState = RemoteFilesState.UNSUPPORTED;
        if (remoteFilesString != null) {
            try {
                remoteFilesState = RemoteFilesState.valueOf(remoteFilesString.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {}
        }
        remoteFiles = remoteFilesState;
    }

    private static String capitalize(final String line) {
        // Null and empty strings are returned unchanged, which keeps charAt(0) from failing.
        if (TextUtils.isEmpty(line)) return line;
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    @Override
    public String getSelection() {
        return "target_device_iden=?";
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract.Devices.CONTENT_URI, iden);
    }

    @Override
    public String getName() {
        return StringUtils.firstNonEmpty(nickname, getDescription());
    }

    @Override
    public int getPlaceholderResId() {
        // An explicit icon wins over the type. With neither one, the system drawable is used.
        if (icon != null) {
            return icon.getIconRes();
        }
        if (type != null) {
            switch (type) {
                case CHROME:
                case FIREFOX:
                case SAFARI:
                case OPERA:
                case EDGE:
                    return R.drawable.device_browser;
                case WINDOWS:
                case MAC:
                    return R.drawable.device_laptop;
                case STREAM:
                case IOS:
                case ANDROID:
                case WEBSITE:
                default:
                    return R.drawable.device_phone;
            }
        }
        return R.drawable.device_system;
    }

    @Override
    public String getDescription() {
        // The model is preferred over the maker. If both are empty and the type is known, the
        // type's lower-case name, such as "android", becomes the description.
        String description = StringUtils.firstNonEmpty(model, manufacturer);
        if (TextUtils.isEmpty(description) && type != null) {
            return type.toString();
        }
        // manufacturer is used as a literal, case-insensitive pattern against itself, so its first
        // match is replaced by description, with quoteReplacement keeping any $ or backslash
        // literal. For example, maker "Samsung" and model "Galaxy S9" give "Galaxy S9".
        String pretty = Pattern.compile(manufacturer, Pattern.CASE_INSENSITIVE | Pattern.LITERAL)
                .matcher(manufacturer).replaceFirst(Matcher.quoteReplacement(description));
        // An empty result falls back to the plain description.
        return !TextUtils.isEmpty(pretty) ? pretty : description;
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[] {iden};
    }

    @Override
    public String getImageUrl() {
        // Devices have no remote image, so views depend on getPlaceholderResId.
        return null;
    }

    public enum RemoteFilesState {
        UNSUPPORTED, DISABLED, ENABLED;

        @Override
        public String toString() {
            // The lower-case form matches what the constructor accepts, since it upper-cases the
            // value before valueOf.
            return name().toLowerCase(Locale.US);
        }
    }

    public enum DeviceType {
        ANDROID, CHROME, FIREFOX, IOS, WINDOWS, STREAM, SAFARI, MAC, OPERA, EDGE, WEBSITE;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum DeviceIcon {
        DESKTOP, BROWSER, WEBSITE, LAPTOP, TABLET, PHONE, WATCH, SYSTEM;

        public int getIconRes() {
            // BROWSER and WEBSITE share one drawable, and SYSTEM shares its drawable with the
            // default branch.
            switch (this) {
                case DESKTOP:
                    return R.drawable.device_desktop;

                case BROWSER:
                case WEBSITE:
                    return R.drawable.device_browser;

                case LAPTOP:
                    return R.drawable.device_laptop;

                case TABLET:
                    return R.drawable.device_tablet;

                case PHONE:
                    return R.drawable.device_phone;

                case WATCH:
                    return R.drawable.device_watch;

                case SYSTEM:
                default:
                    return R.drawable.device_system;
            }
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public static class FingerprintInfo {
        public final String androidId;

        FingerprintInfo(String androidId) {
            this.androidId = androidId;
        }

        // Malformed fingerprint JSON is rethrown unchecked
        @SneakyThrows
        public static FingerprintInfo parse(String fingerprint) {
            // Null or empty input returns null without parsing, and a missing android_id becomes
            // "".
            if (TextUtils.isEmpty(fingerprint)) {
                return null;
            }
            JSONObject json = new JSONObject(fingerprint);
            String androidId = json.optString("android_id", "");
            return new FingerprintInfo(androidId);
        }
    }
}
