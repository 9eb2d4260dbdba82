/*
 * Runs the native game engine as a NativeActivity and gives that engine static Java hooks for the
 * wake lock, vibration, text rendering, package checks, the restore dialog, expansion files,
 * purchases and achievements. onCreate stores the activity in the static currentContext and
 * creates a Handler on its own thread, then hands the storage paths and device flags to
 * initNativeGlobal before setting up the integrations. These static fields are shared:
 * DthExpansionFile reads currentContext, and showRestoreDialog posts through handler, which
 * onDestroy clears. The lifecycle callbacks pair wake-lock acquire and release, and they pass
 * pause, resume and destroy on to the Moga and Zeemote integrations.
 */
package com.fenterio.devil72;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.Settings;
import com.facebook.android.R;
import com.fenterio.devil72.ads.DthAdsDialog;
import com.fenterio.devil72.iap.DthIapHelper;

import java.io.File;

public class Devil72Activity extends NativeActivity
{
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Taken once in onCreate from AudioManager, so isMusicActive reports whether other audio was
	 * playing at launch, not the live state.
	 */
	private static boolean musicActive = false;
	private static Vibrator myVibrator = null;
	/**
	 * Set to each newly created activity in onCreate and not cleared here; the static helpers and
	 * DthExpansionFile do nothing while it is null.
	 */
	public static Context currentContext = null;
	/**
	 * Only touched inside Runnables posted to handler and in onDestroy, so it is read and written
	 * on the activity's thread.
	 */
	static ProgressDialog restoreDialog = null;
	/**
	 * Created on the thread running onCreate; set to null in onDestroy, after which
	 * showRestoreDialog posts nothing.
	 */
	static Handler handler = null;
	private DthZeemoteIntegration zeemoteIntegration = null;
	private DthMogaIntegration mogaIntegration = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// check sdcard
    	String state = Environment.getExternalStorageState();
    	Log.v("DthError", "storage state: " + state);
    	// An unmounted card shows a non-cancelable alert whose only button finishes the activity;
    	// onCreate does not return here, and setup continues while the alert is up.
    	if (!Environment.MEDIA_MOUNTED.equals(state))
    	{
        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        	alert.setMessage(getString(R.string.external_storage_required));
        	alert.setCancelable(false);
        	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which)
        		{
        			Devil72Activity.this.finish();
        		}
        	});
        	alert.show();
    	}

    	// Assigned before super.onCreate, so both fields are already set when NativeActivity
    	// starts the native side.
    	currentContext = this;
    	handler = new Handler();
    	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	musicActive = audioManager.isMusicActive();
    	super.onCreate(savedInstanceState);
		Log.println(Log.VERBOSE, "DthError", "onCreate");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-bright lock, acquired below and on resume, released on pause and in onDestroy.
		// It is not reference counted, so one release frees it however often it was acquired.
		wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DthEngine");
		wakeLock.setReferenceCounted(false);
		myVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		
		// retrieve internal and external files directory
		String internalDirectory = "";
		String externalDirectory = "";
		File internalFiles = getFilesDir();
		// When a directory cannot be obtained, an empty string is passed to the engine instead of
		// a path.
		if (internalFiles!=null)
			internalDirectory = internalFiles.getAbsolutePath();
		File externalFiles = getExternalFilesDir(null);
		if (externalFiles!=null)
			externalDirectory = externalFiles.getAbsolutePath();
		
    	// Called once per activity creation; the device flags are computed at this point and not
    	// rechecked later.
    	initNativeGlobal(internalDirectory, externalDirectory,
    			DthDeviceOptimization.isXperiaPlay(), DthDeviceOptimization.isXOkeysSwapped());
    	
    	// handle keyboard
    	Configuration config = getResources().getConfiguration();
    	// Any value other than HARDKEYBOARDHIDDEN_NO, UNDEFINED included, is reported to the
    	// engine as hidden.
    	setHardKeyboardHidden(config.hardKeyboardHidden!=Configuration.HARDKEYBOARDHIDDEN_NO);
    	
    	// heyzap
    	DthHeyzapIntegration.load(this);
    	
    	// scoreloop
    	DthScoreloopIntegration.askUserToAcceptTermsOfService(this);
    	
    	// iap
    	DthIapHelper.onCreate(this);
    	
    	// zeemote
    	zeemoteIntegration = new DthZeemoteIntegration();
    	zeemoteIntegration.onCreate();
    	
    	// moga
    	mogaIntegration = new DthMogaIntegration(this, handler);
    	
    	// acquire wake lock when app launch
    	acquireWakeLock();
    	
    	// ads dialog
    	DthAdsDialog.onCreate(this);
    	
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onPause()
    {
		Log.println(Log.VERBOSE, "DthError", "OnPause");
    	super.onPause();
    	// The lock is released after super.onPause, so the screen can turn off while the game is
    	// in the background.
    	releaseWakeLock();
    	
    	// moga
    	mogaIntegration.onPause();
    }
    
    @Override
    protected void onResume()
    {
		Log.println(Log.VERBOSE, "DthError", "OnResume");
    	super.onResume();
    	acquireWakeLock();
		
    	// facebook
		try
		{
			ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// The install is published only when there is an active, connected network; any
			// exception from the lookup or the SDK call is logged, and onResume carries on to the
			// Moga step.
			if (info!=null && info.isConnected())
				Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// moga
		mogaIntegration.onResume();
    }
    
    @Override
    public void onConfigurationChanged(Configuration config)
    {
    	super.onConfigurationChanged(config);
    	
    	// handle keyboard
    	setHardKeyboardHidden(config.hardKeyboardHidden!=Configuration.HARDKEYBOARDHIDDEN_NO);
    }

    @Override
    protected void onDestroy()
    {
		Log.println(Log.VERBOSE, "DthError", "OnDestroy");
		
		// release wake lock
		releaseWakeLock();
		
		// release dialog
		if (restoreDialog!=null)
		{
			// Dismissed here so the dialog does not outlive its activity; setting it to null lets
			// a later show build a new one.
			restoreDialog.dismiss();
			restoreDialog = null;
		}
    	
    	// zeemote
    	zeemoteIntegration.onDestroy();
    	zeemoteIntegration = null;
    	
    	// moga
    	mogaIntegration.onDestroy();
    	mogaIntegration = null;
    	
    	// Later calls to showRestoreDialog find null and post nothing.
    	handler = null;
    	
    	// expansion file
    	DthExpansionFile.onDestroy();
    	
    	// iap
    	DthIapHelper.onDestroy();
    	
    	// ads dialog
    	DthAdsDialog.onDestroy();
    	
    	// super.onDestroy runs last, after every integration has been torn down.
    	super.onDestroy();
    }
    
    /**
     * Static, so code without an activity reference can call it; it does nothing until onCreate
     * has created the lock.
     */
    public static void acquireWakeLock()
    {
    	if (wakeLock!=null)
    		wakeLock.acquire();
    }
    
    public static void releaseWakeLock()
    {
    	if (wakeLock!=null)
    		wakeLock.release();
    }
    
    public static boolean isMusicActive()
    {
    	return musicActive;
    }
    
    public static int availableProcessors()
    {
    	return Runtime.getRuntime().availableProcessors();
    }
    
    /**
     * Native methods live in the libraries loaded by DthApplication; the private ones push launch
     * and keyboard state into the engine.
     */
    private static native void setHardKeyboardHidden(boolean hidden);
    private static native void initNativeGlobal(String internalDir, String externalDir, boolean isXperiaPlay, boolean xOkeysSwapped);
    
    /**
     * The integrations call these to forward controller input and connection changes to the
     * engine.
     */
    public static native void onZeemoteButtonPressed(int deviceId);
    public static native void onZeemoteButtonReleased(int deviceId);
    public static native void onZeemoteJoyStickMoved(int deviceId, float x, float y);
    
    public static native void setGameControllerConnected(boolean connected);
    public static native void setMogaGameControllerConnected(boolean connected);
    
    // Devil 72
    public static native void ep1CompensationOnPurchased(String productId);
    
    // iap
    public static native void onNotifyPurchaseStateChange(int state);
    public static native void onRestoreTransactionsResponse(int success);
    public static native void onNotifyPurchaseResult(int result);
    
    /**
     * Draws text in opaque white on a transparent ARGB_8888 bitmap; the width is the ceiling of
     * the summed glyph advances and the height is size*3/2, with the baseline at y=size, which
     * leaves half a size below for descenders. For size 20 the height is 30 and the baseline is at
     * 20. Null is returned if any step throws; empty text, for example, gives a zero width, which
     * createBitmap rejects.
     */
    public static Bitmap createFontBitmap(String fontName, String text, int size)
    {
    	Bitmap bitmap = null;
    	try
    	{
        	Paint paint = new Paint();   	
        	paint.setTextSize(size);
        	paint.setAntiAlias(true);
        	paint.setARGB(0xff, 0xff, 0xff, 0xff);
        	Typeface fontType = Typeface.create(fontName, Typeface.NORMAL);
        	paint.setTypeface(fontType);
        	float[] fontLengths = new float[text.length()];
        	paint.getTextWidths(text, fontLengths);
        	// Sum of per-character advance widths, rounded up once at the end.
        	float totalFontLength = 0;
        	for (int i=0;i<fontLengths.length;i++)
        		totalFontLength += fontLengths[i];
        	int totalFontHeight = size * 3 / 2;
        	bitmap = Bitmap.createBitmap((int)Math.ceil(totalFontLength), totalFontHeight, Bitmap.Config.ARGB_8888);
        	Canvas canvas = new Canvas(bitmap);
        	// Cleared to fully transparent, so only glyph pixels end up visible.
        	bitmap.eraseColor(Color.argb(0, 0, 0, 0));
        	canvas.drawText(text, 0, size ,paint);
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    	}
    	return bitmap;
    }
    
    /**
     * The duration is in seconds and is truncated to milliseconds: 0.25 gives 250 ms, 0.0004 gives
     * 0.
     */
    public static void vibrate(float duration)
    {
    	if (myVibrator!=null)
    		myVibrator.vibrate((long)(duration*1000));
    }
    
    /**
     * Returns false when there is no context yet or when the package manager does not know the
     * name.
     */
    public static boolean isAppInstalled(String packageName)
    {
    	boolean installed = false;
    	if (currentContext!=null)
    	{
        	PackageManager pm = currentContext.getPackageManager();
        	try
        	{
        		pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        		installed = true;
        	}
        	catch (PackageManager.NameNotFoundException e)
        	{
        	}
    	}
    	return installed;
    }
    
    /**
     * Posts to the handler's thread: a show creates the dialog once and ignores repeat shows, and
     * a hide dismisses it if present. Either way the flag is passed to DthAdsDialog.showAd. The
     * call does nothing before onCreate or after onDestroy.
     */
    public static void showRestoreDialog(final boolean show)
    {
    	Handler postHandler = handler;
    	if (postHandler!=null)
    	{
	    	postHandler.post(
	    		new Runnable() {
	    			public void run()
	    			{
	    				if (show)
	    				{
	    					if (restoreDialog==null)
	    					{
			    				restoreDialog = new ProgressDialog(currentContext);
			    				// Not focusable, so the dialog does not take input focus from the
			    				// game window underneath it.
			    				restoreDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			    				// currentContext is only ever set to this activity, so the cast
			    				// holds.
			    				restoreDialog.setOwnerActivity((Activity)currentContext);
			    				restoreDialog.setIndeterminate(true);
		    					restoreDialog.setMessage(currentContext.getString(R.string.restore_dialog_text));
		    					restoreDialog.show();
	    					}
	    				}
	    				else
	    				{
	    					if (restoreDialog!=null)
	    					{
		    					restoreDialog.dismiss();
		    					restoreDialog = null;
	    					}
	    				}
	    				// Runs on every post, even when the dialog state did not change.
	    				DthAdsDialog.showAd(show);
	    			}
	    		}
	    	);
    	}
    }
    
    public static byte[] loadExpansionFile(String filename)
    {
    	return DthExpansionFile.loadExpansionFile(filename);
    }
    
    public static boolean isExpansionFileExist(String filename)
    {
    	return DthExpansionFile.isExpansionFileExist(filename);
    }
    
    /**
     * Returns 0 to 1, where 1 means the expansion data is ready; see DthExpansionFile.
     */
    public static float checkExpansionFile()
    {
    	return DthExpansionFile.checkExpansionFile();
    }
    
    static void purchaseItem(String item)
    {
    	DthIapHelper.purchaseItem(item);
    }
    
    public static void openDashboard()
    {
    	DthScoreloopIntegration.openDashboard();
    }
    
    public static void unlockAchievement(String achievementId)
    {
    	DthScoreloopIntegration.unlockAchievement(achievementId);
    }
    
    /**
     * Returns the currently available system memory in bytes, not the total; with no context the
     * fresh MemoryInfo is returned unfilled, so the result is 0.
     */
    public static long getMemoryCapacity()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (currentContext!=null)
        {
            ActivityManager activityManager = (ActivityManager) currentContext.getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
        }
        return mi.availMem;
    }
}
