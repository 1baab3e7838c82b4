package app.resources;

import android.Manifest;

/**
 * The runtime permissions each feature needs, as the arrays Permissions.areAllGranted and
 * Permissions.requestPermissions take.
 */
public final class Features {
    public static final String[] SMS_PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
    };

    public static final String[] SMS_READ_PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
    };

    public static final String[] MMS_PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
    };

    public static final String[] CONTACT_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
    };

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final String[] REMOTE_FILES_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /** SMS sync: the permissions it needs, the ones asked for, and the ones the observer checks. */
    public static final String[] requiredSmsPermissions = SMS_PERMISSIONS;
    public static final String[] requestedSmsPermissions = SMS_PERMISSIONS;
    public static final String[] smsPermissions = SMS_PERMISSIONS;
}
