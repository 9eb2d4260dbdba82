/*
 * Connects up to two Zeemote Bluetooth controllers and turns their input into key and joystick
 * calls on Devil72Activity. onCreate creates two Controller objects, attaches button and joystick
 * listeners to each, and starts a background thread. Every second, while Bluetooth is on, that
 * thread searches for devices for each unconnected controller. The first controller to report a
 * button event becomes the major one, and its buttons send different keys from the other
 * controller's. onDestroy clears the shared controllers array, which ends the polling loop, then
 * disconnects each controller on a separate thread.
 */
package com.fenterio.devil72;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.zeemote.zc.Controller;
import com.zeemote.zc.DeviceFactory;
import com.zeemote.zc.IDeviceSearch;
import com.zeemote.zc.IProgressMonitor;
import com.zeemote.zc.IStreamConnector;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.JoystickEvent;

import java.io.IOException;
import java.util.Vector;

public class DthZeemoteIntegration {
    /**
     * DTH_KEY_* are the key codes passed to Devil72Activity's press and release callbacks, and
     * DthMogaIntegration uses them as well.
     */
    static public final int DTH_KEY_LSHIFT = 0xA0;
    static public final int DTH_KEY_RSHIFT = 0xA1;
    static public final int DTH_KEY_DELETE = 0x2E;
    static public final int DTH_KEY_RIGHT = 0x27;
    static public final int DTH_KEY_LEFT = 0x25;
    static public final int DTH_KEY_UP = 0x26;
    static public final int DTH_KEY_DOWN = 0x28;
    static public final int DTH_KEY_DECIMAL = 0x6E;
    static public final int DTH_KEY_0 = 0x30;
    static public final int DTH_KEY_1 = 0x31;
    static public final int DTH_KEY_2 = 0x32;
    static public final int DTH_KEY_3 = 0x33;
    static public final int DTH_KEY_4 = 0x34;
    static public final int DTH_KEY_5 = 0x35;
    static public final int DTH_KEY_6 = 0x36;
    static public final int DTH_KEY_7 = 0x37;
    static public final int DTH_KEY_8 = 0x38;
    static public final int DTH_KEY_9 = 0x39;
    static public final int DTH_KEY_A = 0x41;
    static public final int DTH_KEY_B = 0x42;
    static public final int DTH_KEY_C = 0x43;
    static public final int DTH_KEY_D = 0x44;
    static public final int DTH_KEY_E = 0x45;
    static public final int DTH_KEY_F = 0x46;
    static public final int DTH_KEY_G = 0x47;
    static public final int DTH_KEY_H = 0x48;
    static public final int DTH_KEY_I = 0x49;
    static public final int DTH_KEY_J = 0x4A;
    static public final int DTH_KEY_K = 0x4B;
    static public final int DTH_KEY_L = 0x4C;
    static public final int DTH_KEY_M = 0x4D;
    static public final int DTH_KEY_N = 0x4E;
    static public final int DTH_KEY_O = 0x4F;
    static public final int DTH_KEY_P = 0x50;
    static public final int DTH_KEY_Q = 0x51;
    static public final int DTH_KEY_R = 0x52;
    static public final int DTH_KEY_S = 0x53;
    static public final int DTH_KEY_T = 0x54;
    static public final int DTH_KEY_U = 0x55;
    static public final int DTH_KEY_V = 0x56;
    static public final int DTH_KEY_W = 0x57;
    static public final int DTH_KEY_X = 0x58;
    static public final int DTH_KEY_Y = 0x59;
    static public final int DTH_KEY_Z = 0x5A;
    static public final int DTH_KEY_LWIN = 0x5B;
    static public final int DTH_KEY_RWIN = 0x5C;
    static public final int DTH_KEY_APPS = 0x5D;
    static public final int DTH_KEY_SLEEP = 0x5F;
    static public final int DTH_KEY_NUMPAD0 = 0x60;
    static public final int DTH_KEY_NUMPAD1 = 0x61;
    static public final int DTH_KEY_NUMPAD2 = 0x62;
    static public final int DTH_KEY_NUMPAD3 = 0x63;
    static public final int DTH_KEY_NUMPAD4 = 0x64;
    static public final int DTH_KEY_NUMPAD5 = 0x65;
    static public final int DTH_KEY_NUMPAD6 = 0x66;
    static public final int DTH_KEY_NUMPAD7 = 0x67;
    static public final int DTH_KEY_NUMPAD8 = 0x68;
    static public final int DTH_KEY_NUMPAD9 = 0x69;
    static public final int DTH_KEY_MULTIPLY = 0x6A;
    static public final int DTH_KEY_ADD = 0x6B;
    static public final int DTH_KEY_SUBTRACT = 0x6D;
    static public final int DTH_KEY_DIVIDE = 0x6F;
    static public final int DTH_KEY_F1 = 0x70;
    static public final int DTH_KEY_F2 = 0x71;
    static public final int DTH_KEY_F3 = 0x72;
    static public final int DTH_KEY_F4 = 0x73;
    static public final int DTH_KEY_F5 = 0x74;
    static public final int DTH_KEY_F6 = 0x75;
    static public final int DTH_KEY_F7 = 0x76;
    static public final int DTH_KEY_F8 = 0x77;
    static public final int DTH_KEY_F9 = 0x78;
    static public final int DTH_KEY_F10 = 0x79;
    static public final int DTH_KEY_F11 = 0x7A;
    static public final int DTH_KEY_F12 = 0x7B;
    static public final int DTH_KEY_F13 = 0x7C;
    static public final int DTH_KEY_F14 = 0x7D;
    static public final int DTH_KEY_F15 = 0x7E;
    static public final int DTH_KEY_F16 = 0x7F;
    static public final int DTH_KEY_F17 = 0x80;
    static public final int DTH_KEY_F18 = 0x81;
    static public final int DTH_KEY_F19 = 0x82;
    static public final int DTH_KEY_F20 = 0x83;
    static public final int DTH_KEY_F21 = 0x84;
    static public final int DTH_KEY_F22 = 0x85;
    static public final int DTH_KEY_F23 = 0x86;
    static public final int DTH_KEY_F24 = 0x87;
    static public final int DTH_KEY_NUMLOCK = 0x90;
    static public final int DTH_KEY_SCROLL = 0x91;
    static public final int DTH_KEY_LCONTROL = 0xA2;
    static public final int DTH_KEY_RCONTROL = 0xA3;
    static public final int DTH_KEY_LMENU = 0xA4;
    static public final int DTH_KEY_RMENU = 0xA5;
    static public final int DTH_KEY_CAPITAL = 0x14;
    static public final int DTH_KEY_KANA = 0x15;
    /**
     * KANA, HANGUEL and HANGUL share one value, as do HANJA and KANJI below, so a receiver cannot
     * tell them apart.
     */
    static public final int DTH_KEY_HANGUEL = 0x15;
    static public final int DTH_KEY_HANGUL = 0x15;
    static public final int DTH_KEY_JUNJA = 0x17;
    static public final int DTH_KEY_FINAL = 0x18;
    static public final int DTH_KEY_HANJA = 0x19;
    static public final int DTH_KEY_KANJI = 0x19;
    static public final int DTH_KEY_CANCEL = 0x03;
    static public final int DTH_KEY_CONVERT = 0x1C;
    static public final int DTH_KEY_NONCONVERT = 0x1D;
    static public final int DTH_KEY_MODECHANGE = 0x1F;
    static public final int DTH_KEY_SPACE = 0x20;
    static public final int DTH_KEY_PRIOR = 0x21;
    static public final int DTH_KEY_NEXT = 0x22;
    static public final int DTH_KEY_END = 0x23;
    static public final int DTH_KEY_HOME = 0x24;
    static public final int DTH_KEY_SELECT = 0x29;
    static public final int DTH_KEY_PRINT = 0x2A;
    static public final int DTH_KEY_EXECUTE = 0x2B;
    static public final int DTH_KEY_SNAPSHOT = 0x2C;
    static public final int DTH_KEY_INSERT = 0x2D;
    static public final int DTH_KEY_HELP = 0x2F;
    static public final int DTH_KEY_LBUTTON = 0x01;
    static public final int DTH_KEY_RBUTTON = 0x02;
    static public final int DTH_KEY_MBUTTON = 0x04;
    static public final int DTH_KEY_XBUTTON1 = 0x05;
    static public final int DTH_KEY_XBUTTON2 = 0x06;
    static public final int DTH_KEY_SHIFT = 0x10;
    static public final int DTH_KEY_CONTROL = 0x11;
    static public final int DTH_KEY_MENU = 0x12;
    static public final int DTH_KEY_PAUSE = 0x13;
    static public final int DTH_KEY_ESCAPE = 0x1B;

