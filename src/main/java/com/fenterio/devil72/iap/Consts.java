package com.fenterio.devil72.iap;

/**
 * The store's in-app billing vocabulary (market billing, API version 2).
 */
public class Consts {
    /**
     * The store's response codes. The ordinals are the store's codes, and they reach the native
     * game as they are.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /** A code that the store does not list counts as RESULT_ERROR. */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = values();
            return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
        }
    }

    /** The state of a purchase as the store reports it; the ordinals are the store's. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /** A state that the store does not list counts as CANCELED. */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = values();
            return (index < 0 || index >= values.length) ? CANCELED : values[index];
        }
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";
    public static final int API_VERSION = 2;

    // request methods
    public static final String METHOD_CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String METHOD_RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

    // request keys
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    // response keys: the response code and the purchases that the store reports
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_ORDERS = "ORDERS";
    public static final String ORDER_PRODUCT_ID = "productId";
    public static final String ORDER_PURCHASE_STATE = "purchaseState";
    public static final String ORDER_PURCHASE_TIME = "purchaseTime";
    public static final String ORDER_DEVELOPER_PAYLOAD = "developerPayload";
}
