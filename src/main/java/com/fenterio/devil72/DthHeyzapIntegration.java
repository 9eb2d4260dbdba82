/*
 * Keeps the context and a Handler on the calling thread from load, and logs checkin messages under
 * the Heyzap tag.
 */
package com.fenterio.devil72;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class DthHeyzapIntegration
{
	private static Context context = null;
	private static Handler handler = null;
	
	public static void load(Context ctx)
	{
		context = ctx;
		handler = new Handler();
	}
	
	public static void checkin(final String message)
	{
		Log.v("Heyzap", message);
	}
}
