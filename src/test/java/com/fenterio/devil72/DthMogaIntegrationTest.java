/*
 * Tests the MOGA controller path once the activity is started and a Pro controller connected. Key
 * and stick events sent through the controller library must reach the game, and connection,
 * version and the activity's pause, resume and destroy must follow.
 */
package com.fenterio.devil72;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.MarketBillingService;
import com.bda.controller.Controller;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class DthMogaIntegrationTest extends GameHost {
    private Controller moga;

    @Before
    public void connectPro() {
        start(new MarketBillingService());
        moga = Controller.getInstance(activity);
        moga.connect(Controller.PRODUCT_VERSION_PRO);
        // idle lets the connection reach the activity before each test.
        idle();
    }

    private void key(int keyCode) {
        // A press and a release per key, then idle so both reach the game.
        moga.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        moga.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    @Test
    public void keysReachGameAsDthKeys() {
        ShadowLog.clear();
        key(KeyEvent.KEYCODE_BUTTON_A);
        key(KeyEvent.KEYCODE_BUTTON_L1);
        key(KeyEvent.KEYCODE_BUTTON_L2);
        key(KeyEvent.KEYCODE_BUTTON_START);
        key(android.view.KeyEvent.KEYCODE_BUTTON_C);
        // Five keys give four press and release pairs: A gives 67, L1 and L2 both give 83, START
        // gives 13, and KEYCODE_BUTTON_C gives nothing.
        assertEquals(Arrays.asList("onZeemoteButtonPressed(67)", "onZeemoteButtonReleased(67)",
                "onZeemoteButtonPressed(83)", "onZeemoteButtonReleased(83)",
                "onZeemoteButtonPressed(83)", "onZeemoteButtonReleased(83)",
                "onZeemoteButtonPressed(13)", "onZeemoteButtonReleased(13)"), gameCalls());
    }

    @Test
    public void stickReachesGameWithYFlipped() {
        moga.sendMotionEvent(new MotionEvent(0.5f, 0.25f));
        idle();
        // The stick arrives as controller 0 with y negated: 0.25 becomes -0.25.
        assertTrue(gameCalls().contains("onZeemoteJoyStickMoved(0, 0.5, -0.25)"));
    }

    @Test
    public void connectionStateAndVersionFollowTheController() {
        assertTrue(gameCalls().contains("setMogaGameControllerConnected(true)"));
        assertEquals(DthMogaIntegration.MOGA_PRO, DthMogaIntegration.getControllerVersion());
        // Connecting a Pocket switches the reported version; disconnecting reports false and
        // MOGA_NO_CONNECTED.
        moga.connect(Controller.PRODUCT_VERSION_POCKET);
        idle();
        assertEquals(DthMogaIntegration.MOGA_POCKET, DthMogaIntegration.getControllerVersion());
        moga.disconnect();
        idle();
        assertTrue(gameCalls().contains("setMogaGameControllerConnected(false)"));
        assertEquals(DthMogaIntegration.MOGA_NO_CONNECTED, DthMogaIntegration.getControllerVersion());
    }

    @Test
    public void activityPauseResumeAndDestroyReachTheController() {
        // While paused, keys are dropped; after resume one key gives two calls. After destroy keys
        // are dropped again, and getInstance hands out a new controller.
        controller.pause();
        ShadowLog.clear();
        key(KeyEvent.KEYCODE_BUTTON_START);
        assertEquals(0, gameCalls().size());
        controller.resume();
        key(KeyEvent.KEYCODE_BUTTON_START);
        assertEquals(2, gameCalls().size());
        destroy();
        key(KeyEvent.KEYCODE_BUTTON_START);
        assertEquals(2, gameCalls().size());
        assertNotSame(moga, Controller.getInstance(activity));
    }
}
