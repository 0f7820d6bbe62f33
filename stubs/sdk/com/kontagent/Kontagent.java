// Stand-in for the Kontagent analytics SDK's Kontagent class: records sessions, custom events,
// device information and revenue in memory and logs them once debug output is enabled.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Kontagent
{
	private static final String TAG = "Kontagent";

	private static final List<String> records = new ArrayList<String>();
	private static boolean debug = false;
	private static String sessionApiKey = null;

	private Kontagent() {}

	/** What was recorded, one line a call, oldest first: "startSession <apiKey> <mode>",
	 *  "stopSession", "customEvent <name> {params}", "deviceInformation {info}",
	 *  "revenue <value> {params}". Parameters are sorted by name. */
	public static synchronized List<String> getRecords()
	{
		return new ArrayList<String>(records);
	}

	public static synchronized void enableDebug()
	{
		debug = true;
	}

	public static synchronized void startSession(String apiKey, Context context, String mode)
	{
		if (apiKey == null || apiKey.isEmpty() || context == null)
		{
			throw new IllegalArgumentException("startSession needs an api key and a context");
		}
		if (sessionApiKey != null)
		{
			log("startSession while a session is running; ignored");
			return;
		}
		sessionApiKey = apiKey;
		record("startSession " + apiKey + " " + mode);
	}

	public static synchronized void stopSession()
	{
		if (sessionApiKey == null)
		{
			log("stopSession without a session; ignored");
			return;
		}
		sessionApiKey = null;
		record("stopSession");
	}

	public static synchronized void customEvent(String eventName, Map<String, String> parameters)
	{
		record("customEvent " + eventName + " " + sorted(parameters));
	}

	public static synchronized void sendDeviceInformation(Map<String, String> information)
	{
		record("deviceInformation " + sorted(information));
	}

	public static synchronized void revenueTracking(Integer value, Map<String, String> parameters)
	{
		record("revenue " + value + " " + sorted(parameters));
	}

	private static String sorted(Map<String, String> map)
	{
		return map == null ? "{}" : new TreeMap<String, String>(map).toString();
	}

	private static void record(String line)
	{
		records.add(line);
		log(line);
	}

	private static void log(String message)
	{
		if (debug)
		{
			Log.d(TAG, message);
		}
	}
}
