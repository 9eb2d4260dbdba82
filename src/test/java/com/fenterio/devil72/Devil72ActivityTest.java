/*
 * Robolectric tests of Devil72Activity's life cycle and of the static calls the native game makes.
 * Most tests start the activity through GameHost with a billing service registered, act on it or
 * on shadow system services, then check shadows or gameCalls, the log of calls that reached the
 * game.
 */
package com.fenterio.devil72;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;

import com.android.vending.billing.MarketBillingService;
import com.facebook.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

public class Devil72ActivityTest extends GameHost {
    @Test
    public void startHandsFoldersToGameAndHoldsWakeLockWhileResumed() {
        // The manifest's application class exists before any test code runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DthApplication);
        start(new MarketBillingService());
        // The game receives the internal and external files folders, followed by two false flags.
        assertTrue(gameCalls().contains("initNativeGlobal(" + activity.getFilesDir().getAbsolutePath() + ", "
                + activity.getExternalFilesDir(null).getAbsolutePath() + ", false, false)"));
        // Resuming holds the wake lock and pausing releases it; destroy, which pauses first,
        // leaves it released.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        controller.pause();
        assertFalse(wakeLock.isHeld());
        controller.resume();
        assertTrue(wakeLock.isHeld());
        destroy();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void missingStorageShowsAlertWhoseOkFinishes() {
        // Removed storage leads to a non-cancelable alert whose OK button finishes the activity;
        // idle runs the work the click queues.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start(new MarketBillingService());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.external_storage_required), shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumePublishesInstallOnlyWithNetwork() {
        start(new MarketBillingService());
        // Resuming with a network logs one install message under the "Facebook" tag; once the
        // active network is removed, the next pause and resume add none.
        assertEquals(1, messages("Facebook").size());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(1, messages("Facebook").size());
    }

    @Test
    public void keyboardChangeReachesGame() {
        start(new MarketBillingService());
        // A configuration copy with a visible hard keyboard reaches the game as
        // setHardKeyboardHidden(false).
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        controller.configurationChange(config);
        assertTrue(gameCalls().contains("setHardKeyboardHidden(false)"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fontBitmapIsSummedAdvancesWideAndOneAndAHalfSizeHigh() {
        String text = "Devil 72: the gate of hell opens";
        Paint paint = new Paint();
        paint.setTextSize(21);
        paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        float[] advances = new float[text.length()];
        paint.getTextWidths(text, advances);
        // The expected width is the summed advances rounded up. The height for size 21 is 31,
        // which is 21 × 1.5 = 31.5 with the fraction dropped. Empty text gives no bitmap.
        float sum = 0;
        for (float advance : advances)
            sum += advance;
        Bitmap bitmap = Devil72Activity.createFontBitmap("sans-serif", text, 21);
        assertEquals((int) Math.ceil(sum), bitmap.getWidth());
        assertEquals(31, bitmap.getHeight());
        assertNull(Devil72Activity.createFontBitmap("sans-serif", "", 20));
    }

    @Test
    public void staticCallsServeTheGame() {
        start(new MarketBillingService());
        // 0.25 is taken as seconds: the vibrator shadow records 250 ms.
        Devil72Activity.vibrate(0.25f);
        assertEquals(250, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).getMilliseconds());
        // The app's own package counts as installed; an unknown one does not.
        assertTrue(Devil72Activity.isAppInstalled(activity.getPackageName()));
        assertFalse(Devil72Activity.isAppInstalled("com.example.absent"));
    }

    @Test
    public void restoreDialogIsShownOnceAndHidden() {
        start(new MarketBillingService());
        // Two show calls yield one shown dialog, held in restoreDialog; hiding dismisses it and
        // nulls the field. idle must run before each check so the work happens on the main looper.
        Devil72Activity.showRestoreDialog(true);
        Devil72Activity.showRestoreDialog(true);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(Devil72Activity.restoreDialog.isShowing());
        android.app.ProgressDialog shown = Devil72Activity.restoreDialog;
        Devil72Activity.showRestoreDialog(false);
        idle();
        assertFalse(shown.isShowing());
        assertNull(Devil72Activity.restoreDialog);
    }

    @Test
    public void xperiaPlayFollowsModel() {
        // Only the exact model string R800i matches and the lower-case one does not, so the check
        // is case-sensitive.
        ShadowBuild.setModel("R800i");
        assertTrue(DthDeviceOptimization.isXperiaPlay());
        ShadowBuild.setModel("r800i");
        assertFalse(DthDeviceOptimization.isXperiaPlay());
    }
}
