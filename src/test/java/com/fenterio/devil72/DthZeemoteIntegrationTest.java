/*
 * Tests Bluetooth Zeemote controllers against the started activity. Bonded devices are set on the
 * shadow adapter before start, and connection progress is read from "zeemote" log messages. Button
 * and stick input sent through BluetoothStreamConnector must reach the game. Connecting runs off
 * the test thread, so tests poll with await or sleep.
 */
package com.fenterio.devil72;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.android.vending.billing.MarketBillingService;
import com.zeemote.zc.BluetoothStreamConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

public class DthZeemoteIntegrationTest extends GameHost {
    private BluetoothAdapter bluetooth;

    @Before
    public void bluetoothOn() {
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Each test starts with Bluetooth on; bluetoothOffConnectsNothing turns it off again.
        shadowOf(bluetooth).setEnabled(true);
    }

    private BluetoothStreamConnector pair(String address, String name) {
        BluetoothDevice device = bluetooth.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Adds the device to the adapter's bonded set, keeping devices paired earlier, and returns
        // a connector for feeding it input.
        HashSet<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(bluetooth.getBondedDevices());
        bonded.add(device);
        shadowOf(bluetooth).setBondedDevices(bonded);
        return BluetoothStreamConnector.of(device);
    }

    private static int count(String zeemoteMessage) {
        return Collections.frequency(messages("zeemote"), zeemoteMessage);
    }

    /**
     * Polls every 10 ms and fails once 5000 ms have passed, about 500 checks.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean(); waited += 10) {
            assertTrue("timed out", waited < 5000);
            Thread.sleep(10);
        }
    }

    @Test
    public void pairedDeviceGoesToControllerOneOnlyAndItsStickIsScaled() throws Exception {
        BluetoothStreamConnector a = pair("00:00:00:00:00:0A", "Zeemote A");
        start(new MarketBillingService());
        // Waits until at least three device searches have finished; one device must give exactly
        // one controller 1 connection and no controller 2 attempt.
        await(() -> count("finish searching device") >= 3);
        assertEquals(1, count("connect controller 1 success."));
        assertEquals(0, count("try connect controller 2 to Zeemote A..."));
        assertTrue(gameCalls().contains("setGameControllerConnected(true)"));

        ShadowLog.clear();
        // Stick values are scaled to -1..1 with y inverted: STICK_MAX, STICK_MIN gives 1.0, 1.0,
        // and STICK_MIN, 0 gives -1.0, 0.0.
        a.sendJoystick(3, BluetoothStreamConnector.STICK_MAX, BluetoothStreamConnector.STICK_MIN);
        a.sendJoystick(3, BluetoothStreamConnector.STICK_MIN, 0);
        assertEquals(Arrays.asList("onZeemoteJoyStickMoved(3, 1.0, 1.0)", "onZeemoteJoyStickMoved(3, -1.0, 0.0)"), gameCalls());
    }

    @Test
    public void bluetoothOffConnectsNothing() throws Exception {
        shadowOf(bluetooth).setEnabled(false);
        BluetoothStreamConnector a = pair("00:00:00:00:00:0A", "Zeemote A");
        start(new MarketBillingService());
        // There is no event to wait for, so a fixed 1.5 s pause; the device never connects and its
        // button send fails.
        Thread.sleep(1500);
        assertFalse(gameCalls().contains("setGameControllerConnected(true)"));
        assertFalse(a.sendButton(5, 5, true));
    }

    @Test
    public void twoDevicesMapByFirstPressAndDestroyDisconnectsBoth() throws Exception {
        BluetoothStreamConnector a = pair("00:00:00:00:00:0A", "Zeemote A");
        BluetoothStreamConnector b = pair("00:00:00:00:00:0B", "Zeemote B");
        start(new MarketBillingService());
        await(() -> count("connect controller 2 success.") == 1);
        assertEquals(1, count("connect controller 1 success."));

        ShadowLog.clear();
        List<String> expected = new ArrayList<String>();
        // In each of four rounds b is pressed before a; b's presses must yield the codes in first
        // and a's the codes in other, each as a press then a release.
        int[] first = { 0x58, 0x5A, 0x43, 0x20 }, other = { 0x44, 0x53, 0x46, 0x0D };
        for (int action = 5; action <= 8; action++) {
            for (BluetoothStreamConnector device : new BluetoothStreamConnector[] { b, a }) {
                int key = (device == b ? first : other)[action - 5];
                // A true send shows the device is connected.
                assertTrue(device.sendButton(action, action, true));
                device.sendButton(action, action, false);
                expected.add("onZeemoteButtonPressed(" + key + ")");
                expected.add("onZeemoteButtonReleased(" + key + ")");
            }
        }
        assertEquals(expected, gameCalls());

        destroy();
        // destroy disconnects both devices, which shows when their stick sends start to fail.
        await(() -> !a.sendJoystick(0, 0, 0) && !b.sendJoystick(0, 0, 0));
    }
}
