/*
 * Wraps the Flurry analytics agent through reflection, so the agent class is only looked up by
 * name at runtime and never referenced at compile time. Init resolves the agent class and stores
 * one Method handle per agent call in static fields, and each other wrapper invokes its handle
 * with a null receiver because the agent methods are static. Init must run before any wrapper, and
 * SetApplicationContext must run before StartSession and EndSession, because both pass the stored
 * Activity as the agent's Context. Every failure is caught and dropped, and a single flag shared
 * by all methods means only the first failure in the whole class is ever logged.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class Flurry
{
	/**
	 * Holds the Activity passed as the Context argument to onStartSession and onEndSession; it
	 * stays null until SetApplicationContext is called.
	 */
	static Activity ApplicationContext = null;
	
	/**
	 * Resolved by name in Init; the Method handles below are all looked up on this class.
	 */
	static Class<?> FlurryAgentClass = null;
	/**
	 * Init assigns these handles in declaration order. If one lookup throws, that handle and every
	 * later one stay null, and their wrappers then fail inside invoke and are caught like any
	 * other error.
	 */
	static Method Method_SetVersionName = null;
	static Method Method_GetAgentVersion = null;
	static Method Method_SetReportLocation = null;
	static Method Method_SetLogEnabled = null;
	static Method Method_SetLogLevel = null;
	static Method Method_SetContinueSessionMillis = null;
	static Method Method_SetLogEvents = null;
	static Method Method_SetUseHttps = null;
	static Method Method_SetCaptureUncaughtExceptions = null;
	static Method Method_OnStartSession = null;
	static Method Method_OnEndSession = null;
	static Method Method_LogEvent = null;
	static Method Method_EndTimedEvent = null;
	static Method Method_LogEventParamArray = null;
	static Method Method_OnError = null;
	static Method Method_SetAge = null;
	static Method Method_SetGender = null;
	static Method Method_SetUserID = null;
	static Method Method_SetLocationCriteria = null;
	
	/**
	 * Becomes true only when every lookup in Init succeeds. No wrapper checks it, so callers must
	 * test IsFlurryInitialized themselves.
	 */
	static boolean FlurryInitialized = false; 
	/**
	 * One flag shared by every method and never reset. For example, after a failed Init logs once,
	 * later failures in EndSession, LogStringEvent and the rest are silent.
	 */
	static boolean ExceptionMessageThrown = false;

	static public boolean IsFlurryInitialized()
	{
		return Flurry.FlurryInitialized;
	}
	
	static public void EndSession()
	{
		try
		{
			// The null receiver is used because onEndSession is static. The stored Activity fills
			// its Context parameter.
			Flurry.Method_OnEndSession.invoke(null, Flurry.ApplicationContext);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry EndSession");
				ExceptionMessageThrown = true;
			}
		}
	}

	static public void EndStringEvent(final String eventName)
	{
		try
		{
			Flurry.Method_EndTimedEvent.invoke(null, eventName);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry EndStringEvent");
				ExceptionMessageThrown = true;
			}
		}
	}
	
	static public String GetAgentVersion()
	{
		// If the lookup or the call fails, the method returns this empty string instead of a
		// version.
		String result = "";
		try
		{
			// getAgentVersion returns a boxed Integer, which is cast and then turned into its
			// decimal text, so an agent version of 5 gives "5".
			result = (((Integer)Flurry.Method_GetAgentVersion.invoke(null)).toString());
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry GetAgentVersion");
				ExceptionMessageThrown = true;
			}
		}
		return result;
	}
	
	static public void Init()
	{
		try
		{
			// If the agent is not packaged with the app, this throws ClassNotFoundException. No
			// handle is then assigned and FlurryInitialized stays false.
			Flurry.FlurryAgentClass = Class.forName("com.flurry.android.FlurryAgent");
			Flurry.Method_SetVersionName = Flurry.FlurryAgentClass.getDeclaredMethod("setVersionName", String.class);
			Flurry.Method_GetAgentVersion = Flurry.FlurryAgentClass.getDeclaredMethod("getAgentVersion");
			// Boolean.TYPE, Integer.TYPE, Long.TYPE and Byte.TYPE select overloads that take
			// primitive parameters. The boxed arguments later passed to invoke are unboxed to
			// match them.
			Flurry.Method_SetReportLocation = Flurry.FlurryAgentClass.getDeclaredMethod("setReportLocation", Boolean.TYPE);
			Flurry.Method_SetLogEnabled = Flurry.FlurryAgentClass.getDeclaredMethod("setLogEnabled", Boolean.TYPE);
			Flurry.Method_SetLogLevel = Flurry.FlurryAgentClass.getDeclaredMethod("setLogLevel", Integer.TYPE);
			Flurry.Method_SetContinueSessionMillis = Flurry.FlurryAgentClass.getDeclaredMethod("setContinueSessionMillis", Long.TYPE);
			Flurry.Method_SetLogEvents = Flurry.FlurryAgentClass.getDeclaredMethod("setLogEvents", Boolean.TYPE);
			Flurry.Method_SetUseHttps = Flurry.FlurryAgentClass.getDeclaredMethod("setUseHttps", Boolean.TYPE);
			Flurry.Method_SetCaptureUncaughtExceptions = Flurry.FlurryAgentClass.getDeclaredMethod("setCaptureUncaughtExceptions", Boolean.TYPE);
			Flurry.Method_OnStartSession = Flurry.FlurryAgentClass.getDeclaredMethod("onStartSession", Context.class, String.class);
			Flurry.Method_OnEndSession = Flurry.FlurryAgentClass.getDeclaredMethod("onEndSession", Context.class);
			Flurry.Method_LogEvent = Flurry.FlurryAgentClass.getDeclaredMethod("logEvent", String.class, Boolean.TYPE);
			Flurry.Method_EndTimedEvent = Flurry.FlurryAgentClass.getDeclaredMethod("endTimedEvent", String.class);
			// This is a second logEvent overload, told apart from the one above only by its Map
			// parameter.
			Flurry.Method_LogEventParamArray = Flurry.FlurryAgentClass.getDeclaredMethod("logEvent", String.class, Map.class, Boolean.TYPE);
			Flurry.Method_OnError = Flurry.FlurryAgentClass.getDeclaredMethod("onError", String.class, String.class, String.class);
			Flurry.Method_SetAge = Flurry.FlurryAgentClass.getDeclaredMethod("setAge", Integer.TYPE);
			Flurry.Method_SetGender = Flurry.FlurryAgentClass.getDeclaredMethod("setGender", Byte.TYPE);
			Flurry.Method_SetUserID = Flurry.FlurryAgentClass.getDeclaredMethod("setUserId", String.class);
			FlurryInitialized = true;
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry Init");
				ExceptionMessageThrown = true;
			}
		}
	}

	static public void LogErrorMessage(String errorId, String message)
	{
		try
		{
			// onError takes three strings. The third is always passed as an empty string here.
			Flurry.Method_OnError.invoke(null, errorId, message, "");
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry LogErrorMessage");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Log stats related to this engine's properties.
	 * @param eventName
	 * @param package_initializations
	 * @param timed
	 */
	static public void LogEventEngineData(final String eventName, int package_initializations, boolean timed)
	{
		// This count must equal the number of key/value pairs filled in below. An extra pair
		// without raising it throws ArrayIndexOutOfBoundsException, which is not caught because it
		// is outside any try.
		int num_params = 9;
		String[] param_keys = new String[num_params];
		String[] param_values = new String[num_params];
		
		int count = 0;
		
		param_keys[count] = "DevBit";
		param_values[count] = Integer.toString(ApplicationInformation.CheckHeader());
		count++;
		
		param_keys[count] = "DeviceModel";
		param_values[count] = ApplicationInformation.GetModel();
		count++;
		
		param_keys[count] = "DeviceType";
		param_values[count] = ApplicationInformation.GetDeviceType();
		count++;
				
		param_keys[count] = "NumCrashes";
		param_values[count] = Long.toString(ApplicationInformation.GetNumCrashes());
		count++;
		
		param_keys[count] = "NumMemoryWarnings";
		param_values[count] = Long.toString(ApplicationInformation.GetNumMemoryWarnings());
		count++;

		param_keys[count] = "PackageHash";
		param_values[count] = ApplicationInformation.ScanForDLC();
		count++;
		
		param_keys[count] = "EngineVersion";
		// The EngineVersion entry carries the package_initializations argument as decimal text.
		param_values[count] = Integer.toString(package_initializations);
		count++;
		
		param_keys[count] = "AppVersion";
		param_values[count] = ApplicationInformation.GetAppVersion();
		count++;
		
		param_keys[count] = "OSVersion";
		param_values[count] = ApplicationInformation.GetOSVersion();
		count++;
	
		// The two parallel arrays are paired by index into a map inside LogStringEventParamArray.
		Flurry.LogStringEventParamArray(eventName, param_keys, param_values, timed);
	}
	
	static public void LogStringEvent(final String eventName, boolean timed)
	{
		try
		{
			// The boolean is boxed for invoke and unboxed again to match the primitive parameter
			// chosen in Init.
			Flurry.Method_LogEvent.invoke(null, eventName, timed);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry LogStringEvent");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Logs one event with string parameters built from two parallel arrays.
	 */
	static public void LogStringEventParamArray(final String eventName, final String[] paramKeys, final String[] paramValues, boolean timed)
	{
		// Each key is paired with the value at the same index. paramValues must be at least as
		// long as paramKeys, otherwise the exception escapes the caller because the loop is
		// outside the try. With duplicate keys the later value wins, so keys {"A","A"} with values
		// {"1","2"} give {"A"="2"}.
		Map<String, String> params = new HashMap();
		for (int i = 0; i < paramKeys.length; ++i)
		{
			params.put(paramKeys[i], paramValues[i]);
		}
		
		try
		{
			Flurry.Method_LogEventParamArray.invoke(null, eventName, params, timed);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry LogStringEventParamArray");
				ExceptionMessageThrown = true;
			}
		}
	}
	
	static public void SetApplicationContext(final Activity a)
	{
		// Only the reference is stored. It must be set before StartSession or EndSession, since
		// both read it at call time.
		Flurry.ApplicationContext = a;
	}
		
	static public void SetCaptureUncaughtExceptions(boolean shouldCapture)
	{
		try
		{
			Flurry.Method_SetCaptureUncaughtExceptions.invoke(null, shouldCapture);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetCaptureUncaughtExceptions");
				ExceptionMessageThrown = true;
			}
		}
	}
	
	static public void SetContinueSessionMillis(long millis)
	{
		try
		{
			// The long is boxed to Long and then unboxed to match the Long.TYPE parameter used in
			// Init.
			Flurry.Method_SetContinueSessionMillis.invoke(null, millis);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetContinueSessionMillis");
				ExceptionMessageThrown = true;
			}
		}
	}
	
	static public void SetLogEnabled(boolean enable)
	{
		try
		{
			Flurry.Method_SetLogEnabled.invoke(null, enable);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetLogEnabled");
				ExceptionMessageThrown = true;
			}
		}
	}

	static public void SetLogEvents(boolean enable)
	{
		try
		{
			Flurry.Method_SetLogEvents.invoke(null, enable);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetLogEvents");
				ExceptionMessageThrown = true;
			}
		}
	}

	static public void SetLogLevel(int value)
	{
		try
		{
			Flurry.Method_SetLogLevel.invoke(null, value);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetLogLevel");
				ExceptionMessageThrown = true;
			}
		}
	}

	static public void SetReportLocation(boolean enable)
	{
		try
		{
			Flurry.Method_SetReportLocation.invoke(null, enable);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetReportLocation");
				ExceptionMessageThrown = true;
			}
		}
	}

	static public void SetUseHttps(boolean enable)
	{
		try
		{
			Flurry.Method_SetUseHttps.invoke(null, enable);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetUseHttps");
				ExceptionMessageThrown = true;
			}
		}
	}

	static public void SetUserInfo(final String userID, final int age,  final String gender)
	{
		try
		{	
			// The three setters run in order, and the first one that throws skips the rest. The
			// agent takes the gender as a byte: 1 (male) for "m", else 0 (female).
			Flurry.Method_SetUserID.invoke(null, userID);
			Flurry.Method_SetGender.invoke(null, (byte) ("m".equals(gender) ? 1 : 0));
			Flurry.Method_SetAge.invoke(null, age);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetUserInfo");
				ExceptionMessageThrown = true;
			}
		}
	}
	
	static public void SetVersionName(final String versionName)
	{
		try
		{
			Flurry.Method_SetVersionName.invoke(null, versionName);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry SetVersionName");
				ExceptionMessageThrown = true;
			}
		}
	}
	
	/**
	 * Passes the stored Activity and the given API key to onStartSession. It is paired with
	 * EndSession, which later ends the session using the same stored Activity.
	 */
	static public void StartSession(final String inApiKey)
	{
		try
		{
			Flurry.Method_OnStartSession.invoke(null, Flurry.ApplicationContext, inApiKey);
		}
		catch (Exception e)
		{
			if (!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry StartSession");
				ExceptionMessageThrown = true;
			}
		}
	}

}
