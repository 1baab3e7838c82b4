/*
 * Wraps one SharedPreferences instance, chosen by initialize, behind static getters and setters,
 * most of which lock on the Prefs class. initialize must run before any other method, since prefs
 * stays null until then. The main process uses the default preferences file, and any other process
 * uses a file named after the part of its process name after the colon, so values are not shared
 * between processes through this class. Writes use apply, so later reads see them at once while
 * the disk write happens in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvirix.android.CyvirixApplication;

import java.util.Map;
import java.util.Set;

public final class Prefs {
    private static SharedPreferences prefs;

    public static boolean containsKey(String key) {
        synchronized (Prefs.class) {
            return prefs.contains(key);
        }
    }

    public static Map<String, ?> getAll() {
        synchronized (Prefs.class) {
            return prefs.getAll();
        }
    }

    /**
     * Missing keys read as false here; getLong and getIntValue give 0, and getString and
     * getStringSet give null.
     */
    public static boolean getBoolean(String key) {
        synchronized (Prefs.class) {
            return prefs.getBoolean(key, false);
        }
    }

    /**
     * static synchronized locks Prefs.class, the same lock as the synchronized blocks.
     */
    public static synchronized int getIntValue(String key) {
        return getInt(key, 0);
    }

    public static long getLong(String key) {
        synchronized (Prefs.class) {
            return prefs.getLong(key, 0);
        }
    }

    public static String getString(String key) {
        synchronized (Prefs.class) {
            return prefs.getString(key, null);
        }
    }

    public static Set<String> getStringSet(String key) {
        synchronized (Prefs.class) {
            return prefs.getStringSet(key, null);
        }
    }

    public static void initialize() {
        synchronized (Prefs.class) {
            // E.g. process name pkg:remote splits into pkg and remote, giving the file remote. Off
            // the main process the name must contain a colon, or parts[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = AndroidUtils.getCurrentProcessName().split(":");

            if (AndroidUtils.isMainProcess()) {
                prefs = PreferenceManager.getDefaultSharedPreferences(CyvirixApplication.instance);
            } else {
                prefs = CyvirixApplication.instance.getSharedPreferences(parts[1], Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Unlike the other accessors this reads without the class lock; getIntValue calls it while
     * holding that lock.
     */
    public static int getInt(String key, int defaultInt) {
        return prefs.getInt(key, defaultInt);
    }

    public static void remove(String key) {
        synchronized (Prefs.class) {
            // apply updates memory now and writes to disk in the background, reporting no failure
            // to the caller.
            prefs.edit().remove(key).apply();
        }
    }

    public static void putBoolean(String key, boolean value) {
        synchronized (Prefs.class) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt(String key, int value) {
        synchronized (Prefs.class) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        synchronized (Prefs.class) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static void putString(String key, String value) {
        synchronized (Prefs.class) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void putStringSet(String key, Set<String> value) {
        synchronized (Prefs.class) {
            prefs.edit().putStringSet(key, value).apply();
        }
    }

    /**
     * The numbered variants forward unchanged to the unnumbered methods and add no behavior.
     */
    public static void remove2(String key) {
        remove(key);
    }

    public static void putBoolean2(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void putLong2(String key, long value) {
        putLong(key, value);
    }

    public static void putString2(String key, String value) {
        putString(key, value);
    }

    public static void putStringSet2(String key, Set<String> value) {
        putStringSet(key, value);
    }
}
