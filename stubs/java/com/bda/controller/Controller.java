package com.bda.controller;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the MOGA controller SDK's Controller, the link to a MOGA controller (a device).
 * It keeps the listener and handler that setListener gets and hands them what the connected
 * controller sends, while the app is initialised, not paused and not exited. The host's part
 * plays the controller through connect, disconnect, sendKeyEvent and sendMotionEvent.
 */
public final class Controller {
    /** getState's state: the connected controller's product version (0 Pocket, 1 Pro). */
    public static final int STATE_CURRENT_PRODUCT_VERSION = 4;
    public static final int PRODUCT_VERSION_POCKET = 0;
    public static final int PRODUCT_VERSION_PRO = 1;

    private static Controller instance;

    private ControllerListener listener;
    private Handler handler;
    private boolean active;
    private int productVersion = -1;

    /** The one link of this process, made anew after exit. */
    public static synchronized Controller getInstance(Context context) {
        if (instance == null)
            instance = new Controller();
        return instance;
    }

    public synchronized boolean init() {
        active = true;
        return true;
    }

    public synchronized void setListener(ControllerListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public synchronized void onPause() {
        active = false;
    }

    public synchronized void onResume() {
        active = true;
    }

    public void exit() {
        synchronized (Controller.class) {
            if (instance == this)
                instance = null;
        }
        synchronized (this) {
            active = false;
            listener = null;
        }
    }

    /** For STATE_CURRENT_PRODUCT_VERSION, the connected controller's version, -1 with none. */
    public synchronized int getState(int state) {
        return state == STATE_CURRENT_PRODUCT_VERSION ? productVersion : 0;
    }

    /** The host's part: a controller of the given product version connects. */
    public synchronized void connect(int productVersion) {
        this.productVersion = productVersion;
        dispatch(new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_CONNECTED));
    }

    /** The host's part: the controller disconnects. */
    public synchronized void disconnect() {
        productVersion = -1;
        dispatch(new StateEvent(StateEvent.STATE_CONNECTION, StateEvent.ACTION_DISCONNECTED));
    }

    /** The host's part: the connected controller sends a key. */
    public synchronized void sendKeyEvent(KeyEvent event) {
        if (productVersion >= 0)
            dispatch(event);
    }

    /** The host's part: the connected controller's stick moves. */
    public synchronized void sendMotionEvent(MotionEvent event) {
        if (productVersion >= 0)
            dispatch(event);
    }

    private void dispatch(final Object event) {
        final ControllerListener target = listener;
        if (!active || target == null || handler == null)
            return;
        handler.post(new Runnable() {
            public void run() {
                if (event instanceof KeyEvent)
                    target.onKeyEvent((KeyEvent) event);
                else if (event instanceof MotionEvent)
                    target.onMotionEvent((MotionEvent) event);
                else
                    target.onStateEvent((StateEvent) event);
            }
        });
    }
}
