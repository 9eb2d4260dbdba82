/*
 * Finds, opens and if needed downloads the app's expansion archive, and serves entry bytes and
 * existence checks to the engine through Devil72Activity. All three entry points share one lazily
 * opened ZipResourceFile. checkExpansionFile reports readiness: 1 when the archive opens or no
 * main version is needed, otherwise it starts a Play licensing check whose allow callback
 * downloads each listed file into the obb directory. Progress is then reported as bytes written
 * over total bytes. Volatile fields carry the download state from the callback back to callers,
 * and an error flag makes the next check send a new licensing request.
 */
package com.fenterio.devil72;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DthExpansionFile
{
	/**
	 * Public key given to LicenseChecker to verify license responses.
	 */
	public static final String LVL = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjFEN+ywemRKvA3hT9RJAgTbXQBcKw4LK6jszlXNbUlU3DqYedCmfh624MhG2ypF8cbydQz/POmfkDJE6XbhrO8yS8NRq3aoel+4SNNzN8Kr3TQTPlbCsVoPgTVsw5xMXtx3YaptEanDsmID/R6+K4ApW7H3seOQdtE78vKkzgZ9WTDx9bDCjSpkO6a8Ey8UiBDBn38un4E9c0qLRU2H6IU0Mj4Kor+urM2/S0LiIdaH4w/1IoWbUT3f3mbbAUTYOKPceq030lyP5FfdS6WEhP2K2a4+8+0SSvCi7G3xMsJrFqqtgVPbn+rwjly7EaK91sYFFvjdmiP205yk6hpx99QIDAQAB";
	// Generate 20 random bytes, and put them here.
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * The main expansion version is 0 for the BUILD_SONY build and 12 otherwise; at 0,
	 * checkExpansionFile reports ready without any archive.
	 */
	public static final int mainVersion = (DthVersioning.getVersion()==DthVersioning.Version.BUILD_SONY)?0:12;
	public static final int patchVersion = 0;
	/**
	 * Opened by whichever method first needs it; if opening fails it stays null, and the next call
	 * tries again.
	 */
	static ZipResourceFile expansionFile = null;
	/**
	 * Total expected bytes, summed from the policy in allow; together with the progress field it
	 * gives the fraction that checkExpansionFile returns. Both are reset to 0 at the start of each
	 * allow.
	 */
	static volatile long expansionFileDownloadBytes = 0L;
	static volatile long expansionFileDownloadProgress = 0L;
	/**
	 * Set by any licensing or download failure; checkExpansionFile clears it when it starts a new
	 * request.
	 */
	static volatile boolean expansionFileDownloadError = false;
	/**
	 * True only while an HTTP response body is being written to disk.
	 */
	static volatile boolean expansionDownloading = false;
	private static LicenseChecker expansionLicenseChecker = null;
	
    /**
     * Returns the entry's full bytes, or null when there is no context, the archive cannot be
     * opened or the entry is missing. The buffer is sized from available(), and the loop reads
     * into the rest of it until it is full or the stream ends. For available()==100, reads of 60
     * and then 40 fill it.
     */
    public static byte[] loadExpansionFile(String filename)
    {
    	byte[] result = null;
    	Context context = Devil72Activity.currentContext;
		try
		{
        	if (context!=null)
        	{
        		if (expansionFile==null)
        			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(Devil72Activity.currentContext, mainVersion, patchVersion);
        		if (expansionFile!=null)
        		{
        	    	InputStream is = expansionFile.getInputStream(filename);
        	    	if (is!=null)
        	    	{
						try
						{
							result = new byte[is.available()];
		                    int pos = 0;
		                    int byteRemain = result.length;
		                    while (byteRemain > 0)
		                    {
		                        int bytesRead = is.read(result, pos, byteRemain);
		                        if (bytesRead == -1)
		                            break;
		                        pos += bytesRead;
		                        byteRemain -= bytesRead;
		                    }
						}
						finally
						{
		                    // The stream is closed on every path; a read IOException is still
		                    // caught by the outer handler.
		                    is.close();
						}
        	    	}
        		}
        	}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * Opens the archive the same lazy way; returns true only when the entry yields a stream, which
     * is closed straight away.
     */
    public static boolean isExpansionFileExist(String filename)
    {
    	boolean result = false;
    	Context context = Devil72Activity.currentContext;
        if (context!=null)
        {
    		try
    		{
        		if (expansionFile==null)
        			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(Devil72Activity.currentContext, mainVersion, patchVersion);
            	if (expansionFile!=null)
            	{
        	    	InputStream is = expansionFile.getInputStream(filename);
        	    	if (is!=null)
        	    	{
        	    		result = true;
        	    		is.close();
        	    	}
            	}
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    		}
        }
    	return result;
    }
    
    public static float checkExpansionFile()
    {
    	float result = 0.0f;
    	if (Devil72Activity.currentContext!=null)
    	{
    		if (mainVersion>0)
    		{
	    		// While a download runs, the archive is not opened; the progress fraction below
	    		// supplies the value instead.
	    		if (expansionDownloading)
	    			result = 0.0f;
	    		else
	    		{
	    			result = 1.0f;
		    		// check the expansion files
		    		if (expansionFile==null)
		    		{
		            	try
		    			{
		    				expansionFile = APKExpansionSupport.getAPKExpansionZipFile(Devil72Activity.currentContext, mainVersion, patchVersion);
		    			}
		    			catch (IOException e)
		    			{
		    				e.printStackTrace();
		    			}
		    		}
		        	if (expansionFile==null)
		            {
		        		Log.v("DthError", "can't open expansion file.");
		            	result = 0.0f;
		            }
	    		}
    		}
        	else
            	result = 1.0f;
    		
        	// Any value under 1, whether from a running download or a missing archive, falls into
        	// the licensing and progress path.
        	if (result<1.0f)
        	{
    			// A request starts only the first time or after a failure; otherwise this call
    			// just reports progress. For example, 3,000,000 of 12,000,000 bytes written gives
    			// 0.25.
    			if (expansionLicenseChecker==null || expansionFileDownloadError)
    	    	{
    				// Cleared before the request, so any failure from this attempt sets it again.
    				expansionFileDownloadError = false;
    	    		// open google play license
    		    	TelephonyManager tManager = (TelephonyManager)Devil72Activity.currentContext.getSystemService(Context.TELEPHONY_SERVICE);
    		    	String deviceId = tManager.getDeviceId();
    		    	final APKExpansionPolicy policy = new APKExpansionPolicy( 
    		    			Devil72Activity.currentContext,
    		    			new AESObfuscator(SALT, Devil72Activity.currentContext.getPackageName(), deviceId));
    		    	if (expansionLicenseChecker==null)
    		    	{
    		    		Log.v("DthError", "create license checker.");
    		    		expansionLicenseChecker = new LicenseChecker(
    				                Devil72Activity.currentContext, policy,
    				                LVL);
    		    	}
    		    	Log.v("DthError", "check access.");
    		    	expansionLicenseChecker.checkAccess(
    		    			new LicenseCheckerCallback()
    		    			{
    							@Override
    							public void allow(int reason)
    							{
    								Log.v("DthError", "allow reason: "+reason);
    								int numOfExpansionFile = policy.getExpansionURLCount();
    								Log.v("DthError", "number of expansion file " + numOfExpansionFile);
    								expansionFileDownloadBytes = 0;
    								expansionFileDownloadProgress = 0;
    								// download files
    					        	for (int i=0;i<numOfExpansionFile;i++)
    					        		expansionFileDownloadBytes += policy.getExpansionFileSize(i);
									for (int i=0;i<numOfExpansionFile;i++)
									{
										final String expansionFilename = policy.getExpansionFileName(i);
										final String expansionFileUrl = policy.getExpansionURL(i);
										Log.v("DthError", "download expansion file "+expansionFileUrl);
										Log.v("DthError", "expansion file "+i+" "+expansionFilename);
										// The target path is the external storage root, then
										// /Android/obb/, the package name and the file name from
										// the policy.
										final String expansionFilenameDirectory = Environment.getExternalStorageDirectory().toString()
								    			+"/Android/obb/"+Devil72Activity.currentContext.getPackageName();
										final String expansionFilenameFull = expansionFilenameDirectory+"/"+expansionFilename;
										// A file that already opens as a zip is skipped; only
										// missing or unreadable files are downloaded.
										ZipResourceFile tryOpenFile = null;
										try
										{
											tryOpenFile = new ZipResourceFile(expansionFilenameFull);
										}
										catch (IOException e1)
										{
											e1.printStackTrace();
										}
										if (tryOpenFile==null)
										{
											// execute blocks until the response handler below
											// returns.
											HttpClient client = new DefaultHttpClient();
									    	try
											{
												client.execute(new HttpGet(expansionFileUrl), new ResponseHandler<Boolean>()
													{
														@Override
														public Boolean handleResponse(HttpResponse response)
																throws ClientProtocolException, IOException
														{
									
															// downloading
															expansionDownloading = true;
															try
															{
																// An error status has no expansion file in its body.
																if (response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
																	throw new IOException("download failed: "+response.getStatusLine());
													    		HttpEntity entity = response.getEntity();
													    		InputStream is = entity.getContent();
																File extractedDirectory = new File(expansionFilenameDirectory);
																if (!extractedDirectory.isDirectory())
																	extractedDirectory.mkdirs();
																File expFile = new File(expansionFilenameFull);
																if (!expFile.isFile())
																	expFile.createNewFile();
											    	    		FileOutputStream fos = new FileOutputStream(expFile);
											    	    		byte[] buffer = new byte[1024];
											    	    		int downloadBytes = 0;
											    	    		// Copies in 1024-byte chunks; progress adds up
											    	    		// across every file in this allow, since it is reset
											    	    		// only at its start.
											    	    		while ((downloadBytes=is.read(buffer))>=0)
											    	    		{
											    	    			fos.write(buffer, 0, downloadBytes);
											    	    			expansionFileDownloadProgress += downloadBytes;
											    	    			Log.v("DthError", "downloading expansion progress: "+expansionFileDownloadProgress+"/"+expansionFileDownloadBytes);
											    	    		}
											    	    		Log.v("DthError", "downloading expansion end: "+expansionFileDownloadProgress+"/"+expansionFileDownloadBytes);
											    	    		fos.close();
															}
															catch (Exception e)
															{
																e.printStackTrace();
																// The flag makes the next checkExpansionFile send a
																// new licensing request.
																expansionFileDownloadError = true;
															}
															// Cleared after both success and failure, so the
															// next check tries to open the archive again.
															expansionDownloading = false;
															return false;
														}
													}
												);
											}
											catch (ClientProtocolException e)
											{
												e.printStackTrace();
												expansionFileDownloadError = true;
											}
											catch (IOException e)
											{
												e.printStackTrace();
												expansionFileDownloadError = true;
											}
										}
									}
    							}

								@Override
								public void dontAllow(int reason)
								{
									Log.v("DthError", "dontAllow reason: "+reason);
									// A denial or an application error sets the error flag, so the
									// next check retries.
									expansionFileDownloadError = true;
								}

								@Override
								public void applicationError(int errorCode)
								{
									Log.v("DthError", "applicationError: "+errorCode);
									expansionFileDownloadError = true;									
								}
    		    		    });
    		    	}
					// Skipped while no total is known, which avoids dividing by zero; the result
					// stays at the value set above.
					if (expansionFileDownloadBytes!=0)
						result = (float)expansionFileDownloadProgress / expansionFileDownloadBytes;
        		}
    	}
    	return result;
    }
    
    /**
     * Lets the licensing library release its resources; the next check that needs one creates a
     * new checker.
     */
    static void onDestroy()
    {
    	if (expansionLicenseChecker!=null)
    	{
    		expansionLicenseChecker.onDestroy();
    		expansionLicenseChecker = null;
    	}
    }
}
