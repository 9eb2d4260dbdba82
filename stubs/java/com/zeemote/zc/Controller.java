/*
 * Connect accepts only a BluetoothStreamConnector and releases any earlier device first; button
 * and stick events reach the listeners only when the host's part plays the held device through
 * sendButton or sendJoystick.
 */
package com.zeemote.zc;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Zeemote SDK's Controller: one controller slot of the app, connected to a
 * device through its stream connector; the device's buttons and stick reach its listeners.
 */
public class Controller {
    private final int id;
    private final List<IButtonListener> buttonListeners = new CopyOnWriteArrayList<IButtonListener>();
    private final List<IJoystickListener> joystickListeners = new CopyOnWriteArrayList<IJoystickListener>();
    private volatile BluetoothStreamConnector connector;

    public Controller(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void addButtonListener(IButtonListener listener) {
        buttonListeners.add(listener);
    }

    public void addJoystickListener(IJoystickListener listener) {
        joystickListeners.add(listener);
    }

    public boolean isConnected() {
        return connector != null;
    }

    public IStreamConnector getStreamConnector() {
        return connector;
    }

    /** Throws IOException when the device is not a Zeemote device or another controller holds it. */
    public synchronized void connect(IStreamConnector streamConnector) throws IOException {
        if (!(streamConnector instanceof BluetoothStreamConnector))
            throw new IOException(streamConnector.getName() + " is not a Zeemote device");
        disconnect();
        ((BluetoothStreamConnector) streamConnector).open(this);
        connector = (BluetoothStreamConnector) streamConnector;
    }

    public synchronized void disconnect() throws IOException {
        if (connector != null)
            connector.close(this);
        connector = null;
    }

    void buttonEvent(ButtonEvent event, boolean pressed) {
        for (IButtonListener listener : buttonListeners) {
            if (pressed)
                listener.buttonPressed(event);
            else
                listener.buttonReleased(event);
        }
    }

    void joystickEvent(JoystickEvent event) {
        for (IJoystickListener listener : joystickListeners)
            listener.joystickMoved(event);
    }
}
