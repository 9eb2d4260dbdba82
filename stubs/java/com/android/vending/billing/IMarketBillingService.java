package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing binder interface (market billing, API version 2): a
 * request goes in as a Bundle and the store's answer comes back as one. Only the in-process side
 * is here, since the store stand-in runs in the app's own process.
 */
public interface IMarketBillingService extends IInterface {
    public Bundle sendBillingRequest(Bundle request) throws RemoteException;

    public static abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The store behind a binder; null when the binder is not the store's. */
        public static IMarketBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMarketBillingService ? (IMarketBillingService) local : null;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
