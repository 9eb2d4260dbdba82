package com.zeemote.zc;

import android.bluetooth.BluetoothDevice;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.JoystickEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Zeemote controller device reached over Bluetooth: one connector a paired
 * device, named by the device's name, that one Controller at a time holds. The host's part plays
 * the device through sendButton and sendJoystick.
 */
public final class BluetoothStreamConnector implements IStreamConnector {
    /** The stick's range on each axis. */
    public static final int STICK_MIN = -127;
    public static final int STICK_MAX = 127;

    private static final Map<String, BluetoothStreamConnector> byAddress = new HashMap<String, BluetoothStreamConnector>();

    private final String name;
    private Controller controller;

    private BluetoothStreamConnector(String name) {
        this.name = name;
    }

    /** The connector of a paired device, the same one each time it is asked for. */
    public static synchronized BluetoothStreamConnector of(BluetoothDevice device) {
        BluetoothStreamConnector connector = byAddress.get(device.getAddress());
        if (connector == null) {
            connector = new BluetoothStreamConnector(device.getName());
            byAddress.put(device.getAddress(), connector);
        }
        return connector;
    }

    public String getName() {
        return name;
    }

    synchronized void open(Controller by) throws IOException {
        if (controller != null && controller != by)
            throw new IOException(name + " is connected to controller " + controller.getId());
        controller = by;
    }

    synchronized void close(Controller by) {
        if (controller == by)
            controller = null;
    }

    /** The host's part: a button is pressed or released; false when no controller holds the device. */
    public boolean sendButton(int buttonId, int gameAction, boolean pressed) {
        Controller to = holder();
        if (to != null)
            to.buttonEvent(new ButtonEvent(to, buttonId, gameAction), pressed);
        return to != null;
    }

    /** The host's part: the stick moves, x and y within STICK_MIN..STICK_MAX; false when no controller holds the device. */
    public boolean sendJoystick(int joystickId, int x, int y) {
        Controller to = holder();
        if (to != null)
            to.joystickEvent(new JoystickEvent(joystickId, x, y, STICK_MIN, STICK_MAX, STICK_MIN, STICK_MAX));
        return to != null;
    }

    private synchronized Controller holder() {
        return controller;
    }
}
