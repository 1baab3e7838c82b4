package com.cyvirix.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.util.Code;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.Strings;

/**
 * Every value is kept as a string in the account's user data.
 */
public class User$Data {
    public static String getBootstrapKey(String action) {
        return Code.format("bootstrapped_%s", action);
    }

    public static String getString(String key) {
        return User$Data.getRaw(key);
    }

    public static void putString(String key, String value) {
        User$Data.putRaw(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        User$Data.putRaw(key, Boolean.toString(value));
    }

    public static boolean getBoolean(String key) {
        boolean value = false;
        String raw = User$Data.getRaw(key);
        // A missing or empty value reads as false.
        if(!(Strings.isEmpty(raw))) {
            value = Boolean.parseBoolean(raw);
        }

        return value;
    }

    public static void putLong(String key, long value) {
        User$Data.putRaw(key, String.valueOf(value));
    }

    public static long getLong(String key) {
        long value = 0;
        String raw = User$Data.getRaw(key);
        if(!(Strings.isEmpty(raw))) {
            // Throws NumberFormatException if the stored text is not a number.
            value = Long.valueOf(raw).longValue();
        }

        return value;
    }

    public static void putDouble(String key, double value) {
        // Stored as the raw 64-bit pattern, not as decimal text.
        User$Data.putLong(key, Double.doubleToLongBits(value));
    }

    public static double getDouble(String key) {
        double d = 0;
        long longBits = User$Data.getLong(key);
        // A zero bit pattern is +0.0, so a missing value also reads as 0.0.
        if(longBits != 0) {
            d = Double.longBitsToDouble(longBits);
        }

        return d;
    }

    private static String getRaw(String key) {
        return AccountManager.get(BaseApplication.context).getUserData(User.getAccount(), key);
    }

    private static void putRaw(String key, String value) {
        // Null is stored as an empty string, so reads treat it like a missing value.
        if(Strings.isEmpty(value)) {
            value = "";
        }

        Account account = User.getAccount();
        AccountManager.get(BaseApplication.context).setUserData(account, key, value);
        // Every write notifies listeners, including writes that do not change the value.
        EventBus.post(new User$AccountDataChangedEvent());
    }

    public static int getDataVersion() {
        int version = 0;
        String raw = User$Data.getRaw("data_version");
        if(!(Strings.isEmpty(raw))) {
            // Reads as 0 until setCurrentDataVersion has run.
            version = Integer.valueOf(raw).intValue();
        }

        return version;
    }

    public static void setCurrentDataVersion() {
        // Sets the stored version to 2.
        User$Data.putRaw("data_version", "2");
    }
}
