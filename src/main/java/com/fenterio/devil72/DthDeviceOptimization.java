/*
 * Detects two device traits that the activity passes to initNativeGlobal: whether Build.MODEL
 * matches a fixed list, and whether an input device labels its D-pad center key with a circle.
 */
package com.fenterio.devil72;

import android.os.Build;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class DthDeviceOptimization
{
	/**
	 * The white circle character, compared against key display labels.
	 */
	private final static char DEFAULT_O_BUTTON_LABEL = '\u25CB';
	
	public static boolean isXperiaPlay()
	{
	    // Exact, case-sensitive match against Build.MODEL; any other model string returns false.
	    String[] MODEL_IDS = { "R800i", "R800at", "R800a", "R800x", "SO-01D" };
	    for (int i = 0; i < MODEL_IDS.length; i++)
	    	if (Build.MODEL.equals(MODEL_IDS[i])) return true;
	    return false;
	}
	
	public static boolean isXOkeysSwapped()
	{
		// if the key with keyCode KEYCODE_DPAD_CENTER is labelled 'O',
		// we assume the keys are swapped
	    int[] deviceIds = InputDevice.getDeviceIds();
	    // Checks each input device in turn and returns true at the first match; a null id array
	    // counts as no devices.
	    for (int i=0;(deviceIds!=null && i<deviceIds.length);i++)
	    {
	        KeyCharacterMap kcm = KeyCharacterMap.load(deviceIds[i]);
	        if (kcm != null)
	        {
		        char label = kcm.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER);
		        if (DEFAULT_O_BUTTON_LABEL==label)
		        	return true;
	        }
	     }
	     return false;
	}
}
