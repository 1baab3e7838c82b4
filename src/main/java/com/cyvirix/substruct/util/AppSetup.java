package com.cyvirix.substruct.util;

import app.util.Prefs;

/**
 * Values that describe this install (install id, referrer, log file age), kept in the app's
 * preferences.
 */
public final class AppSetup {
    public static String getString(String key) {
        return Prefs.getString(key);
    }

    public static void putString(String key, String value) {
        Prefs.putString(key, value);
    }

    public static long getLong(String key) {
        return Prefs.getLong(key);
    }

    public static void putLong(String key, long value) {
        Prefs.putLong(key, value);
    }
}
