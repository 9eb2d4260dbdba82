/*
 * Static front end for in-app purchases. onCreate picks a billing handler by build version: Google
 * Play and Sony builds get the Google Play handler, and other builds get none. The other calls
 * forward to that handler. Without a handler, a purchase reports RESULT_ERROR at once and a
 * restore is ignored. onDestroy clears the handler, so onCreate must run again before billing
 * works.
 */
package com.fenterio.devil72.iap;

import android.app.Activity;

import com.fenterio.devil72.Devil72Activity;
import com.fenterio.devil72.DthVersioning;

public class DthIapHelper {
	static private DthIapHelperHandler handler = null;

	public static void onCreate(Activity activity) {
		switch (DthVersioning.getVersion()) {
			case BUILD_GOOGLE_PLAY:
			case BUILD_SONY:
				handler = new DthIapHelperGooglePlayHandler();
				break;
		}
		// Builds without a billing handler leave it unset
		if (handler != null) {
			handler.onCreate(activity);
		}
	}

	public static void onDestroy() {
		if (handler != null) {
			handler.onDestroy();
			handler = null;
		}
	}
	
	public static void purchaseItem(String productId) {
		if (handler != null) {
			handler.purchaseItem(productId);
		} else {
			Devil72Activity.onNotifyPurchaseResult(Consts.ResponseCode.RESULT_ERROR.ordinal());
		}
	}
	
	public static void restoreTransactions() {
		if (handler != null) {
			handler.restoreTransactions();
		}
	}
}
