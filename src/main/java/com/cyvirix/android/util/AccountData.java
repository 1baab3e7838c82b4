/*
 * Reads and writes per-user fields such as ids, name, picture, stream and phonebook markers as
 * AccountManager user data, plus the auth token of type "default". The account is looked up
 * through AccountUtils.getFirstAccount on every call, so the fields follow whichever account is
 * first at that moment. Getters return null for unset keys, except the phonebook timestamp, which
 * falls back to 0. Writes go through setUserData2, which posts a change event after each one.
 */
package com.cyvirix.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.app.BaseApplication;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Values are stored as AccountManager user data on the first account of type "com.cyvirix".
 * Every method synchronizes on the class, so reads and writes never interleave.
 */
public final class AccountData {
    public static synchronized String getAuthToken() throws AuthenticatorException, OperationCanceledException, IOException {
        Account account = AccountUtils.getFirstAccount();
        // Blocks until a token is available; passing true for notifyAuthFailure lets
        // AccountManager post a notification when the user must sign in again.
        return AccountManager.get(BaseApplication.instance).blockingGetAuthToken(account, "default", true);
    }

    public static synchronized void setAuthToken2(String authToken) {
        // Writes the token under the same "default" type that getAuthToken reads, and unlike the
        // setters below it posts no change event.
        Account account = AccountUtils.getFirstAccount();
        AccountManager.get(BaseApplication.instance).setAuthToken(account, "default", authToken);
    }

    public static synchronized String getUserId() {
        return getUserData2("user_iden");
    }

    public static synchronized void setUserId(String email) {
        // The argument is stored under "user_iden", the key that getUserId reads back.
        setUserData2("user_iden", email);
    }

    public static synchronized String getDeviceIden() {
        return getUserData2("device_iden");
    }

    public static synchronized void setDeviceIden(String value) {
        setUserData2("device_iden", value);
    }

    public static synchronized String getDeviceValues() {
        return getUserData2("device_values");
    }

    public static synchronized void setDeviceValues(String string) {
        setUserData2("device_values", string);
    }

    public static synchronized String getRealName() {
        return getUserData2("real_name");
    }

    public static synchronized void setRealName(String realName) {
        setUserData2("real_name", realName);
    }

    public static synchronized String getProfilePic() {
        return getUserData2("profile_pic");
    }

    public static synchronized void setProfilePic(String profilePicUrl) {
        setUserData2("profile_pic", profilePicUrl);
    }

    public static synchronized String getLastStreamIden() {
        return getUserData2("last_stream_iden");
    }

    public static synchronized void setLastStreamIden(String lastStreamIden) {
        setUserData2("last_stream_iden", lastStreamIden);
    }

    public static synchronized long getPhonebookUploadedTimestamp() {
        // A missing value parses as "0", giving 0; a stored "1500" gives 1500, and non-numeric
        // text throws NumberFormatException.
        return Long.valueOf(getStringOrDefault("phonebook_uploaded_timestamp", "0"));
    }

    public static synchronized void setPhonebookUploadedTimestamp(long timestamp) {
        // Stored as decimal text, the form that getPhonebookUploadedTimestamp parses.
        setUserData2("phonebook_uploaded_timestamp", Long.toString(timestamp));
    }

    public static synchronized String getDataVersion() {
        return getUserData2("data_version");
    }

    public static synchronized void setDataVersion(String deviceIden) {
        // The argument goes under "data_version", whatever its parameter name.
        setUserData2("data_version", deviceIden);
    }

    private static synchronized String getStringOrDefault(String key, String defaultValue) {
        // Null only when the key has never been set for this account.
        final String value = getUserData2(key);

        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    private static synchronized String getUserData2(String key) {
        final Account account = AccountUtils.getFirstAccount();
        return AccountManager.get(CyvirixApplication.instance).getUserData(account, key);
    }

    /**
     * Every write hands a new AccountData.AccountDataChangedEvent to the default EventBus, even
     * when the value is unchanged.
     */
    private static synchronized void setUserData2(String key, String value) {
        final Account account = AccountUtils.getFirstAccount();
        AccountManager.get(CyvirixApplication.instance).setUserData(account, key, value);
        // Posted after the write, so subscribers that re-read the account data see the new value.
        EventBus.getDefault().post(new AccountData.AccountDataChangedEvent());
    }

    /**
     * Carries no data; subscribers must read the fields they care about from AccountData again.
     */
    public static class AccountDataChangedEvent {

    }
}
