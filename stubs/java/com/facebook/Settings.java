package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's Settings, the ad service's install publishing. Nothing is sent:
 * the call logs the app id it was asked to publish the install for.
 */
public final class Settings {
    public static void publishInstallAsync(Context context, String applicationId) {
        Log.i("Facebook", "publishInstallAsync " + context.getPackageName() + " for app id " + applicationId);
    }
}
