/*
 * Static bridge between the engine's native code and the Swrve analytics SDK.
 * SetApplicationContext must run before Configure, which creates the ISwrve instance, routes
 * in-app message buttons to engine commands and store links, and sets SwrveInitialized. Every
 * later entry point checks that flag and does nothing until it is set. Event, purchase, session
 * and user-attribute calls go straight to the SDK. Resource requests finish asynchronously and
 * hand their JSON back through UE3JavaApp native callbacks; the resource diff is also kept in
 * CachedResource so getABTestValue can answer later lookups without another request.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.swrve.sdk.ISwrve;
import com.swrve.sdk.SwrveBase;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.UIThreadSwrveUserResourcesDiffListener;
import com.swrve.sdk.UIThreadSwrveUserResourcesListener;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;
import com.swrve.sdk.runnable.UIThreadSwrveResourcesDiffRunnable;
import com.swrve.sdk.runnable.UIThreadSwrveResourcesRunnable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Swrve
{
	// The application context for this app
	static Activity ApplicationContext;
	// State of swrve initialization
	static boolean 			 	   SwrveInitialized = false;
	
	// incase we can't initialize swrve, only log the first exception
	static boolean ExceptionMessageThrown = false;
	static boolean bSwrveDebugOutputEnabled = false;
	/**
	 * Created by Configure; every other method uses it only behind the SwrveInitialized check.
	 */
	private static ISwrve swrve;

	// swrve variables
	// whether the application is available
	static boolean appAvailable = false;
	// whether we started a session
	static boolean sessionActive = false;
	// challenge popups enabled
	static boolean challengePopupEnable = false;
	// whether we have popups
	static boolean isChallengePopupMgs = false;	
	// Sender id used for push notifications
	static String SENDER_ID = "YOUR_SENDER_ID";
	/**
	 * Raw text of the last non-empty resource diff; getABTestValue reads only the parsed
	 * CachedResource below and treats null as no data.
	 */
	static String CachedResourcesJSON = ""; 
	/**
	 * Stays null until the first diff parses, and keeps the previous array if a later diff fails
	 * to parse.
	 */
	static JSONArray CachedResource=null;
	private static SwrveBase<?, ?> swrveMessageController = null;		


	public static void Close()
	{
		if ( SwrveInitialized ) {
			try {
				swrve.onDestroy(ApplicationContext);
			} catch (Exception e) {
				// The flag is shared by every method in this class, so only the first exception
				// from any of them is logged and later ones are dropped silently.
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - Close -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
        }
	}

	/**
	 * The Activity is dereferenced here, so SetApplicationContext must have run first. SwrveGameID
	 * must be a decimal integer: Integer.parseInt throws NumberFormatException before
	 * SwrveInitialized is set, and that exception reaches the caller.
	 */
	public static void Configure(String AppKey, String SwrveGameID)
	{	
		SwrveConfig config = new SwrveConfig();
		
		// Sender id for push notifications
		config.setSenderId(SENDER_ID);

		try {
			// If reading ANDROID_ID fails, the error is only logged and the config is built
			// without a user id.
			String android_id = Settings.Secure.getString(ApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
			config.setUserId(android_id);
		} catch (Throwable T) {
			Logger.LogOut("failed to get android id from swrve!");
		}

		swrve = SwrveSDK.createInstance(ApplicationContext.getApplicationContext(), Integer.parseInt(SwrveGameID), AppKey, config);

		// Set before onCreate, so the other methods still call into the instance even if onCreate
		// throws. In that case appAvailable stays false, which stops resource results from being
		// forwarded to native code.
		SwrveInitialized = true;
		try {
			swrve.onCreate(ApplicationContext);
			appAvailable = true;
		} catch (Exception e) {
			if ( !ExceptionMessageThrown ) {
				Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - Configure -" + e.getMessage());
				ExceptionMessageThrown = true;
			}
		}
		// Set listeners for in-app message buttons
		swrve.setCustomButtonListener(new ISwrveCustomButtonListener () {
		    @Override
		    public void onAction(String action) {
				// An empty action is ignored; any other action text is passed unchanged to the
				// engine through UE3JavaApp.
				if ( ! action.equals("") ){
					Logger.LogOut("Swrve - showSwrveMessage() - Talk - Custom - "+action);
					UE3JavaApp.NativeCallback_DefeGEngineCmd(action);
				}
		    } 
	    });

		swrve.setInstallButtonListener(new ISwrveInstallButtonListener ()
		{
		    @Override
		    public boolean onAction(String appName)  
		    {
				// When a message controller is present, its store URL for this game replaces the
				// name the SDK passed in.
				if (swrveMessageController != null)
					appName = swrveMessageController.getAppStoreURLForApp(Integer.parseInt(SwrveGameID));

				// The resulting string is opened as a URI with ACTION_VIEW; an empty string opens
				// nothing.
				if ( ! appName.equals("") ){
					Logger.LogOut("Swrve - showSwrveMessage() - Talk - Install - "+appName);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(appName));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					ApplicationContext.startActivity(intent);
				}
				return false;
		    }
		});
	}

	public static boolean DimissSwrveMessageView()
	{
		return false;
	}

	public static void GetUserResources()
	{	
		if ( SwrveInitialized ) {
			try {
				// Returns at once. The result arrives later in one of the two callbacks below,
				// which are wrapped in the SDK's UI-thread listener together with the Activity.
				swrve.getUserResources(new UIThreadSwrveUserResourcesListener(ApplicationContext, new UIThreadSwrveResourcesRunnable() {

					@Override
					public void onUserResourcesError(Exception exp) {
						Logger.LogOut("EXCEPTION!: " + exp.getMessage());
					}
					@Override
					public void onUserResourcesSuccess(Map<String, Map<String, String>> resources, String resourcesAsJSON) {
						// Only non-empty JSON is forwarded, and only when onCreate succeeded in
						// Configure; otherwise the result is dropped without notice.
						if ( appAvailable && (resourcesAsJSON != null) && (resourcesAsJSON.length() > 0) ){
							UE3JavaApp.NativeCallback_OnGetUserResourcesComplete(resourcesAsJSON);	
						}
					}
				})); 
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - GetUserResources -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	} 
	public static void GetUserResourcesDiff()
	{	
		if ( SwrveInitialized ){
			try {
				// Follows the same asynchronous flow as GetUserResources, but the success path
				// also caches the diff for getABTestValue.
				swrve.getUserResourcesDiff(new UIThreadSwrveUserResourcesDiffListener(ApplicationContext, new UIThreadSwrveResourcesDiffRunnable() {

					@Override
					public void onUserResourcesDiffError(Exception exp) {
						Logger.LogOut("EXCEPTION!: " + exp.getMessage());
					}

					@Override
					public void onUserResourcesDiffSuccess(Map<String, Map<String, String>> oldResources, Map<String, Map<String, String>> newResources, String resourcesDiffAsJSON) {
						if ( appAvailable && (resourcesDiffAsJSON != null) && (resourcesDiffAsJSON.length() > 0) ){
							UE3JavaApp.NativeCallback_OnGetUserResourcesDiffComplete(resourcesDiffAsJSON);	
							
							// The diff is cached after native code has been notified. If parsing
							// fails, CachedResourcesJSON holds the new text while CachedResource
							// keeps the previous array.
							CachedResourcesJSON=resourcesDiffAsJSON;
							
							try {
								CachedResource = new JSONArray(CachedResourcesJSON);
								
							} catch (JSONException e) {
								Logger.ReportException("failed to parse swrve abtest json", e);
							}
						}
					}
				}));
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - GetUserResourcesDiff -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	} 
	
	
	public static boolean IsSwrveInitialized()
	{
		return SwrveInitialized;
	}

	/**
	 * Broadcast purchases and flush the queued events.
	 *
	 * @param rewardName The name of the reward
	 * @param currency The string that represents the 3-letter ISO 4217 currency representation.
	 * @param reciept The purchase receipt (Google store only)
	 * @param signature The receipt signature (Google store only)
	 * @param productId The id of the product
	 * @param quantity The quantity of the reward
	 * @param cost The total amount of currency paid in the given currency
	 * @param store The store name; "Google" uses the Google Play purchase call
	 */
	public static void OnBuyIn(String rewardName, String currency, String reciept, String signature, String productId, int quantity, double cost, String store)
	{
		if ( SwrveInitialized ) {
			try {	 
				SwrveIAPRewards rewards = new SwrveIAPRewards(rewardName, quantity);
				
				// Any store other than exactly "Google" goes through the generic iap call with a
				// fixed quantity of 1, so receipt and signature are used only for Google. A null
				// store throws inside the try and is logged at most once.
				if (!store.equals("Google"))
					swrve.iap(1, productId, cost, currency, rewards);
				else 
					swrve.iapPlay(productId, cost, currency, rewards, reciept, signature);

				// Sends the queued events right away instead of waiting for the SDK's next send.
				swrve.sendQueuedEvents();
			   } catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnBuyIn -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}
	
	/**
	 * Give an amount of the given currency to the user.
	 *
	 * @param currencyName The name of the currency type, e.g. ‘Gold’
	 * @param amount The amount of the currency given
	 */
	public static void OnCurrencyGiven(String currencyName, double amount) 
	{
		if ( SwrveInitialized ) {
			try {		 	    	
				swrve.currencyGiven(currencyName, amount);
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnCurrencyGiven -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}
	
	public static void OnEndSession()
	{	
		if ( SwrveInitialized ) {
			try {
				// Only ends a session that OnStartSession marked active, so repeated calls do
				// nothing. If sessionEnd throws, sessionActive stays true.
				if( sessionActive ) {
					Logger.LogOut("swrve test - sessionEnd");
					swrve.sessionEnd();
					sessionActive = false;
				}
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnEndSession -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}
	
	/**
	 * eventParams is a flat JSON-like object of string pairs. Braces and quotes are stripped, then
	 * the text is split on commas and each piece on colons. Example: {"level":"3","mode":"hard"}
	 * becomes level:3,mode:hard and yields level=3 and mode=hard.
	 */
	public static void OnEvent(String eventName, String eventParams) 
	{ 
		if ( SwrveInitialized ) {
			try {			 	    	
				Map<String,String> hashMapEventParams = new HashMap<String, String>();

				// parse "key:value" pairs separated by commas
				if ( !eventParams.equals ("{}") ) {
					eventParams = eventParams.replace("{", "").replace("}", "").replace("\"", "");

					String[] allParameter = eventParams.split(",");
					for (int i = 0; i < allParameter.length; i++) {
						String[] parameter = allParameter[i].split(":");
						// Only the text between the first and second colon is kept as the value,
						// so "t":"1:30" stores 1. A piece with no colon makes parameter[1] throw,
						// and the event is then not sent.
						hashMapEventParams.put(parameter[0], parameter[1]);
					}
				}
				// Adds the event name itself as a key whose value is the stripped parameter text,
				// e.g. level:3,mode:hard, or {} when there were no parameters.
				hashMapEventParams.put(eventName, eventParams);

				swrve.event(eventName, hashMapEventParams);
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnEvent - " + eventName + " - " + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}
	
	/**
	 * Manually flush events to the server.
	 */
	public static void OnFlushEvents()
	{
		if ( SwrveInitialized ) {
			try { 
				swrve.sendQueuedEvents();
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnFlushEvents -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}
	
	/**
	 * Record a purchase event.
	 * 
	 * @param rewardName
	 * @param currency
	 * @param quantity
	 * @param cost
	 */
	public static void OnPurchase(String rewardName, String currency, int quantity, int cost) 
	{ 	
		if ( SwrveInitialized ) {
			try {
				swrve.purchase(rewardName, currency, quantity, cost);
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnPurchase -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}
	
	/**
	 * Flush events to disk.
	 */
	public static void OnSaveEvents()
	{
		if ( SwrveInitialized ) {
			try { 
				swrve.flushToDisk();
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnSaveEvents -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}
	
	/**
	 * Starts a session.
	 */
	public static void OnStartSession()
	{
		if ( SwrveInitialized ) {
			try {
				Logger.LogOut("swrve test - sessionStart");
				swrve.sessionStart();
				// Set without checking whether a session is already active, so a second start is
				// passed to the SDK again.
				sessionActive = true;
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnStartSession -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}
	
	/**
	 * Parses attributes with the same brace, quote, comma and colon rules as OnEvent but adds no
	 * extra entry; {} sends an empty map.
	 */
	public static void OnUserUpdate(String attributes) 
	{
		if ( SwrveInitialized ) {
			try {
				Map<String, String> attr = new HashMap<String, String>();

				if ( !attributes.equals("{}") ) {
					String[] allParameter = attributes.replace("{", "").replace("}", "").replace("\"","").split(",");
					for (int i = 0; i < allParameter.length; i++) {
						String[] parameter = allParameter[i].split(":");
						attr.put(parameter[0], parameter[1]);
					}
				}
				swrve.userUpdate(attr);
			} catch (Exception e) {
				if ( !ExceptionMessageThrown ) {
					Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnUserUpdate -" + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}
		}
	}	

	/**
	 * Must be called before Configure and before any method that passes the Activity to the SDK.
	 */
	public static void SetApplicationContext(Activity InAppContext)
	{
		ApplicationContext = InAppContext;
	}

	/**
	 * Searches the cached diff array for the object whose uid matches, then returns the "new"
	 * value under diff for the lower-cased name. Example: with
	 * [{"uid":"shop","diff":{"price":{"old":"5","new":"7"}}}], getABTestValue("shop", "Price")
	 * returns 7.
	 */
	public static String getABTestValue(String uid, String name) 
	{
		String Result = null;
		
		if (CachedResource != null)
		{
			try {
				for (int i =0; i < CachedResource.length(); i++) 
				{
					JSONObject c = CachedResource.getJSONObject(i);
					if (c == null)
						continue;
										
					// org.json's getString and getJSONObject throw on a missing key rather than
					// returning null. An entry without uid, diff or the wanted name therefore ends
					// the whole search through the catch, and null is returned even if a later
					// entry would match.
					String swrveuid = c.getString("uid");
					if (swrveuid.equals(uid))
					{
						JSONObject diff = c.getJSONObject("diff");
						
						if (diff != null)
						{
							JSONObject value = diff.getJSONObject(name.toLowerCase());
							
							if (value != null)
							{
								String abValue = value.getString("new");
								Result=abValue;
								break;
							}
						}
					}
				}
			} catch (JSONException e) {
				Logger.ReportException("failed get abtest value", e);
			}
		}
		// null means nothing is cached, no entry matched, or a lookup threw.
		return Result;
	}


	public static void onPause() 
	{
   		// Unlike the other methods, onPause and onResume have no try block, so exceptions from the
   		// SDK reach the caller.
   		if ( SwrveInitialized ) {
   			swrve.onPause();
   		}
	}
	
	public static void onResume() 
	{
		if ( SwrveInitialized ){
	   		swrve.onResume(ApplicationContext);
		}
	}

}
