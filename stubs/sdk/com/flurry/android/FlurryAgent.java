// Stand-in for the Flurry Analytics SDK's FlurryAgent: records sessions, events, errors and user
// properties in memory, in call order, and logs them with android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";
	/**
	 * A fixed 1 here, whereas the real getAgentVersion reports the version of the Flurry SDK in
	 * use.
	 */
	private static final int AGENT_VERSION = 1;

	private static final List<String> records = new ArrayList<String>();
	private static final List<Throwable> errorThrowables = new ArrayList<Throwable>();
	private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

	private static String versionName = "";
	private static boolean logEnabled = true;
	private static int logLevel = Log.INFO;
	private static boolean logEvents = true;
	private static boolean captureUncaughtExceptions = false;
	private static boolean handlerInstalled = false;
	private static long continueSessionMillis = 10000;
	private static int openSessions = 0;
	private static long lastSessionEnd = 0;

	private FlurryAgent() {}

	/** What was recorded, one line a call, oldest first: "session start <apiKey> version=<name>",
	 *  "session continue", "session end", "event <name> {params}[ timed]", "end <name>",
	 *  "error <id>: <message> (<class>)", "user <id>", "age <n>", "gender <n>". */
	public static synchronized List<String> getRecords()
	{
		return new ArrayList<String>(records);
	}

	/** The Throwables handed to onError(String, String, Throwable), oldest first. */
	public static synchronized List<Throwable> getErrorThrowables()
	{
		return new ArrayList<Throwable>(errorThrowables);
	}

	public static int getAgentVersion()
	{
		return AGENT_VERSION;
	}

	public static synchronized void setVersionName(String name)
	{
		versionName = name;
		log(Log.DEBUG, "version name " + name);
	}

	/**
	 * The flag is only logged; the real agent uses it to decide whether to send the device's
	 * location.
	 */
	public static synchronized void setReportLocation(boolean enable)
	{
		log(Log.DEBUG, "report location " + enable);
	}

	public static synchronized void setLogEnabled(boolean enable)
	{
		logEnabled = enable;
	}

	public static synchronized void setLogLevel(int level)
	{
		logLevel = level;
	}

	/** A session started again within this many milliseconds of its end continues the old one. */
	public static synchronized void setContinueSessionMillis(long millis)
	{
		continueSessionMillis = millis;
		log(Log.DEBUG, "continue session millis " + millis);
	}

	/** When false, events are dropped instead of recorded. */
	public static synchronized void setLogEvents(boolean enable)
	{
		logEvents = enable;
		log(Log.DEBUG, "log events " + enable);
	}

	/**
	 * The flag is only logged; the real agent uses it to choose HTTPS for its reports, but this
	 * stub sends no reports.
	 */
	public static synchronized void setUseHttps(boolean enable)
	{
		log(Log.DEBUG, "use https " + enable);
	}

	/** When true, an uncaught exception of any thread is recorded as an error before the
	 *  previous default handler runs. */
	public static synchronized void setCaptureUncaughtExceptions(boolean capture)
	{
		captureUncaughtExceptions = capture;
		if (capture && !handlerInstalled)
		{
			handlerInstalled = true;
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException(Thread thread, Throwable error)
				{
					boolean capturing;
					synchronized (FlurryAgent.class)
					{
						capturing = captureUncaughtExceptions;
					}
					if (capturing)
					{
						onError("uncaught", String.valueOf(error.getMessage()), error);
					}
					if (previous != null)
					{
						previous.uncaughtException(thread, error);
					}
				}
			});
		}
	}

	public static synchronized void onStartSession(Context context, String apiKey)
	{
		if (context == null || apiKey == null || apiKey.isEmpty())
		{
			throw new IllegalArgumentException("onStartSession needs a context and an api key");
		}
		if (openSessions++ > 0)
		{
			return;
		}
		if (lastSessionEnd > 0 && System.currentTimeMillis() - lastSessionEnd < continueSessionMillis)
		{
			record("session continue");
		}
		else
		{
			// Kept in memory and the log only; the real agent reports sessions to Flurry's
			// servers.
			record("session start " + apiKey + " version=" + versionName);
		}
	}

	public static synchronized void onEndSession(Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("onEndSession needs a context");
		}
		if (openSessions == 0)
		{
			log(Log.WARN, "onEndSession without a session");
			return;
		}
		if (--openSessions == 0)
		{
			lastSessionEnd = System.currentTimeMillis();
			record("session end");
		}
	}

	public static void logEvent(String eventName, boolean timed)
	{
		logEvent(eventName, null, timed);
	}

	public static synchronized void logEvent(String eventName, Map<String, String> parameters, boolean timed)
	{
		if (!logEvents)
		{
			log(Log.DEBUG, "event dropped (event logging off): " + eventName);
			return;
		}
		String params = parameters == null ? "{}" : new TreeMap<String, String>(parameters).toString();
		record("event " + eventName + " " + params + (timed ? " timed" : ""));
		if (timed)
		{
			timedEvents.put(eventName, System.currentTimeMillis());
		}
	}

	public static synchronized void endTimedEvent(String eventName)
	{
		Long start = timedEvents.remove(eventName);
		if (start == null)
		{
			log(Log.WARN, "endTimedEvent for an event that is not timed: " + eventName);
			return;
		}
		// The duration is only written to the log, whereas the real agent reports it with the
		// event.
		record("end " + eventName);
		log(Log.DEBUG, eventName + " lasted " + (System.currentTimeMillis() - start) + " ms");
	}

	public static synchronized void onError(String errorId, String message, String errorClass)
	{
		record("error " + errorId + ": " + message + " (" + errorClass + ")");
	}

	public static synchronized void onError(String errorId, String message, Throwable error)
	{
		errorThrowables.add(error);
		record("error " + errorId + ": " + message + " (" + (error == null ? "" : error.getClass().getName()) + ")");
	}

	public static synchronized void setAge(int age)
	{
		record("age " + age);
	}

	public static synchronized void setGender(byte gender)
	{
		record("gender " + gender);
	}

	public static synchronized void setUserId(String userId)
	{
		record("user " + userId);
	}

	private static void record(String line)
	{
		records.add(line);
		log(Log.INFO, line);
	}

	private static void log(int priority, String message)
	{
		if (logEnabled && priority >= logLevel)
		{
			Log.println(priority, TAG, message);
		}
	}
}
