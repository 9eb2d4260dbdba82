package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.android.vending.billing.MarketBillingService;
import com.fenterio.devil72.Devil72Activity;
import com.fenterio.devil72.iap.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the game in its Android host, Robolectric. Robolectric creates the application
 * from the manifest; then Devil72Activity is created, resumed, paused and destroyed on a device
 * with storage mounted, a network connected, Bluetooth on and the store stand-in as its store.
 * The log lines of the app and the stand-ins are printed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class Devil72Start {
    @Test
    public void start() {
        // Robolectric's device has a connected network already.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
                new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()),
                new MarketBillingService());

        Robolectric.buildActivity(Devil72Activity.class).setup().pause().stop().destroy();

        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            System.out.println(item.tag + ": " + item.msg);
    }
}
