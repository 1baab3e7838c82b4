package com.cyvirix.android.gcm;

import com.google.android.gms.iid.InstanceID;
import com.cyvirix.android.CyvirixApplication;

import java.io.IOException;

import app.messaging.PushToken;

/**
 * Fetches this install's registration token and keeps it as the push token that the sync sends.
 */
final class GcmRegistration {
    static void register() {
        try {
            PushToken.processKey(InstanceID.getInstance(CyvirixApplication.instance).getToken("YOUR_GCM_SENDER_ID", "GCM"));
        } catch (IOException e) {
            PushToken.record("GCM registration failed: " + e);
        }
    }
}
