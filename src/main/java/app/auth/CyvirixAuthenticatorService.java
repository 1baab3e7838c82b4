package app.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Serves CyvirixAuthenticator to AccountManager (action android.accounts.AccountAuthenticator).
 */
public class CyvirixAuthenticatorService extends Service {
    private CyvirixAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new CyvirixAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
