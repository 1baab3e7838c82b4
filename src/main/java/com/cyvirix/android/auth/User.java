/*
 * Keeps the signed-in user on the Android account manager. One account of type "com.cyvirix"
 * carries the auth token, under token type "default", and all profile data as user-data strings.
 * Every read and write looks the account up again through getAccount, so addAccount must have
 * succeeded before tokens or data are used. Each User.Data write posts an AccountDataChangedEvent,
 * and removeAccount ends with a sticky AccountRemovedEvent posted from the removal callback.
 */
package com.cyvirix.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.os.Bundle;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.track.Errors;

import org.json.JSONException;
import org.json.JSONObject;
import com.cyvirix.substruct.util.Code;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.util.Event;
import android.accounts.AccountManagerFuture;

/**
 * Only the first account of type "com.cyvirix" is ever used.
 */
public final class User {
    public static boolean hasAccount() {
        return getAccount() != null;
    }

    public static void addAccount(String accountName, AccountManagerCallback callback) {
        // Keeps the one-account rule: a second call throws instead of creating another account.
        if (hasAccount()) {
            throw new UnsupportedOperationException("Cannot create an account, one already exists");
        }

        Bundle options = new Bundle();
        options.putString("authAccount", accountName);

        AccountManager accountManager = AccountManager.get(BaseApplication.instance);
        accountManager.addAccount("com.cyvirix", "default", null, options, null, callback, null);
    }

    public static Account getAccount() {
        AccountManager accountManager = AccountManager.get(BaseApplication.instance);
        Account[] accounts = accountManager.getAccountsByType("com.cyvirix");
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static void removeAccount(String reason) {
        Account account = getAccount();
        AccountManager accountManager = AccountManager.get(BaseApplication.instance);
        // The token is invalidated before removal because getAuthToken needs the account to still
        // exist.
        accountManager.invalidateAuthToken("com.cyvirix", getAuthToken());

        // Removal finishes asynchronously; User$1 posts the removed account when the account
        // manager calls back.
        accountManager.removeAccount(account, new User$1(account), null);

        // Reported at once, before the removal callback runs.
        Analytics.newEvent("account_removed").putString("reason", reason).report();
    }

    public static String getAuthToken() {
        String authToken = null;
        try {
            Account account = getAccount();
            AccountManager accountManager = AccountManager.get(BaseApplication.instance);
            // This call blocks, so it must not run on the main thread. With notifyAuthFailure
            // false, no notification asks for credentials. Any exception is reported and null is
            // returned.
            authToken = accountManager.blockingGetAuthToken(account, "default", false);
        } catch (Exception e) {
            Errors.reportThrowable(e);
        }

        return authToken;
    }

    public static void setAuthToken(String authToken) {
        AccountManager accountManager = AccountManager.get(BaseApplication.instance);
        accountManager.setAuthToken(getAccount(), "default", authToken);
    }

    public static String getUserIden() {
        return User.Data.getString("user_iden");
    }

    public static String getRealName() {
        return User.Data.getString("real_name");
    }

    public static String getProfilePic() {
        return User.Data.getString("profile_pic");
    }

    public static String getDeviceIden() {
        return User.Data.getString("device_iden");
    }

    public static void setDeviceIden(String deviceIden) {
        User.Data.putString("device_iden", deviceIden);
    }

    public static void setUserInfo(JSONObject object) throws JSONException {
        // iden is required: getString throws JSONException when it is missing, before anything is
        // written. name and image_url are optional and become empty strings when absent.
        String iden = object.getString("iden");
        String name = object.optString("name");
        String imageUrl = object.optString("image_url");
        User.Data.putString("user_iden", iden);
        User.Data.putString("real_name", name);
        User.Data.putString("profile_pic", imageUrl);
    }

    public static class Data {
        public static String getBootstrapKey(String action) {
            // For action "sync" the key is "bootstrapped_sync".
            return Code.format("bootstrapped_%s", action);
        }

        public static String getString(String key) {
            return Data.getRaw(key);
        }

        public static void putString(String key, String value) {
            Data.putRaw(key, value);
        }

        public static void putBoolean(String key, boolean value) {
            Data.putRaw(key, Boolean.toString(value));
        }

        public static boolean getBoolean(String key) {
            boolean value = false;
            String raw = Data.getRaw(key);
            // An unset or empty value reads as false. Anything else goes through
            // Boolean.parseBoolean, so only "true", in any letter case, gives true.
            if(!(Strings.isEmpty(raw))) {
                value = Boolean.parseBoolean(raw);
            }

            return value;
        }

        public static void putLong(String key, long value) {
            Data.putRaw(key, String.valueOf(value));
        }

        public static long getLong(String key) {
            long value = 0;
            String raw = Data.getRaw(key);
            if(!(Strings.isEmpty(raw))) {
                // An unset or empty value reads as 0, and a non-numeric stored value makes
                // Long.valueOf throw NumberFormatException.
                value = Long.valueOf(raw).longValue();
            }

            return value;
        }

        public static void putDouble(String key, double value) {
            // Stores the raw bit pattern as a long, so 1.0 is saved as "4607182418800017408" and
            // reads back exactly.
            Data.putLong(key, Double.doubleToLongBits(value));
        }

        public static double getDouble(String key) {
            double d = 0;
            long longBits = Data.getLong(key);
            // Zero bits are +0.0 anyway, so an unset key and a stored 0.0 both return 0.0.
            if(longBits != 0) {
                d = Double.longBitsToDouble(longBits);
            }

            return d;
        }

        private static String getRaw(String key) {
            return AccountManager.get(BaseApplication.instance).getUserData(User.getAccount(), key);
        }

        private static void putRaw(String key, String value) {
            // Values that Strings.isEmpty treats as empty are stored as "", so the typed getters
            // return their defaults for them.
            if(Strings.isEmpty(value)) {
                value = "";
            }

            Account account = User.getAccount();
            AccountManager.get(BaseApplication.instance).setUserData(account, key, value);
            EventBus.post(new User.AccountDataChangedEvent());
        }

        public static int getDataVersion() {
            int version = 0;
            String raw = Data.getRaw("data_version");
            if(!(Strings.isEmpty(raw))) {
                // A fresh account with no "data_version" reads 0; after setCurrentDataVersion it
                // reads 2.
                version = Integer.valueOf(raw).intValue();
            }

            return version;
        }

        public static void setCurrentDataVersion() {
            Data.putRaw("data_version", "2");
        }
    }

    /**
     * Posted after every User.Data write; it carries no key or value.
     */
    public static class AccountDataChangedEvent extends Event {
    }

    public static class AccountRemovedEvent extends Event {
        public final Account account;

        public AccountRemovedEvent(Account account) {
            super();
            this.account = account;
        }
    }

    final static class User$1 implements AccountManagerCallback {
        final Account account;

        User$1 (Account account) {
            super();
            this.account = account;
        }

        @Override
        public final void run(AccountManagerFuture future) {
            // Posted without checking the future's result, so the event fires whenever the account
            // manager calls back.
            EventBus.postSticky(new User.AccountRemovedEvent(this.account));
        }
    }
}
