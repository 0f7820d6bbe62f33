package com.evrivel.obtelin.UnrealEngine3;

import android.util.Log;

// Utility logging class
class Logger
{
	static private boolean bAllowLogging = true;
	static private boolean bAllowExceptionLogging = true;
	static private final String TextTag = "UE3";
	
	// Function to actually do the logging, use this one for 'standard' text prints
	public static void LogOut(String Out)
	{
		// Debug-level output under the "UE3" tag. The flag is never changed here, so logging is
		// always on.
		if (bAllowLogging)
		{
			Log.d(TextTag, Out);
		}
	}
	
	public static void ReportException(String Op, Exception e) 
	{
		if (bAllowExceptionLogging) 
		{
			// Only getMessage is logged. A null message prints as "null", and no stack trace is
			// written.
			Log.d(TextTag, "EXCEPTION: " + Op + " : " + e.getMessage());			
		}
	}
}
