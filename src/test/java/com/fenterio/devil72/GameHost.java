/*
 * Base for the activity tests. Before each test external storage is mounted; start registers the
 * given MarketBillingService for the store's billing intent and sets up the activity; afterwards
 * any activity still running is destroyed. gameCalls and messages read shadow log lines, which is
 * how tests see the calls that reached the game.
 */
package com.fenterio.devil72;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.fenterio.devil72.iap.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standins.NativeGame;

/** Starts the activity as the start does, with storage mounted, and reads what reached the game. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    ActivityController<Devil72Activity> controller;
    Devil72Activity activity;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    Devil72Activity start(MarketBillingService store) {
        // Registered before the activity is built, so any bind to this intent during setup reaches
        // the given service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
                new ComponentName(Consts.MARKET_PACKAGE, "Store"), store);
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Devil72Activity.class).setup();
        return activity = controller.get();
    }

    void destroy() {
        controller.pause().stop().destroy();
        // Nulling the controller keeps the @After hook from destroying twice.
        controller = null;
    }

    @After
    public void destroyActivity() {
        if (controller != null)
            destroy();
    }

    static void idle() {
        // Runs the main looper's queued tasks, such as posted dialog or observer work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls that reached the native game, as name(arguments). */
    static List<String> gameCalls() {
        return messages(NativeGame.TAG);
    }

    static List<String> messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }
}
