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

/**
 * Only the first account of type "com.cyvirix" is ever used.
 */
public final class User {
    public static boolean hasAccount() {
        return getAccount() != null;
    }

    public static void addAccount(String accountName, AccountManagerCallback callback) {
        // Only one account may exist.
        if (hasAccount()) {
            throw new UnsupportedOperationException("Cannot create an account, one already exists");
        }

        Bundle options = new Bundle();
        options.putString("authAccount", accountName);

        AccountManager accountManager = AccountManager.get(BaseApplication.context);
        accountManager.addAccount("com.cyvirix", "default", null, options, null, callback, null);
    }

    public static Account getAccount() {
        AccountManager accountManager = AccountManager.get(BaseApplication.context);
        Account[] accounts = accountManager.getAccountsByType("com.cyvirix");
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static void removeAccount(String reason) {
        Account account = getAccount();
        AccountManager accountManager = AccountManager.get(BaseApplication.context);
        // Invalidated before removal, because getAuthToken looks the token up through the account.
        accountManager.invalidateAuthToken("com.cyvirix", getAuthToken());

        accountManager.removeAccount(account, new User$1(account), null);

        // Sent once removal is requested, before the callback reports completion.
        Analytics.newEvent("account_removed").put("reason", reason).send();
    }

    /**
     * Returns null when the lookup fails, after reporting the error. Blocking, so it must not run
     * on the main thread.
     */
    public static String getAuthToken() {
        String authToken = null;
        try {
            Account account = getAccount();
            AccountManager accountManager = AccountManager.get(BaseApplication.context);
            // false means no user notification is raised if the token is unavailable.
            authToken = accountManager.blockingGetAuthToken(account, "default", false);
        } catch (Exception e) {
            Errors.reportThrowable(e);
        }

        return authToken;
    }

    public static void setAuthToken(String authToken) {
        AccountManager accountManager = AccountManager.get(BaseApplication.context);
        accountManager.setAuthToken(getAccount(), "default", authToken);
    }

    public static String getUserIden() {
        return User$Data.getString("user_iden");
    }

    public static String getRealName() {
        return User$Data.getString("real_name");
    }

    public static String getProfilePic() {
        return User$Data.getString("profile_pic");
    }

    public static String getDeviceIden() {
        return User$Data.getString("device_iden");
    }

    public static void setDeviceIden(String deviceIden) {
        User$Data.putString("device_iden", deviceIden);
    }

    public static void setUserInfo(JSONObject object) throws JSONException {
        // A missing iden throws before anything is stored. Missing name or image_url are stored as
        // empty strings.
        String iden = object.getString("iden");
        String name = object.optString("name");
        String imageUrl = object.optString("image_url");
        User$Data.putString("user_iden", iden);
        User$Data.putString("real_name", name);
        User$Data.putString("profile_pic", imageUrl);
    }
}
