/*
 * Stand-in for Google Play's in-app billing service interface (IInAppBillingService, the AIDL that Play's store
 * app serves under com.android.vending.billing.InAppBillingService.BIND), README "Stand-ins": it is no Maven
 * artifact and needs Google Play's store app, which this host lacks. Only what the app calls: the type and
 * Stub.asInterface; it asks the store for nothing.
 */
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    abstract class Stub {
        /**
         * The service behind a bound connection's binder: the local one when it lives in this process, else a
         * proxy on the binder. A null binder gives null.
         */
        public static IInAppBillingService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new IInAppBillingService() {
                @Override public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
