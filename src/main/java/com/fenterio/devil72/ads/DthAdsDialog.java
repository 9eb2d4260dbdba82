/*
 * Ad dialog whose static lifecycle and display methods have empty bodies, so calls to them do
 * nothing and isDisplaying always returns false.
 */
package com.fenterio.devil72.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class DthAdsDialog extends Dialog {
	public DthAdsDialog(Context context) {
		super(context);
	}

    static public void onCreate(Activity activity) {
    }

    static public void onDestroy() {
    }
    
    static public void showAd(boolean show) {
    }
    
    static public boolean isDisplaying() {
    	return false;
    }

    static public void showAd_sync(final boolean show) {
    }

    static public void setEnableBanner(final boolean enable) {
    }
}
