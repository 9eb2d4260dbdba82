/*
 * Sends in-app billing requests to the store's billing service and hands each answer to
 * ResponseHandler. A public request method builds a BillingRequest subclass and calls runRequest.
 * When connected, runRequest sends at once; otherwise it binds the service and queues the request
 * until onServiceConnected sends the queue in arrival order. run builds the request Bundle, lets
 * the subclass add keys and route the response code, and passes each reported order to
 * ResponseHandler.purchaseResponse. setContext must come first, since binding and run read
 * mContext.
 */
package com.fenterio.devil72.iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Talks to the store's in-app billing service (market billing, API version 2). Requests made
 * before the store is connected wait and are sent once it is. Each answer of the store, and each
 * purchase state that it reports, reaches the registered PurchaseObserver through
 * ResponseHandler.
 */
public class BillingService implements ServiceConnection {
    private static final String TAG = "BillingService";

    private Context mContext;
    /**
     * Null before connection, after onServiceDisconnected and after unbind; run treats null like a
     * failed remote call.
     */
    private IMarketBillingService mService;
    private boolean mBound = false;
    /**
     * Set in onServiceConnected and cleared only by unbind; while true, runRequest skips the
     * queue.
     */
    private boolean mConnected = false;
    /**
     * Requests waiting for the connection, oldest first; emptied by onServiceConnected or unbind.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    /** One request to the store. */
    abstract class BillingRequest {
        private final String mMethod;

        BillingRequest(String method) {
            mMethod = method;
        }

        /**
         * Sends the request now if the store is connected, else queues it while the store is bound.
         * Returns true when the request was handed to the store.
         */
        boolean runRequest() {
            if (mConnected)
                return run();
            // Queuing also returns true, though nothing is sent yet; if binding fails, the request
            // is neither queued nor answered.
            if (bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        /** Without the store, or when the store fails, the request is answered SERVICE_UNAVAILABLE. */
        boolean run() {
            // Every request carries the method, the API version and the package name; addParams
            // then adds the subclass's own keys.
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.API_VERSION);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
            addParams(request);
            try {
                if (mService == null)
                    throw new RemoteException("no billing service");
                Bundle response = mService.sendBillingRequest(request);
                // The code maps by ordinal through ResponseCode.valueOf(int): 0 gives RESULT_OK,
                // and an unlisted code such as 9 gives RESULT_ERROR. It is reported before any
                // order.
                responseCodeReceived(Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
                // Without an ORDERS list this is null and no order is reported; an unlisted
                // purchase state becomes CANCELED.
                ArrayList<Bundle> orders = response.getParcelableArrayList(Consts.BILLING_RESPONSE_ORDERS);
                if (orders != null) {
                    for (Bundle order : orders) {
                        ResponseHandler.purchaseResponse(
                                Consts.PurchaseState.valueOf(order.getInt(Consts.ORDER_PURCHASE_STATE)),
                                order.getString(Consts.ORDER_PRODUCT_ID),
                                order.getLong(Consts.ORDER_PURCHASE_TIME),
                                order.getString(Consts.ORDER_DEVELOPER_PAYLOAD));
                    }
                }
                // True whenever the call went through, whatever code the store returned.
                return true;
            } catch (RemoteException e) {
                Log.w(TAG, mMethod + " failed: " + e.getMessage());
                responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
                return false;
            }
        }

        void addParams(Bundle request) {
        }

        abstract void responseCodeReceived(Consts.ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super(Consts.METHOD_CHECK_BILLING_SUPPORTED);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Only RESULT_OK counts, so an unreachable service reports false.
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        /**
         * Public so the observer, which gets this request back with its code, can tell which
         * product and payload were answered.
         */
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            super(Consts.METHOD_REQUEST_PURCHASE);
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        void addParams(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            if (mDeveloperPayload != null)
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super(Consts.METHOD_RESTORE_TRANSACTIONS);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    private boolean bindToMarketBillingService() {
        if (!mBound) {
            try {
                Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
                // A false result leaves mBound false, so the next request tries to bind again.
                mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                Log.w(TAG, "could not bind to the billing service: " + e.getMessage());
            }
        }
        return mBound;
    }

    /** Sends the requests that waited for the store. */
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        mConnected = true;
        // Each request leaves the queue before it runs, so a failed one is answered
        // SERVICE_UNAVAILABLE once and not retried.
        while (!mPendingRequests.isEmpty())
            mPendingRequests.removeFirst().run();
    }

    public void onServiceDisconnected(ComponentName name) {
        // Only the proxy is cleared; mConnected stays true, so later requests reach run and get
        // SERVICE_UNAVAILABLE until unbind.
        mService = null;
    }

    /** Drops the store; requests still waiting for it are dropped too. */
    public void unbind() {
        // Skipped when not bound, because Context.unbindService throws IllegalArgumentException
        // for a connection it does not hold.
        if (mBound)
            mContext.unbindService(this);
        mBound = false;
        mConnected = false;
        mService = null;
        // Dropped requests never get a response code, so no observer callback comes for them.
        mPendingRequests.clear();
    }
}
