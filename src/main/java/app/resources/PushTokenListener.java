package app.resources;

import com.google.android.gms.tasks.OnSuccessListener;

import app.messaging.PushToken;

/**
 * Receives the token FirebaseMessaging.getToken() resolves to at start.
 */
public final class PushTokenListener implements OnSuccessListener<String> {
    @Override
    public void onSuccess(String token) {
        PushToken.processKey(token);
    }
}
