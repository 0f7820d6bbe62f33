// Stand-in for the Facebook Audience Network SDK's AdSettings: records the data processing options
// the app sets and logs them.
package com.facebook.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdSettings
{
	private static final String TAG = "AdSettings";
	private static final List<String> records = new ArrayList<String>();

	private AdSettings() {}

	/** The options set, oldest first: "[LDU] country=0 state=0", or "[]" for the call without
	 *  country and state. */
	public static synchronized List<String> getRecords()
	{
		return new ArrayList<String>(records);
	}

	public static void setDataProcessingOptions(String[] options)
	{
		record(Arrays.toString(options));
	}

	public static void setDataProcessingOptions(String[] options, int country, int state)
	{
		record(Arrays.toString(options) + " country=" + country + " state=" + state);
	}

	private static synchronized void record(String line)
	{
		records.add(line);
		Log.i(TAG, line);
	}
}
