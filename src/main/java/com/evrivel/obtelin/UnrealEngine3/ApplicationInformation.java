package com.evrivel.obtelin.UnrealEngine3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Facts about the device and this install that the analytics send with the engine data. Crashes
 * are counted at start-up: a run that never reached onDestroy counts as one.
 */
class ApplicationInformation
{
	private static final String PREFS = "ApplicationInformation";
	private static final String RUNNING = "running";
	private static final String CRASHES = "crashes";
	private static final String MEMORY_WARNINGS = "memory_warnings";

	private static Context context()
	{
		return UE3JavaApp.AppContext.get();
	}

	private static SharedPreferences preferences()
	{
		return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Called as the app starts: counts a crash if the last run did not end cleanly. */
	static void OnAppStart()
	{
		SharedPreferences prefs = preferences();
		SharedPreferences.Editor editor = prefs.edit();
		if (prefs.getBoolean(RUNNING, false)) {
			editor.putLong(CRASHES, prefs.getLong(CRASHES, 0) + 1);
		}
		editor.putBoolean(RUNNING, true).commit();
	}

	/** Called as the app ends cleanly. */
	static void OnAppEnd()
	{
		preferences().edit().putBoolean(RUNNING, false).commit();
	}

	static void OnMemoryWarning()
	{
		SharedPreferences prefs = preferences();
		prefs.edit().putLong(MEMORY_WARNINGS, prefs.getLong(MEMORY_WARNINGS, 0) + 1).commit();
	}

	/** 1 for a development (debuggable) build, 0 for a release build. */
	static int CheckHeader()
	{
		return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
	}

	static String GetModel()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	static String GetDeviceType()
	{
		int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
	}

	static long GetNumCrashes()
	{
		return preferences().getLong(CRASHES, 0);
	}

	static long GetNumMemoryWarnings()
	{
		return preferences().getLong(MEMORY_WARNINGS, 0);
	}

	/** A hash of the downloaded content packages (names and sizes), or "0" when there are none. */
	static String ScanForDLC()
	{
		File[] packages = new File(Environment.getExternalStorageDirectory(), "InjusticeGAU/DLC").listFiles();
		if (packages == null || packages.length == 0) {
			return "0";
		}
		Arrays.sort(packages);
		CRC32 hash = new CRC32();
		for (File f : packages) {
			hash.update((f.getName() + ":" + f.length() + ";").getBytes());
		}
		return Long.toHexString(hash.getValue());
	}

	static String GetAppVersion()
	{
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.ReportException("GetAppVersion", e);
			return "";
		}
	}

	static String GetOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
}