    static public final int DTH_KEY_TAB = 0x09;
    static public final int DTH_KEY_CLEAR = 0x0C;
    static public final int DTH_KEY_RETURN = 0x0D;

    static public final int DTH_KEY_SEPARATOR = 0x6C;
    static public final int DTH_KEY_BACK = 0x08;  /* BackSpace BackSpace, Ctrl-H */

    static public final int DTH_KEY_ACCEPT = 0x1E;

    // multimedia keys(Windows only)
    static public final int DTH_KEY_BROWSER_BACK = 0xA6;
    static public final int DTH_KEY_BROWSER_FORWARD = 0xA7;
    static public final int DTH_KEY_BROWSER_REFRESH = 0xA8;
    static public final int DTH_KEY_BROWSER_STOP = 0xA9;
    static public final int DTH_KEY_BROWSER_SEARCH = 0xAA;
    static public final int DTH_KEY_BROWSER_FAVORITES = 0xAB;
    static public final int DTH_KEY_BROWSER_HOME = 0xAC;
    static public final int DTH_KEY_VOLUME_MUTE = 0xAD;
    static public final int DTH_KEY_VOLUME_DOWN = 0xAE;
    static public final int DTH_KEY_VOLUME_UP = 0xAF;
    static public final int DTH_KEY_MEDIA_NEXT_TRACK = 0xB0;
    static public final int DTH_KEY_MEDIA_PREV_TRACK = 0xB1;
    static public final int DTH_KEY_MEDIA_STOP = 0xB2;
    static public final int DTH_KEY_MEDIA_PLAY_PAUSE = 0xB3;
    static public final int DTH_KEY_LAUNCH_MAIL = 0xB4;
    static public final int DTH_KEY_LAUNCH_MEDIA_SELECT = 0xB5;
    static public final int DTH_KEY_LAUNCH_APP1 = 0xB6;
    static public final int DTH_KEY_LAUNCH_APP2 = 0xB7;
    static public final int DTH_KEY_ATTN = 0xF6;
    static public final int DTH_KEY_CRSEL = 0xF7;
    static public final int DTH_KEY_EXSEL = 0xF8;
    static public final int DTH_KEY_EREOF = 0xF9;
    static public final int DTH_KEY_PLAY = 0xFA;
    static public final int DTH_KEY_ZOOM = 0xFB;
    static public final int DTH_KEY_PA1 = 0xFD;
    static public final int DTH_KEY_OEM_CLEAR = 0xFE;

