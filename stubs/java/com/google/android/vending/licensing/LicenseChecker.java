package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the licence library's checker, which asks the store's licence server. No licence
 * server can be reached from here, so every check is refused: no key, setting or date passes it.
 */
public class LicenseChecker {
    /** The reason given with each refusal: the app is not licensed. */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", "no licence server: access refused");
        callback.dontAllow(NOT_LICENSED);
    }

    public synchronized void onDestroy() {
        Log.i("LicenseChecker", "released");
    }
}
