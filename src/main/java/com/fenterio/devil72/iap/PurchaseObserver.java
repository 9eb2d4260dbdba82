/*
 * Base class for the receiver of billing answers: a subclass implements the four callbacks, and
 * ResponseHandler queues each call through post so it runs on the given Handler's thread rather
 * than the caller's.
 */
package com.fenterio.devil72.iap;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers. ResponseHandler calls each method on the handler given here.
 */
public abstract class PurchaseObserver {
    /**
     * Only the handler is kept; each answer from ResponseHandler runs on its looper.
     */
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void post(Runnable call) {
        mHandler.post(call);
    }
}
