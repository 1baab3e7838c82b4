package app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.util.KV;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;

/**
 * The signed-in account: only the first account of type "com.cyvirix" is used. The api key is its
 * auth token, and the profile and per-user settings live in its user data, so they go away with the
 * account.
 */
public final class AccountUtil {
    public static final String ACCOUNT_TYPE = "com.cyvirix";
    public static final String AUTH_TOKEN_TYPE = "default";

    /**
     * Upload limit used until the server has sent one with the profile.
     */
    private static final long DEFAULT_MAX_UPLOAD_SIZE = 25L * 1024 * 1024;

    private static AccountManager getAccountManager() {
        return AccountManager.get(CyvirixApplication.instance);
    }

    public static Account getAccount() {
        Account[] accounts = getAccountManager().getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static boolean hasAccount() {
        return getAccount() != null;
    }

    public static boolean isLoggedIn() {
        return hasAccount();
    }

    public static void addAccount2(String accountName, AccountManagerCallback callback) {
        // Only one account may exist.
        if (hasAccount()) {
            throw new UnsupportedOperationException("Cannot create an account, one already exists");
        }

        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        getAccountManager().addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, options, null, callback, null);
    }

    /**
     * Removal goes through CyvirixAuthenticator, which wipes the local data once it is allowed.
     */
    public static void removeAccount(String reason) {
        Account account = getAccount();
        if (account == null) {
            return;
        }

        AccountManager accountManager = getAccountManager();
        String authToken = getAuthToken();
        if (authToken != null) {
            accountManager.invalidateAuthToken(ACCOUNT_TYPE, authToken);
        }
        accountManager.removeAccount(account, null, null, null);

        Logger.logInfo("Removing account, reason: " + reason);
        // Sent once removal is requested, before it completes.
        Analytics.newEvent("account_removed").putString("reason", reason).send();
    }

    /**
     * The api key stored by setAuthToken2, or null when there is none. Reads the cached token, so it
     * does not block and works on any thread.
     */
    public static String getAuthToken() {
        Account account = getAccount();
        if (account == null) {
            return null;
        }

        return getAccountManager().peekAuthToken(account, AUTH_TOKEN_TYPE);
    }

    public static void setAuthToken2(String authToken) {
        getAccountManager().setAuthToken(getAccount(), AUTH_TOKEN_TYPE, authToken);
    }

    public static String getUserIden() {
        return UserSettings.getString("user_iden");
    }

    public static String getRealName() {
        return UserSettings.getString("real_name");
    }

    public static String getProfilePic() {
        return UserSettings.getString("profile_pic");
    }

    public static String getDeviceIden() {
        return UserSettings.getString("device_iden");
    }

    public static void setDeviceIden(String deviceIden) {
        UserSettings.putString("device_iden", deviceIden);
    }

    /**
     * The push registration failed and its screen was opened: the stored token is dropped, so the next sync registers again.
     */
    public static void handleGcmError() {
        KV.gcmToken.set(null);
    }

    /**
     * Pro status as the server last reported it with the profile.
     */
    public static boolean isPro() {
        return UserSettings.getBoolean("pro");
    }

    public static long getMaxUploadSize() {
        long maxUploadSize = UserSettings.getLong("max_upload_size");
        return maxUploadSize > 0 ? maxUploadSize : DEFAULT_MAX_UPLOAD_SIZE;
    }

    /**
     * Empty while texting is unlimited; otherwise the server's quota state, e.g. "over_limit".
     */
    public static String getReplyCountQuota() {
        return UserSettings.getString("reply_count_quota");
    }

    /**
     * Stores the user fields of a profile (from /users/me, a sync or the authenticate answer). A
     * missing iden throws before anything is stored.
     */
    public static void saveProfile(JSONObject profile) throws JSONException {
        String iden = profile.getString("iden");
        UserSettings.putString("user_iden", iden);
        UserSettings.putString("real_name", profile.optString("name"));
        UserSettings.putString("profile_pic", profile.optString("image_url"));
        UserSettings.putBoolean("pro", profile.optBoolean("pro"));
        if (profile.has("max_upload_size")) {
            UserSettings.putLong("max_upload_size", profile.optLong("max_upload_size"));
        }
        UserSettings.putString("reply_count_quota", profile.optString("reply_count_quota"));
    }

    /**
     * Posted after every change of the account's data.
     */
    public static class AccountChangedEvent extends BaseEvent {
    }

    /**
     * Posted (sticky) once the account has been removed and its local data wiped.
     */
    public static class AccountRemovedEvent extends BaseEvent {
    }

    /**
     * Per-user settings, kept as strings in the account's user data. With no account, reads give
     * the empty value (null, false, 0).
     */
    public static final class UserSettings {
        private static String getRaw(String key) {
            Account account = getAccount();
            if (account == null) {
                return null;
            }

            return getAccountManager().getUserData(account, key);
        }

        private static void putRaw(String key, String value) {
            getAccountManager().setUserData(getAccount(), key, value);
            // Every write notifies listeners, including writes that do not change the value.
            Events.post(new AccountChangedEvent());
        }

        public static void clearUserData(String key) {
            putRaw(key, null);
        }

        public static String getString(String key) {
            return getRaw(key);
        }

        public static void putString(String key, String value) {
            putRaw(key, value);
        }

        public static boolean getBoolean(String key) {
            String raw = getRaw(key);
            // A missing or empty value reads as false.
            return !TextUtils.isEmpty(raw) && Boolean.parseBoolean(raw);
        }

        public static void putBoolean(String key, boolean value) {
            putRaw(key, Boolean.toString(value));
        }

        public static long getLong(String key) {
            String raw = getRaw(key);
            return TextUtils.isEmpty(raw) ? 0 : Long.parseLong(raw);
        }

        public static void putLong(String key, long value) {
            putRaw(key, Long.toString(value));
        }

        public static int getInt(String key) {
            return getIntOr(key, 0);
        }

        public static int getIntOr(String key, int defaultValue) {
            String raw = getRaw(key);
            return TextUtils.isEmpty(raw) ? defaultValue : Integer.parseInt(raw);
        }

        public static void putInt(String key, int value) {
            putRaw(key, Integer.toString(value));
        }

        public static double getDouble(String key) {
            String raw = getRaw(key);
            return TextUtils.isEmpty(raw) ? 0 : Double.parseDouble(raw);
        }

        public static void putDouble(String key, double value) {
            putRaw(key, Double.toString(value));
        }
    }
}
