/*
 * Loads the openal and Devil72 native libraries when the class first loads, before any activity
 * exists, and starts and stops DthScoreloopIntegration with the application.
 */
package com.fenterio.devil72;

import android.app.Application;
import android.util.Log;

public class DthApplication extends Application
{
	static
	{
		System.loadLibrary("openal");
		System.loadLibrary("Devil72");
	}
	
	@Override
	public void onCreate()
	{
		Log.println(Log.VERBOSE, "DthError", "Application create.");
		super.onCreate();
		
		// scoreloop
		DthScoreloopIntegration.init(this);
	}
	
	@Override
	public void onTerminate()
	{
		DthScoreloopIntegration.exit();
		super.onTerminate();
	}
}
