/*
 * Writes debug log lines under one fixed tag, with a static switch that silences every caller at
 * once. Logging starts enabled.
 */
package com.obtelin.wbnet;

import android.util.Log;

public class WBNetUtils {
	private static final String TextTag = "WBNet";
	private static boolean loggingEnabled = true;
			
	public static void log( String text )
	{
		if( loggingEnabled )
			Log.d(TextTag,text);
	}
	
	public static void setLoggingEnabled( boolean enabled )
	{
		loggingEnabled = enabled;
	}

}
