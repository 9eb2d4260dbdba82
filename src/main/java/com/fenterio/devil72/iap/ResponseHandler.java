/*
 * Holds the one registered PurchaseObserver in a static slot and turns each BillingService answer
 * into a Runnable posted to that observer's handler. Each forwarding method reads the slot once
 * under the class lock. If the slot is empty the answer is dropped; otherwise the captured
 * observer receives the call later on its handler's thread.
 */
package com.fenterio.devil72.iap;

/**
 * The one way by which BillingService's answers reach the registered PurchaseObserver, on the
 * observer's handler. Answers that come while no observer is registered are dropped.
 */
public class ResponseHandler {
    /**
     * register replaces any earlier observer; all access goes through synchronized methods, so
     * billing calls and UI code see the same value.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Compares identity, so an old observer unregistering late does not clear a newer one.
        if (sPurchaseObserver == observer)
            sPurchaseObserver = null;
    }

    private static synchronized PurchaseObserver observer() {
        return sPurchaseObserver;
    }

    static void checkBillingSupportedResponse(final boolean supported) {
        // Captured once, so the posted call reaches this observer even if it is unregistered
        // before the Runnable runs.
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    static void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    static void responseCodeReceived(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRestoreTransactionsResponse(request, responseCode);
                }
            });
        }
    }

    static void purchaseResponse(final Consts.PurchaseState purchaseState, final String productId,
            final long purchaseTime, final String developerPayload) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload);
                }
            });
        }
    }
}
