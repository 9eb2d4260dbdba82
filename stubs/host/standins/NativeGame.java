/*
 * Each native method of Devil72Activity only writes a log line name(arg, ...) under the tag
 * Devil72, and no game code runs, so tests read back which calls the game would have got.
 */
package standins;

import android.util.Log;

import com.fenterio.devil72.Devil72Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game, libDevil72 with libopenal, which DthApplication loads. It
 * receives every native method of Devil72Activity and logs each call with its arguments under
 * the tag "Devil72", as name(argument, ...), so that a run shows what the game was handed.
 */
@Implements(Devil72Activity.class)
public class NativeGame extends ShadowNativeActivity {
    public static final String TAG = "Devil72";

    private static void call(String method, Object... arguments) {
        StringBuilder line = new StringBuilder(method).append('(');
        for (int i = 0; i < arguments.length; i++)
            line.append(i == 0 ? "" : ", ").append(arguments[i]);
        Log.i(TAG, line.append(')').toString());
    }

    @Implementation
    protected static void setHardKeyboardHidden(boolean hidden) {
        call("setHardKeyboardHidden", hidden);
    }

    @Implementation
    protected static void initNativeGlobal(String internalDir, String externalDir, boolean isXperiaPlay, boolean xOkeysSwapped) {
        call("initNativeGlobal", internalDir, externalDir, isXperiaPlay, xOkeysSwapped);
    }

    @Implementation
    public static void onZeemoteButtonPressed(int deviceId) {
        call("onZeemoteButtonPressed", deviceId);
    }

    @Implementation
    public static void onZeemoteButtonReleased(int deviceId) {
        call("onZeemoteButtonReleased", deviceId);
    }

    @Implementation
    public static void onZeemoteJoyStickMoved(int deviceId, float x, float y) {
        call("onZeemoteJoyStickMoved", deviceId, x, y);
    }

    @Implementation
    public static void setGameControllerConnected(boolean connected) {
        call("setGameControllerConnected", connected);
    }

    @Implementation
    public static void setMogaGameControllerConnected(boolean connected) {
        call("setMogaGameControllerConnected", connected);
    }

    @Implementation
    public static void ep1CompensationOnPurchased(String productId) {
        call("ep1CompensationOnPurchased", productId);
    }

    @Implementation
    public static void onNotifyPurchaseStateChange(int state) {
        call("onNotifyPurchaseStateChange", state);
    }

    @Implementation
    public static void onRestoreTransactionsResponse(int success) {
        call("onRestoreTransactionsResponse", success);
    }

    @Implementation
    public static void onNotifyPurchaseResult(int result) {
        call("onNotifyPurchaseResult", result);
    }
}
