package com.cyvirix.android;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.concurrent.TimeUnit;

/**
 * Test host (use with @Config(shadows = AccountAuthenticatorHost.class)): Robolectric's AccountManager keeps
 * accounts but asks no authenticator. This plays the system's part for an account type that an authenticator
 * Service of the manifest serves (action android.accounts.AccountAuthenticator, its meta-data xml naming the type):
 * addAccount and removeAccount reach that authenticator through the binder the Service returns, and a removal the
 * authenticator allows removes the account.
 */
@Implements(AccountManager.class)
public class AccountAuthenticatorHost extends ShadowAccountManager {
    private interface Call {
        void run(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException;
    }

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        if (serviceFor(accountType) == null) {
            return super.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
        }
        return call(accountType, (a, r) -> a.addAccount(r, accountType, authTokenType, requiredFeatures, options),
                null, callback, handler);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> removeAccount(Account account, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        if (serviceFor(account.type) == null) {
            return super.removeAccount(account, activity, callback, handler);
        }
        return call(account.type, (a, r) -> a.getAccountRemovalAllowed(r, account), account, callback, handler);
    }

    /**
     * As the system does, the authenticator's Service is bound on the main thread and the call answers later; the
     * callback runs on the handler's thread (main when none).
     */
    private AccountManagerFuture<Bundle> call(String accountType, Call call, Account removing,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Result future = new Result();
        new Handler(Looper.getMainLooper()).post(() -> {
            run(accountType, call, removing, future);
            if (callback != null) {
                new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(() -> callback.run(future));
            }
        });
        return future;
    }

    private void run(String accountType, Call call, Account removing, Result future) {
        try {
            call.run(bind(serviceFor(accountType)), new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle bundle) {
                    if (removing != null && bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, removeAccountExplicitly(removing));
                    }
                    future.finish(bundle, null);
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int code, String message) {
                    future.finish(null, new AuthenticatorException(code + " " + message));
                }
            });
        } catch (RemoteException | ClassNotFoundException | RuntimeException e) {
            future.finish(null, new AuthenticatorException(e));
        }
    }

    /** The authenticator Service the manifest declares for the type; null when none. */
    private static ResolveInfo serviceFor(String accountType) {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            if (accountType.equals(declaredType(info, pm))) {
                return info;
            }
        }
        return null;
    }

    /** Binds the Service as the system does (on the main thread) and returns its authenticator. */
    private static IAccountAuthenticator bind(ResolveInfo info) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().get();
        return IAccountAuthenticator.Stub.asInterface(service.onBind(intent));
    }

    private static String declaredType(ResolveInfo info, PackageManager pm) {
        try (XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME)) {
            if (xml == null) {
                return null;
            }
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG && "account-authenticator".equals(xml.getName())) {
                    return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Result implements AccountManagerFuture<Bundle> {
        private Bundle bundle;
        private Exception error;
        private boolean done;

        synchronized void finish(Bundle bundle, Exception error) {
            if (!done) {
                this.bundle = bundle;
                this.error = error;
                done = true;
                notifyAll();
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean isDone() {
            return done;
        }

        @Override
        public synchronized Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            if (!done && Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("calling this from your main thread can lead to deadlock");
            }
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new OperationCanceledException(e);
                }
            }
            if (error != null) {
                throw new AuthenticatorException(error);
            }
            return bundle;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }
    }
}
