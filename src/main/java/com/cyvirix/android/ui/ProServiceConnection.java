package com.cyvirix.android.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Hands the bound billing service to ProFragment and refreshes its content; a lost connection
 * clears it again, so the fragment shows loading.
 */
class ProServiceConnection implements ServiceConnection {
    private final ProFragment fragment;

    ProServiceConnection(ProFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.billingService = IInAppBillingService.Stub.asInterface(service);
        fragment.updateContent();
    }

    @Override public void onServiceDisconnected(ComponentName name) {
        fragment.billingService = null;
        fragment.updateContent();
    }
}
