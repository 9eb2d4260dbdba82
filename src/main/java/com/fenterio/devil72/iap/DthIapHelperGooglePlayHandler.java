/*
 * Google Play billing handler that sends purchase and restore requests through a BillingService
 * and passes the callbacks of a registered PurchaseObserver to Devil72Activity as ordinal codes. A
 * purchase rejected with a developer error is retried as a restore of all transactions.
 * lastRestoreProductId marks that item, so the next state change for it, or a failed restore, ends
 * the purchase with a result. onCreate must run before the other methods, because it creates the
 * service, observer and handler they use.
 */
package com.fenterio.devil72.iap;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.util.Log;

import com.fenterio.devil72.Devil72Activity;
import com.fenterio.devil72.DthVersioning;

public class DthIapHelperGooglePlayHandler implements DthIapHelperHandler {
	private BillingService billingService = null;
	private Activity activity = null;
	private Handler handler = null;
	private PurchaseObserver purchaseObserver = null;
	/**
	 * Product ID of a purchase being completed through a restore; empty when none is pending.
	 */
	private String lastRestoreProductId = "";
	
	@Override
	public void onCreate(Activity activity) {
		handler = new Handler();
		this.activity = activity;		
		
		purchaseObserver = new PurchaseObserver(activity, new Handler()){
			@Override
			public void onBillingSupported(boolean supported) {
			}

			@Override
			public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
					long purchaseTime, String developerPayload) {
				Devil72Activity.onNotifyPurchaseStateChange(purchaseState.ordinal());

				// report the purchase result if this item was being restored
				if(itemId.equals(lastRestoreProductId)){
					switch(purchaseState){
					case PURCHASED:
						Devil72Activity.onNotifyPurchaseResult(Consts.ResponseCode.RESULT_OK.ordinal());
						break;
						
					default:
						Devil72Activity.onNotifyPurchaseResult(Consts.ResponseCode.RESULT_USER_CANCELED.ordinal());
						break;
					}
					lastRestoreProductId = "";
				}
				
				// EP1 compensation for purchased items
				switch (purchaseState) {
					case PURCHASED:
						Devil72Activity.ep1CompensationOnPurchased(itemId);
						break;
				}
			}

			@Override
			public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
					Consts.ResponseCode responseCode) {
				switch (responseCode) {
				case RESULT_DEVELOPER_ERROR:
					// If Developer error, try to restore if possible
					handler.post(new Runnable() {
						public void run() {
							// If the restore request can't be sent, the original developer error
							// is reported instead.
							if(billingService.restoreTransactions()){
								lastRestoreProductId = request.mProductId;
							}
							else{
								Devil72Activity.onNotifyPurchaseResult(responseCode.ordinal());
							}
						}
					});
					break;
				default:
					Devil72Activity.onNotifyPurchaseResult(responseCode.ordinal());
					break;
				}
			}

			@Override
			public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
					Consts.ResponseCode responseCode) {
				switch (responseCode) {
				case RESULT_OK:
					break;
					
				default:
					// A failed restore ends the pending purchase with the restore's error, as no
					// later state change reports a result for it.
					if (!lastRestoreProductId.equals(""))
						Devil72Activity.onNotifyPurchaseResult(responseCode.ordinal());
					lastRestoreProductId = "";
					break;
				}
				
				// Forwarded for every response code, after any pending purchase result.
				Devil72Activity.onRestoreTransactionsResponse(responseCode.ordinal());
			}
		};
		
		billingService = new BillingService();
		billingService.setContext(activity);

		ResponseHandler.register(purchaseObserver);

		// Unsupported billing is only logged; later requests still go to the service.
		if(false == billingService.checkBillingSupported()){
			Log.v("iap", "billing not supported.");
		}
	}

	@Override
	public void onDestroy() {
		billingService.unbind();
		ResponseHandler.unregister(purchaseObserver);
		activity = null;
		handler = null;
		lastRestoreProductId = "";
	}
	
	@Override
	public void purchaseItem(String productId) {
		// Sony builds and debuggable builds use the test item ID
		if ((DthVersioning.getVersion() != DthVersioning.Version.BUILD_SONY) &&
			((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)) {
			billingService.requestPurchase(productId, null);
		} else {
			billingService.requestPurchase("android.test.purchased", null);
		}
	}
	
	@Override
	public void restoreTransactions() {
		billingService.restoreTransactions();
	}
}
