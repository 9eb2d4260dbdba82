/*
 * Connects a MOGA game controller to the game by passing its input to static callbacks on
 * Devil72Activity. The constructor gets the library's Controller for the activity, initializes it
 * and registers this object as its listener, with the given Handler. The owning activity must
 * forward its onPause, onResume and onDestroy calls so the library follows the activity lifecycle.
 * Button presses and releases become DTH_KEY_* codes, and stick motion becomes joystick 0
 * movement. Connection changes update a static version value, which getControllerVersion turns
 * into one of the MOGA_* constants.
 */
package com.fenterio.devil72;

import android.app.Activity;
import android.os.Handler;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public class DthMogaIntegration implements ControllerListener {
    /**
     * Results of getControllerVersion: MOGA_NO_CONNECTED (0) when no controller is connected or
     * the reported product is neither Pocket nor Pro.
     */
    static final int MOGA_NO_CONNECTED = 0x00;
    static final int MOGA_PRO = 0x01;
    static final int MOGA_POCKET = 0x02;
    /**
     * Static, so getControllerVersion can read it without an instance. It is -1 while disconnected
     * and holds the library's product version after a connect. Only onStateEvent writes it.
     */
    private static int controllerVersion = -1;

    private Controller controller = null;
    private Activity activity = null;

    public DthMogaIntegration(Activity activity, Handler handler) {
        this.activity = activity;
        controller = Controller.getInstance(activity);
        // init runs before setListener, so the controller is set up before this object can receive
        // any event.
        controller.init();
        controller.setListener(this, handler);
    }

    public void onPause() {
        controller.onPause();
    }

    public void onResume() {
        controller.onResume();
    }

    public void onDestroy() {
        controller.exit();
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN counts as a press. Every other action is handled as a release, and key
        // codes missing from both switches are ignored.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_UP  : Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_UP        ); break;
                case KeyEvent.KEYCODE_DPAD_DOWN: Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_DOWN      ); break;
                case KeyEvent.KEYCODE_DPAD_LEFT: Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_LEFT      ); break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_RIGHT     ); break;

                // Face buttons map to letter keys: A to C, B to F, X to X, Y to D. Each pair of
                // shoulder buttons shares one key, so holding L1 and L2 together sends DTH_KEY_S
                // twice.
                case KeyEvent.KEYCODE_BUTTON_A : Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_C           ); break;
                case KeyEvent.KEYCODE_BUTTON_B : Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_F           ); break;
                case KeyEvent.KEYCODE_BUTTON_X : Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_X           ); break;
                case KeyEvent.KEYCODE_BUTTON_Y : Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_D           ); break;
                case KeyEvent.KEYCODE_BUTTON_L1: case KeyEvent.KEYCODE_BUTTON_L2: Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_S); break;
                case KeyEvent.KEYCODE_BUTTON_R1: case KeyEvent.KEYCODE_BUTTON_R2: Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_Z); break;
                case KeyEvent.KEYCODE_BUTTON_START: Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_RETURN   ); break;
                case KeyEvent.KEYCODE_BUTTON_SELECT: Devil72Activity.onZeemoteButtonPressed(DthZeemoteIntegration.DTH_KEY_SPACE   ); break;
            }
        } else {
            // This table mirrors the press table. A button changed in one table but not the other
            // would press one key and release another, leaving a key held.
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_UP  : Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_UP        ); break;
                case KeyEvent.KEYCODE_DPAD_DOWN: Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_DOWN      ); break;
                case KeyEvent.KEYCODE_DPAD_LEFT: Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_LEFT      ); break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_RIGHT     ); break;

                case KeyEvent.KEYCODE_BUTTON_A : Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_C           ); break;
                case KeyEvent.KEYCODE_BUTTON_B : Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_F           ); break;
                case KeyEvent.KEYCODE_BUTTON_X : Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_X           ); break;
                case KeyEvent.KEYCODE_BUTTON_Y : Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_D           ); break;
                case KeyEvent.KEYCODE_BUTTON_L1: case KeyEvent.KEYCODE_BUTTON_L2: Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_S); break;
                case KeyEvent.KEYCODE_BUTTON_R1: case KeyEvent.KEYCODE_BUTTON_R2: Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_Z); break;
                case KeyEvent.KEYCODE_BUTTON_START: Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_RETURN   ); break;
                case KeyEvent.KEYCODE_BUTTON_SELECT: Devil72Activity.onZeemoteButtonReleased(DthZeemoteIntegration.DTH_KEY_SPACE   ); break;
            }
        }
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        float x = event.getAxisValue(MotionEvent.AXIS_X);
        float y = event.getAxisValue(MotionEvent.AXIS_Y);
        // Always reported as joystick 0. Y is negated, like the Zeemote path, which also turns a
        // low raw Y into a positive value.
        Devil72Activity.onZeemoteJoyStickMoved(0, x, -y);
    }

    @Override
    public void onStateEvent(StateEvent event) {

        // Only connection changes are handled. Other states and other actions fall through with no
        // effect.
        switch(event.getState()) {
            case StateEvent.STATE_CONNECTION:
                switch (event.getAction()) {
                    case StateEvent.ACTION_DISCONNECTED:
                        Devil72Activity.setMogaGameControllerConnected(false);
                        controllerVersion = -1;
                        break;
                    case StateEvent.ACTION_CONNECTED:
                        Devil72Activity.setMogaGameControllerConnected(true);
                        // The product version is read once, when the connection is made. It stays
                        // stored until the next disconnect resets it to -1.
                        controllerVersion = controller.getState(Controller.STATE_CURRENT_PRODUCT_VERSION);
                        break;
                }
                break;
        }
    }

    /**
     * Maps the stored product version to a MOGA_* constant. For example, -1 after a disconnect
     * matches neither case, so the method returns MOGA_NO_CONNECTED.
     */
    public static int getControllerVersion()
    {
        int version = MOGA_NO_CONNECTED;

        // product version reported by the controller: 0 = Pocket, 1 = Pro
        switch (controllerVersion){
        case Controller.PRODUCT_VERSION_POCKET:
            version = MOGA_POCKET;
            break;
        case Controller.PRODUCT_VERSION_PRO:
            version = MOGA_PRO;
            break;
        }

        return version;
    }
}
