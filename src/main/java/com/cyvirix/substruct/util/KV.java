package com.cyvirix.substruct.util;

import com.cyvirix.substruct.prefs.BooleanKV;
import com.cyvirix.substruct.prefs.IntKV;
import com.cyvirix.substruct.prefs.LongKV;
import com.cyvirix.substruct.prefs.StringKV;

import app.util.Prefs;

/**
 * The older versions' key-value settings, kept in the app's preferences.
 */
public final class KV {
    public static final BooleanKV promoDismissed = new BooleanKV("promo_dismissed");
    public static final BooleanKV smsSyncChanged = new BooleanKV("sms_sync_changed");
    public static final BooleanKV hasPushed = new BooleanKV("has_pushed");
    public static final BooleanKV hasContacts = new BooleanKV("has_contacts");
    public static final BooleanKV invitePromptDismissed = new BooleanKV("invite_prompt_dismissed");
    public static final LongKV invitePromptCount = new LongKV("invite_prompt_count");
    public static final BooleanKV clipboardSync = new BooleanKV("clipboard_sync");
    public static final BooleanKV smsDisabled = new BooleanKV("sms_disabled");
    public static final StringKV gcmToken = new StringKV("gcm_token");
    public static final LongKV latestVersionCode = new LongKV("latest_version_code");
    public static final BooleanKV onboardingShown = new BooleanKV("onboarding_shown");
    public static final IntKV lastModeIndex = new IntKV("last_mode_index");
    public static final BooleanKV showMedia = new BooleanKV("show_media");
    public static final BooleanKV mirroringDisabled = new BooleanKV("mirroring_disabled");
    public static final BooleanKV mirroringEnabled = new BooleanKV("mirroring_enabled");

    public static String getString(String key) {
        return Prefs.getString(key);
    }

    public static void setString(String key, String value) {
        Prefs.putString(key, value);
    }

    public static long getLong(String key) {
        return Prefs.getLong(key);
    }

    public static void setLong(String key, long value) {
        Prefs.putLong(key, value);
    }

    public static boolean getBoolean(String key) {
        return Prefs.getBoolean(key);
    }

    public static void setBoolean(String key, boolean value) {
        Prefs.putBoolean(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        Prefs.putBoolean(key, value);
    }
}