    static public final int DTH_KEY_OEM_1 = 0xBA;   // ';:' for US
    static public final int DTH_KEY_OEM_PLUS = 0xBB;   // '+' any country
    static public final int DTH_KEY_OEM_COMMA = 0xBC;   // ',' any country
    static public final int DTH_KEY_OEM_MINUS = 0xBD;   // '-' any country
    static public final int DTH_KEY_OEM_PERIOD = 0xBE;   // '.' any country
    static public final int DTH_KEY_OEM_2 = 0xBF;   // '/?' for US
    static public final int DTH_KEY_OEM_3 = 0xC0;   // '`~' for US
    static public final int DTH_KEY_OEM_4 = 0xDB;  //  '[{' for US
    static public final int DTH_KEY_OEM_5 = 0xDC;  //  '\|' for US
    static public final int DTH_KEY_OEM_6 = 0xDD;  //  ']}' for US
    static public final int DTH_KEY_OEM_7 = 0xDE;  //  ''"' for US
    static public final int DTH_KEY_OEM_8 = 0xDF;
    static public final int DTH_KEY_OEM_102 = 0xE2;  //  "<>" or "\|" on RT 102-key kbd.
    static public final int DTH_KEY_PROCESSKEY = 0xE5;
    static public final int DTH_KEY_PACKET = 0xE7;  //  Used to pass Unicode chars as if keystrokes

    static public final int DTH_KEY_NONAME = 0xFC;

