package com.google.android.gms.iid;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Stand-in for play-services-iid's InstanceID (README, "Stand-ins"): the real one asks Google's servers for a
 * token; this one gives the FCM stand-in's token of this install.
 */
public class InstanceID {
    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        try {
            return Tasks.await(FirebaseMessaging.getInstance().getToken());
        } catch (ExecutionException | InterruptedException e) {
            throw new IOException(e);
        }
    }
}
