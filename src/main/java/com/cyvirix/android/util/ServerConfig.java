package com.cyvirix.android.util;

import android.preference.PreferenceManager;

import com.cyvirix.android.CyvirixApplication;

/**
 * Values that the server sets for this app (such as "required_version"), kept in the default
 * preferences; a value the server has not set reads 0.
 */
public final class ServerConfig {
    public static int getInt(String key) {
        return PreferenceManager.getDefaultSharedPreferences(CyvirixApplication.instance).getInt(key, 0);
    }
}