    /**
     * Volatile so the polling thread sees the null written by onDestroy's thread. That null is the
     * signal that stops the polling loop.
     */
    private volatile Controller[] controllers = null;
    /**
     * -1 until the first button event claims it. Nothing in this class resets it, so the first
     * controller to press a button stays major even after it disconnects.
     */
    private int majorControllerId = -1;
    /**
     * Assigned in onCreate and read by the polling thread. If getDefaultAdapter returns null, the
     * first isEnabled call throws a NullPointerException, which the outer catch handles by ending
     * that thread.
     */
    BluetoothAdapter bluetooth = null;

    /**
     * Synchronized because button callbacks from both controllers can race to claim the major
     * slot. For example, if controller 2 presses first, majorControllerId becomes 2, and every
     * later call with id 1 returns false.
     */
    private synchronized boolean isMajorController(int _controllerId) {
        boolean isMajor;

        if (majorControllerId == -1) {
            majorControllerId = _controllerId;
            isMajor = true;
        } else {
            if (majorControllerId == _controllerId) {
                isMajor = true;
            } else {
                isMajor = false;
            }
        }

        return isMajor;
    }

    public void onCreate() {
        bluetooth = BluetoothAdapter.getDefaultAdapter();

        // Ids 1 and 2 are what isMajorController compares and what the connection logs print.
        controllers = new Controller[] { new Controller(1), new Controller(2) };

        for (Controller c : controllers) {
            c.addButtonListener(new IButtonListener() {
                @Override
                public void buttonPressed(ButtonEvent _be) {
                    // game actions 5..8 are the four face buttons
                    if (isMajorController(_be.getController().getId()) == false) {
                        // The non-major controller maps game actions 5 to 8 to D, S, F and RETURN.
                        // The major controller maps them to X, Z, C and SPACE. Any other action is
                        // only logged, with its button id.
                        switch (_be.getButtonGameAction()) {
                        case 5:		Devil72Activity.onZeemoteButtonPressed(DTH_KEY_D); break;
                        case 6:		Devil72Activity.onZeemoteButtonPressed(DTH_KEY_S); break;
                        case 7:		Devil72Activity.onZeemoteButtonPressed(DTH_KEY_F); break;
                        case 8:		Devil72Activity.onZeemoteButtonPressed(DTH_KEY_RETURN); break;
                        default:
                            Log.v("zeemote", "unknown key " + _be.getButtonID());
                            break;
                        }
                    } else {
                        switch (_be.getButtonGameAction()) {
                        case 5:		Devil72Activity.onZeemoteButtonPressed(DTH_KEY_X); break;
                        case 6:		Devil72Activity.onZeemoteButtonPressed(DTH_KEY_Z); break;
                        case 7:		Devil72Activity.onZeemoteButtonPressed(DTH_KEY_C); break;
                        case 8:		Devil72Activity.onZeemoteButtonPressed(DTH_KEY_SPACE); break;
                        default:
                            Log.v("zeemote", "unknown key " + _be.getButtonID());
                            break;
                        }
                    }
                }
                @Override
                public void buttonReleased(ButtonEvent _be) {
                    // This uses the same major test and the same tables as buttonPressed. Because
                    // the major id never changes once set, each release sends the same key as its
                    // press.
                    if (isMajorController(_be.getController().getId()) == false) {
                        switch (_be.getButtonGameAction()) {
                        case 5:		Devil72Activity.onZeemoteButtonReleased(DTH_KEY_D); break;
                        case 6:		Devil72Activity.onZeemoteButtonReleased(DTH_KEY_S); break;
                        case 7:		Devil72Activity.onZeemoteButtonReleased(DTH_KEY_F); break;
                        case 8:		Devil72Activity.onZeemoteButtonReleased(DTH_KEY_RETURN); break;
                        default:
                            Log.v("zeemote", "unknown key " + _be.getButtonID());
                            break;
                        }
                    } else {
                        switch (_be.getButtonGameAction()) {
                        case 5:		Devil72Activity.onZeemoteButtonReleased(DTH_KEY_X); break;
                        case 6:		Devil72Activity.onZeemoteButtonReleased(DTH_KEY_Z); break;
                        case 7:		Devil72Activity.onZeemoteButtonReleased(DTH_KEY_C); break;
                        case 8:		Devil72Activity.onZeemoteButtonReleased(DTH_KEY_SPACE); break;
                        default:
                            Log.v("zeemote", "unknown key " + _be.getButtonID());
                            break;
                        }
                    }
                }
            });


            c.addJoystickListener(new IJoystickListener() {
                @Override
                public void joystickMoved(JoystickEvent _je) {
                    // Scales a raw reading from [min, max] to [-1, 1]. For example, with min 0 and
                    // max 254, a raw x of 127 gives 2*127/254 - 1 = 0. Y is reversed, so raw min
                    // gives +1 and raw max gives -1.
                    float x = (2.0f * (_je.getX() - _je.getMinX())) / (_je.getMaxX() - _je.getMinX()) - 1.0f;
                    float y = 1.0f - (2.0f * (_je.getY() - _je.getMinY())) / (_je.getMaxY() - _je.getMinY());

                    // The controller's own joystick id is passed through, whereas the MOGA path
                    // always sends 0.
                    Devil72Activity.onZeemoteJoyStickMoved(_je.getJoystickID(), x, y);
                }
            });
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop reads the controllers field again on each pass. If onDestroy clears
                    // it partway through a pass, the next read of the field throws, and the outer
                    // catch ends the thread.
                    while (controllers != null) {
                        if (bluetooth.isEnabled()) {
                            for (final Controller c : controllers) {
                                // Holding the controller's lock for the whole search and connect
                                // makes onDestroy's disconnect of the same controller wait until
                                // this finishes.
                                synchronized (c) {
                                    if (c.isConnected() == false) {
                                        IDeviceSearch ds = DeviceFactory.getDeviceSearch();

                                        try {
                                            // A failure to start the search is only printed. The
                                            // code still polls isSearching and reads the device
                                            // list afterwards.
                                            ds.findDevices(new IProgressMonitor() { public void setMessage(String s) { Log.v("zeemote", s); } });
                                        } catch (IOException ioe) {
                                            ioe.printStackTrace();
                                        }

                                        Log.v("zeemote", "start searching device");
                                        // Waits for the search to end by sleeping 1 ms at a time.
                                        // The lock on c stays held while it waits.
                                        while (ds.isSearching()) {
                                            try {
                                                Thread.sleep(1);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Log.v("zeemote", "finish searching device");

                                        Vector<IStreamConnector> al = ds.getStreamConnectorList();
                                        // A null list means nothing to try for this controller in
                                        // this round.
                                        if (al != null) {
                                            Log.v("zeemote", al.size() + " device(s) found");

                                            for (IStreamConnector sc : al) {
                                                boolean connected = false;
                                                // A found device is skipped when its name equals the
                                                // stream connector name of any controller. Two
                                                // devices with the same name therefore count as one.
                                                for (Controller c2 : controllers) {
                                                    IStreamConnector sc2 = c2.getStreamConnector();

                                                    if (sc2 != null && sc2.getName().equals(sc.getName())) {
                                                        connected = true;
                                                        break;
                                                    }
                                                }

                                                if (!connected) {
                                                    try {
                                                        Log.v("zeemote", "try connect controller " + c.getId() + " to " + sc.getName() + "...");
                                                        synchronized (sc) {
                                                            // On success, the break below stops the device loop,
                                                            // so each controller gets at most one device per
                                                            // round. A failed connect only logs and moves on to
                                                            // the next device.
                                                            c.connect(sc);
                                                        }
                                                        Devil72Activity.setGameControllerConnected(true);
                                                        Log.v("zeemote", "connect controller " + c.getId() + " success.");
                                                        break;
                                                    } catch (SecurityException eSe) {
                                                        eSe.printStackTrace();
                                                        Log.v("zeemote", "connect controller " + c.getId() + " fail.");
                                                    } catch (IOException eIoe) {
                                                        eIoe.printStackTrace();
                                                        Log.v("zeemote", "connect controller " + c.getId() + " fail.");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        try {
                            // Pauses one second between rounds, including rounds where Bluetooth
                            // is off and nothing is searched.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
            }
        }).start();
    }

    void onDestroy() {
        // The work runs on a new thread, so the caller does not wait for searches to finish or for
        // disconnects.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The array is copied before the field is cleared, so polling stops while this
                // thread still holds every controller. Each disconnect waits on the controller's
                // lock until any search in progress on it is done.
                Controller[] tmp = controllers;
                controllers = null;

                if (null != tmp) {
                    for (Controller c : tmp) {
                        synchronized (c) {
                            try {
                                c.disconnect();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
