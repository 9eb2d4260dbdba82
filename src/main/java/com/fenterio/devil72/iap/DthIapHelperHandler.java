/*
 * Contract for a billing back end: lifecycle hooks around purchase and restore requests.
 */
package com.fenterio.devil72.iap;

import android.app.Activity;

public interface DthIapHelperHandler {
	public void onCreate(Activity activity);
	public void onDestroy();
	
	public void purchaseItem(String productId);
	public void restoreTransactions();
}
