package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for play-services-gcm's GoogleCloudMessaging (README, "Stand-ins"): the real one needs Google's GCM
 * servers. It reads the type of a message that the host hands in as an intent.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** The intent's "message_type" extra; a plain message has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public void close() {
    }
}
