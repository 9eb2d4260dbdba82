package com.fenterio.devil72;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;
import com.fenterio.devil72.iap.DthIapHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class PurchaseTest extends GameHost {
    /** A store whose user pays: set among the tests alone. */
    static class PaidStore extends MarketBillingService {
        @Override
        protected boolean charge(String productId) {
            // Every charge succeeds, so the store records the product as owned, and a second
            // request for it gets RESULT_DEVELOPER_ERROR, 5.
            return true;
        }
    }

    /** A paid store whose restore fails. */
    static class FailingRestoreStore extends PaidStore {
        @Override
        public synchronized Bundle sendBillingRequest(Bundle request) {
            // Only restore requests fail, with code 6 and no ORDERS list; purchases still go
            // through the paid store.
            if (!"RESTORE_TRANSACTIONS".equals(request.getString("BILLING_REQUEST")))
                return super.sendBillingRequest(request);
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", 6);
            return response;
        }
    }

    private void startWith(MarketBillingService store) {
        start(store);
        idle();
        // Drops the lines logged during start-up, so the checks below see only what the test's own
        // actions log.
        ShadowLog.clear();
    }

    @Test
    public void unpaidPurchaseReachesStoreAndItsAnswerTheGame() {
        startWith(new MarketBillingService());
        Devil72Activity.purchaseItem("ep1");
        idle();
        assertTrue(messages("Store").contains("REQUEST_PURCHASE from com.fenterio.devil72 for ep1, API version 2"));
        // The plain store never charges, so it answers RESULT_USER_CANCELED, 1, and the game hears
        // only that code.
        assertEquals(Arrays.asList("onNotifyPurchaseResult(1)"), gameCalls());
    }

    @Test
    public void restoreReportsItsCode() {
        startWith(new MarketBillingService());
        DthIapHelper.restoreTransactions();
        idle();
        // The plain store owns nothing, so restore answers 0 with no orders and no state change
        // follows.
        assertEquals(Arrays.asList("onRestoreTransactionsResponse(0)"), gameCalls());
    }

    @Test
    public void paidPurchaseReachesStateChangeAndCompensation() {
        startWith(new PaidStore());
        Devil72Activity.purchaseItem("ep1");
        idle();
        assertEquals(Arrays.asList("onNotifyPurchaseResult(0)", "onNotifyPurchaseStateChange(0)",
                "ep1CompensationOnPurchased(ep1)"), gameCalls());
    }

    @Test
    public void developerErrorTurnsIntoRestoreWhoseStateChangeReportsTheResult() {
        startWith(new PaidStore());
        Devil72Activity.purchaseItem("ep1");
        idle();
        // The first purchase leaves ep1 owned; after this clear only the second purchase counts,
        // and the store answers it with 5.
        ShadowLog.clear();
        Devil72Activity.purchaseItem("ep1");
        idle();
        assertEquals(Arrays.asList("onRestoreTransactionsResponse(0)", "onNotifyPurchaseStateChange(0)",
                "onNotifyPurchaseResult(0)", "ep1CompensationOnPurchased(ep1)"), gameCalls());
    }

    @Test
    public void developerErrorWhoseRestoreFailsStillReportsAResult() {
        startWith(new FailingRestoreStore());
        Devil72Activity.purchaseItem("ep1");
        idle();
        ShadowLog.clear();
        Devil72Activity.purchaseItem("ep1");
        idle();
        // The failed restore brings back no order, so no state change or compensation reaches the
        // game.
        assertEquals(Arrays.asList("onNotifyPurchaseResult(6)", "onRestoreTransactionsResponse(6)"), gameCalls());
    }

    @Test
    public void afterDestroyPurchaseReportsError() {
        startWith(new MarketBillingService());
        destroy();
        ShadowLog.clear();
        Devil72Activity.purchaseItem("ep1");
        // Checked without idling: the error comes at once, and the empty Store log shows that the
        // store was never asked.
        assertEquals(Arrays.asList("onNotifyPurchaseResult(6)"), gameCalls());
        assertTrue(messages("Store").isEmpty());
    }
}
