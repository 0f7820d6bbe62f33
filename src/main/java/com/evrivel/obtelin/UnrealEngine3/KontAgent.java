/*
 * Bridges engine calls to the Kontagent analytics library: Init looks up the library's session,
 * custom-event, device-information and revenue methods by reflection and stores them in static
 * fields, which the public methods later invoke statically with null as the target. The caller
 * sets the activity with SetApplicationContext, calls Init, then StartSession before logging, and
 * EndSession at the end. Event methods pack their arguments into string maps, nesting extra
 * name/value pairs as a JSON string under "data". Revenue methods first convert amounts with the
 * embedded rate table. Every reflective call shares one flag, so only the first exception from any
 * of them is logged.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Context;

import com.kontagent.Kontagent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KontAgent
{
	/**
	 * Currency codes mapped to rate values, parsed anew by inUsCents and revenueTracking on each
	 * call; an amount is divided by its code's value to get the US amount, so USD at 1 leaves
	 * amounts unchanged.
	 */
	final static String Rates = "{\"AED\":3.67316,\"AFN\":56.214575,\"ALL\":106.0973,\"AMD\":410.928002,\"ANG\":1.78898,\"AOA\":97.626899,\"ARS\":8.412065,\"AUD\":1.069577,\"AWG\":1.785,\"AZN\":0.783967,\"BAM\":1.488633,\"BBD\":2,\"BDT\":77.36438,\"BGN\":1.488728,\"BHD\":0.377013,\"BIF\":1544.816667,\"BMD\":1,\"BND\":1.251829,\"BOB\":6.909598,\"BRL\":2.238021,\"BSD\":1,\"BTC\":0.0021005919,\"BTN\":60.482212,\"BWP\":8.923151,\"BYR\":10456.35,\"BZD\":1.994889,\"CAD\":1.089778,\"CDF\":923.666667,\"CHF\":0.918034,\"CLF\":0.02441,\"CLP\":588.705895,\"CNY\":6.140567,\"COP\":1924.04165,\"CRC\":541.602206,\"CUP\":1.000075,\"CVE\":83.4913,\"CZK\":21.0524,\"DJF\":178.515999,\"DKK\":5.665336,\"DOP\":43.50908,\"DZD\":80.395,\"EEK\":11.9046,\"EGP\":7.150564,\"ERN\":15.062575,\"ETB\":19.88351,\"EUR\":0.760584,\"FJD\":1.855364,\"FKP\":0.607595,\"GBP\":0.607595,\"GEL\":1.75024,\"GGP\":0.607595,\"GHS\":3.80096,\"GIP\":0.607595,\"GMD\":39.805,\"GNF\":6962.09,\"GTQ\":7.75092,\"GYD\":204.656249,\"HKD\":7.75031,\"HNL\":21.0679,\"HRK\":5.792739,\"HTG\":44.64432,\"HUF\":238.922899,\"IDR\":11769.9,\"ILS\":3.577363,\"IMP\":0.607595,\"INR\":60.47023,\"IQD\":1163.473333,\"IRR\":26574.666667,\"ISK\":117.205999,\"JEP\":0.607595,\"JMD\":112.556,\"JOD\":0.708406,\"JPY\":104.8593,\"KES\":88.70548,\"KGS\":52.963225,\"KHR\":4068.346667,\"KMF\":372.621315,\"KPW\":900,\"KRW\":1018.156663,\"KWD\":0.284992,\"KYD\":0.826596,\"KZT\":182.0104,\"LAK\":8038.153333,\"LBP\":1512.245,\"LKR\":130.2159,\"LRD\":91.49085,\"LSL\":10.68331,\"LTL\":2.626515,\"LVL\":0.534332,\"LYD\":1.223199,\"MAD\":8.484251,\"MDL\":14.12456,\"MGA\":2555.95,\"MKD\":46.79377,\"MMK\":971.48492,\"MNT\":1811.583333,\"MOP\":7.982183,\"MRO\":290.98504,\"MTL\":0.683738,\"MUR\":30.96686,\"MVR\":15.39398,\"MWK\":393.9913,\"MXN\":13.10143,\"MYR\":3.178131,\"MZN\":30.4919,\"NAD\":10.69031,\"NGN\":162.368199,\"NIO\":26.16135,\"NOK\":6.21615,\"NPR\":96.921901,\"NZD\":1.201375,\"OMR\":0.38503,\"PAB\":1,\"PEN\":2.851008,\"PGK\":2.487674,\"PHP\":43.58751,\"PKR\":102.2371,\"PLN\":3.192792,\"PYG\":4256.756706,\"QAR\":3.641235,\"RON\":3.348494,\"RSD\":89.87033,\"RUB\":36.89621,\"RWF\":690.456,\"SAR\":3.750588,\"SBD\":7.217091,\"SCR\":12.98842,\"SDG\":5.696663,\"SEK\":7.006847,\"SGD\":1.251406,\"SHP\":0.607595,\"SLL\":4374.333333,\"SOS\":841.666667,\"SRD\":3.3293,\"STD\":18647.433333,\"SVC\":8.748555,\"SYP\":152.954449,\"SZL\":10.69745,\"THB\":32.02181,\"TJS\":4.97115,\"TMT\":2.8501,\"TND\":1.741922,\"TOP\":1.878645,\"TRY\":2.160349,\"TTD\":6.343814,\"TWD\":29.90762,\"TZS\":1663.268333,\"UAH\":12.422075,\"UGX\":2603.83,\"USD\":1,\"UYU\":23.95736,\"UZS\":2351.840029,\"VEF\":6.289625,\"VND\":21193.066667,\"VUV\":96.154999,\"WST\":2.309598,\"XAF\":499.373643,\"XAG\":0.05218644,\"XAU\":0.00078595,\"XCD\":2.70154,\"XDR\":0.660406,\"XOF\":499.68882,\"XPF\":90.747921,\"YER\":214.945,\"ZAR\":10.68743,\"ZMK\":5253.075255,\"ZMW\":6.053036,\"ZWL\":322.355006}";
	
	/**
	 * Passed as the Context when the session starts, so it must be set before StartSession.
	 */
	static Activity ApplicationContext;
	static Class<?> KontAgentClass;
	/**
	 * Set true as soon as the class is found and before the method lookups, so it stays true even
	 * if a later lookup throws.
	 */
	static boolean KontAgentInitialized = false;
	/**
	 * Shared by every reflective catch block below: once any call has logged an exception, later
	 * failures in all methods are silent.
	 */
	static boolean ExceptionMessageThrown = false;

	static public boolean IsKontAgentInitialized()
	{
		return KontAgentInitialized;
	}

	static public void SetApplicationContext(Activity ApplicationActivity)
	{
		ApplicationContext = ApplicationActivity;
	}
	
	/**
	 * The session, custom-event, device and revenue handles are filled by Init; until then they
	 * are null, and invoking one throws a NullPointerException that the calling method's catch
	 * swallows.
	 */
	static Method Method_LogEvent;
	static Method Method_LogEventParam;
	static Method Method_LogCustomEventParamArray;
	static Method Method_OnStartSession;
	static Method Method_OnEndSession;
	static Method Method_SendDeviceInformation;
	static Method Method_RevenueTracking;

	public static void Init()
	{
		try 
		{
			// Initialize Kontagent
			Kontagent.enableDebug();
			// A missing class throws ClassNotFoundException, which lands in the catch and leaves
			// every handle null.
			KontAgentClass = Class.forName("com.kontagent.Kontagent");
			KontAgentInitialized = true;

			// getDeclaredMethod matches exact parameter types, so these lists must follow the
			// library's signatures or NoSuchMethodException stops the lookups at that line,
			// leaving the later handles null.
			Method_OnStartSession			= KontAgentClass.getDeclaredMethod( "startSession", String.class, Context.class, String.class );
			Method_OnEndSession				= KontAgentClass.getDeclaredMethod( "stopSession");
			Method_LogCustomEventParamArray	= KontAgentClass.getDeclaredMethod( "customEvent", String.class, Map.class );
			Method_SendDeviceInformation	= KontAgentClass.getDeclaredMethod("sendDeviceInformation", Map.class);
			Method_RevenueTracking			= KontAgentClass.getDeclaredMethod("revenueTracking", Integer.class, Map.class);
			Logger.LogOut("");
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent Init");
        		ExceptionMessageThrown = true;
        	}
		}
	}
		
	// Start a KontAgent session with the api key that identifies the game in the KontAgent system
	// The session is always started in production mode
	public static void StartSession(String ApiKey, boolean isReleasePackage )
	{
		String PackagingMode = "production";
		
		Logger.LogOut("========rl_todo_Kontagent   StartSession with MODE:" + PackagingMode );
		try 
		{
			// The method is static, so the target is null; the key, the stored activity and the
			// mode follow the order of the looked-up signature.
			Method_OnStartSession.invoke(null, ApiKey, ApplicationContext, PackagingMode );
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent StartSession");
        		ExceptionMessageThrown = true;
        	}
		}
	}
		
	// End KontAgent session
	public static void EndSession()
	{
		try 
		{
			Method_OnEndSession.invoke(null);
			Logger.LogOut("========rl_todo_Kontagent   EndSession====");
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent EndSession");
        		ExceptionMessageThrown = true;
        	}
		}
	}


	//---------------------- Logging (Single Event with no parameters) ----------------------
	public static void LogStringEvent( String EventName, boolean bTimed )
	{
		try 
		{
			// A null map is passed, so the event carries no parameters.
			Method_LogCustomEventParamArray.invoke(null, EventName, null);
		}
		catch(Exception e) 
		{
       		if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogStringEvent");
        		ExceptionMessageThrown = true;
        	}	
        }
    }
		
	//---------------------- Logging (Single Event with Parameters) ----------------------
	public static void LogStringEventParam( String EventName, String ParamName, String ParamValue, boolean bTimed )
	{
		// Exactly one parameter is sent; LogEventEngineData relies on this to send its whole JSON
		// under the single name data.
		Map<String, String> Param = new HashMap<String, String>();
		Param.put(ParamName, ParamValue);
		try 
		{
			Method_LogCustomEventParamArray.invoke(null, EventName, Param);
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogStringEventParam");
        		ExceptionMessageThrown = true;
        	}
		}
	}	

	public static void LogErrorMessage(String ErrorName, String Message)
	{
		Map<String, String> Params = new HashMap<String, String>();
		Map<String, String> Errors = new HashMap<String, String>();
		Errors.put(ErrorName, Message);
		// The one name/message pair becomes a JSON object string, e.g. {"Timeout":"no reply"},
		// sent under data with the fixed event name Error.
		JSONObject tmp = new JSONObject(Errors);
		String json = tmp.toString();
		Params.put("data",json);
		Logger.LogOut("=========rl_todo_Kontagnent LogErrorMessage called=============");
		try 
		{
			Method_LogCustomEventParamArray.invoke(null, "Error", Params);
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogErrorMessage");
        		ExceptionMessageThrown = true;
        	}
		}
	}
	
	// Log custom event
	public static void LogCustomEventParamArray(
			String EventName
			,String SubType1
			,String SubType2
			,String SubType3
			,String Level
			,String Value
			,String[] NameParams
			,String[] ValueParams
		)
	{
		Map<String, String> Params = new HashMap<String, String>();
		
		// Empty subtypes are not sent to kontagent
		if( !SubType1.isEmpty() ) {
			Params.put("st1", SubType1);

			if( !SubType2.isEmpty() ) {
				Params.put("st2", SubType2);

				if( !SubType3.isEmpty() ) {						
					Params.put("st3", SubType3);
				}
			}
		}

		// Level and Value are always put, even when empty.
		Params.put("l", Level);
		Params.put("v", Value);

		// Indexing happens outside the try, so ValueParams must be at least as long as NameParams;
		// a repeated name keeps its last value. With no names, no data entry is sent.
		if( NameParams.length>0 ) {
			Map<String, String> EventParamDict = new HashMap<String, String>();
			
			for(int Param = 0; Param < NameParams.length; Param++) {
				String ParamNameStr = NameParams[Param];
				String ParamValueStr = ValueParams[Param];
				EventParamDict.put( ParamNameStr, ParamValueStr );
			}
			
			JSONObject tmp = new JSONObject(EventParamDict);
			String json = tmp.toString();
			Params.put("data",json);
			
			Logger.LogOut("=========rl_todo_Kontagnent LogCustomEventParamArray called=============");
		}
		
		try 
		{
			Method_LogCustomEventParamArray.invoke(null, EventName, Params);
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogCustomEventParamArray");
        		ExceptionMessageThrown = true;
        	}
		}
	}
	
	// Log engine data
	public static void LogEventEngineData(String EventName, int EngineVersion,boolean bTimed) 
	{
		// Device information with the app version is reported first, as its own call, before the
		// engine event.
		sendDeviceInformation(ApplicationInformation.GetAppVersion());
		Map<String, String> engineData = new HashMap<String, String>();
		String[] NameParams = new String[9];
		String[] ValueParams = new String[9];
		NameParams[0] = "DevBit";
		ValueParams[0] = Integer.toString(ApplicationInformation.CheckHeader());
		NameParams[1] = "DeviceModel";
		ValueParams[1] = ApplicationInformation.GetModel();
		NameParams[2] = "DeviceType";
		ValueParams[2] = ApplicationInformation.GetDeviceType();
		NameParams[3] = "NumCrashes";
		ValueParams[3] = Long.toString(ApplicationInformation.GetNumCrashes());
		NameParams[4] = "NumMemoryWarnings";
		ValueParams[4] = Long.toString(ApplicationInformation.GetNumMemoryWarnings());
		NameParams[5] = "PackageHash";
		ValueParams[5] = ApplicationInformation.ScanForDLC();
		NameParams[6] = "EngineVersion";
		ValueParams[6] = Integer.toString(EngineVersion);
		NameParams[7] = "AppVersion";
		ValueParams[7] = ApplicationInformation.GetAppVersion();
		NameParams[8] = "OSVersion";
		ValueParams[8] = ApplicationInformation.GetOSVersion();
		
		// All nine pairs go into one map, giving one JSON field per name; HashMap keeps no key
		// order, so the field order in the string is unspecified.
		for(int i = 0; i < 9; i++) {
			engineData.put( NameParams[i], ValueParams[i]);
		}
		JSONObject tmp = new JSONObject(engineData);
		String engineDataJSON = tmp.toString();
		
		// Sent as a single parameter named data whose value is the JSON string.
		LogStringEventParam( EventName, "data", engineDataJSON, bTimed );
		Logger.LogOut("=========rl_todo_Kontagnent LogEventEngineData called=============");
	}
	
	private static void sendDeviceInformation( String AppVersion ) {
		Map<String, String> versionData = new HashMap<String,String>();
		// The app version is sent under the key v_maj as the only entry.
		versionData.put("v_maj", AppVersion);
		try 
		{
			Method_SendDeviceInformation.invoke(null, versionData);
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent sendDeviceInformation");
        		ExceptionMessageThrown = true;
        	}
		}
	}
	
	// Log item purchase event
	public static void LogItemPurchaseEvent(String ItemId,String Currency,int PerItemCost,int ItemQuantity,String[] NameParams,String[] ValueParams)
	{
		Map<String, String> Params = new HashMap<String, String>();
		
		Params.put("st1", "Revenue");
		// price: Price is per item
		Params.put("v", String.format("%d", PerItemCost));
		Params.put("n", ItemId);
		
		// Extra pairs are packed into a data JSON string the same way as in
		// LogCustomEventParamArray, with the same rule on array lengths.
		if( NameParams.length>0 ) {
			Map<String, String> EventParamDict = new HashMap<String, String>();
			
			for(int Param = 0; Param < NameParams.length; Param++) {
				String ParamNameStr = NameParams[Param];
				String ParamValueStr = ValueParams[Param];
				EventParamDict.put( ParamNameStr, ParamValueStr );
			}
			
			JSONObject tmp = new JSONObject(EventParamDict);
			String json = tmp.toString();
			Params.put("data",json);
			
			Logger.LogOut("=========rl_todo_KontagnentLogItemPurchaseEvent called=============");
		}
		
		try 
		{
			// The total is quantity times per-item cost in int arithmetic, which wraps past the
			// int range. Example: BBD at 150 each, quantity 2, gives 300, then 300 / 2 = 150 US
			// cents; an unknown code sends 300 unchanged.
			Integer value = inUsCents(Currency, ItemQuantity*PerItemCost);
			Method_RevenueTracking.invoke(null, value, Params);
			Logger.LogOut(String.format("====rl_todo_Kontagent LogItemPurchaseEvent revenue tracking value = %d",value));
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogItemPurchaseEvent");
        		ExceptionMessageThrown = true;
        	}
		}
	}
	
	//Log currency purchase event
	public static void LogCurrencyPurchaseEvent(String GameCurrencyType,int GameCurrencyAmount,String RealCurrencyType,int RealMoneyCost,String PaymentProvider,String[] NameParams,String[] ValueParams)
	{
		Map<String, String> Params = new HashMap<String, String>();
		
		Params.put("st1", "Revenue");
		// v holds the unconverted cost, while the revenue value sent below is converted.
		Params.put("v", String.format("%d", RealMoneyCost));
		Params.put("n", String.format("%d Power Credits", GameCurrencyAmount));
		
		if( NameParams.length>0 ) {
			Map<String, String> EventParamDict = new HashMap<String, String>();
			
			for(int Param = 0; Param < NameParams.length; Param++) {
				String ParamNameStr = NameParams[Param];
				String ParamValueStr = ValueParams[Param];
				EventParamDict.put( ParamNameStr, ParamValueStr );
			}
			
			JSONObject tmp = new JSONObject(EventParamDict);
			String json = tmp.toString();
			Params.put("data",json);
			
			Logger.LogOut("=========rl_todo_KontagnentLogCurrencyPurchaseEvent called=============");
		}			

		try 
		{
			// No quantity applies here; RealMoneyCost is taken as the whole amount before
			// conversion.
			Integer value = inUsCents(RealCurrencyType, RealMoneyCost);
			Method_RevenueTracking.invoke(null, value, Params);
			Logger.LogOut(String.format("====rl_todo_Kontagent LogCurrencyPurchaseEvent revenue tracking value = %d",value));
		}
		catch(Exception e)
		{
        	if (!ExceptionMessageThrown){
        		Logger.LogOut("EXCEPTION thrown in UE3JavaKontagent LogCurrencyPurchaseEvent");
        		ExceptionMessageThrown = true;
        	}
		}
	}
	
	// An amount in the currency's cents converted to US cents when the rate table has the currency;
	// any other amount as it is. The float-to-int cast truncates toward zero.
	private static int inUsCents(String CurrencyType, int amount) throws JSONException {
		// Rates is parsed on every call; a JSONException from parsing, or a NumberFormatException
		// from Float.valueOf, reaches the caller's catch.
		String RateToUSD = new JSONObject(Rates).optString(CurrencyType);
		// Example: BBD with 500 gives 500 / 2.0 = 250; XYZ, not in the table, returns 500.
		return RateToUSD.equals("") ? amount : (int) (amount / Float.valueOf(RateToUSD));
	}

	// Converts the local cost to US cents with the fixed rate table and reports it
	public static void revenueTracking(String CurrencyType,float localCost) {
		// Stays 0 when the code is unknown or parsing fails, so 0 is reported in those cases.
		float changedMoneyCost = 0;
		try {
			JSONObject EchangeRates = new JSONObject(Rates);
			String RateToUSD = EchangeRates.optString(CurrencyType);
			if(!RateToUSD.equals(""))
			{
				// localCost is in whole units, so it is scaled by 100 first: BBD 4.99 gives about
				// 249.5, which the cast below truncates to 249.
				changedMoneyCost = 100 * localCost / Float.valueOf(RateToUSD);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.LogOut("Changed Money Cost is: "+changedMoneyCost);
		// Calls the library directly rather than through a reflected handle, so it does not depend
		// on Init's lookups, and sends no extra parameters.
		Kontagent.revenueTracking((int) changedMoneyCost,null);
	}
}
