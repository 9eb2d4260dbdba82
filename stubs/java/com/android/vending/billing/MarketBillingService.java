package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing service, the binder that the store hands the app. Its
 * user pays for nothing: billing is supported, a purchase ends as if the user cancelled at
 * checkout, and a restore finds no purchase. A managed item that the user owns is not sold twice:
 * asking for it again is a developer error.
 */
public class MarketBillingService extends IMarketBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int PURCHASED = 0;

    /** The purchase of each product that the user paid for. */
    private final Map<String, Bundle> owned = new LinkedHashMap<String, Bundle>();

    public synchronized Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String item = request.getString("ITEM_ID");
        Log.i("Store", method + " from " + request.getString("PACKAGE_NAME")
                + (item == null ? "" : " for " + item) + ", API version " + request.getInt("API_VERSION"));
        int code = RESULT_OK;
        ArrayList<Bundle> orders = new ArrayList<Bundle>();
        if ("REQUEST_PURCHASE".equals(method)) {
            if (owned.containsKey(item))
                code = RESULT_DEVELOPER_ERROR;
            else if (!charge(item))
                code = RESULT_USER_CANCELED;
            else {
                owned.put(item, order(item, request.getString("DEVELOPER_PAYLOAD")));
                orders.add(owned.get(item));
            }
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            orders.addAll(owned.values());
        } else if (!"CHECK_BILLING_SUPPORTED".equals(method))
            code = RESULT_DEVELOPER_ERROR;
        Log.i("Store", "answer " + code + " with " + orders.size() + " purchase(s)");
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", code);
        response.putParcelableArrayList("ORDERS", orders);
        return response;
    }

    /** Charges the user for the product: this user does not pay. */
    protected boolean charge(String productId) {
        return false;
    }

    private Bundle order(String productId, String developerPayload) {
        Bundle order = new Bundle();
        order.putString("productId", productId);
        order.putInt("purchaseState", PURCHASED);
        order.putLong("purchaseTime", System.currentTimeMillis());
        order.putString("developerPayload", developerPayload);
        return order;
    }
}
