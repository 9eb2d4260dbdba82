package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's callback: the answer of a licence check.
 */
public interface LicenseCheckerCallback {
    public void allow(int reason);

    public void dontAllow(int reason);

    public void applicationError(int errorCode);
}
