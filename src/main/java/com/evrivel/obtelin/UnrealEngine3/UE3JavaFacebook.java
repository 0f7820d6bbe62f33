package com.evrivel.obtelin.UnrealEngine3;

import android.content.Context;

import com.facebook.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class UE3JavaFacebook {
	private static Context ApplicationContext;
	private static String  AppID;
	private static AppEventsLogger logger;
	
	public static void initFacebook(Context context,String appIDstr) {
		
	   ApplicationContext = context;
	   AppID              = appIDstr;	   		   
	   UE3JavaFacebook.activateApp(); 
	   // The logger exists only after initFacebook, so CustomEvent and purchase must not run
	   // before it.
	   UE3JavaFacebook.logger = AppEventsLogger.newLogger(ApplicationContext);
	}
	
	public static void activateApp() {
	   //activate facebook only if a context and appID are available
		if (ApplicationContext != null && !AppID.equals("")) {				   
	      AppEventsLogger.activateApp(ApplicationContext, AppID);
		}	   
	}
	
	public static void CustomEvent(String eventName) {
		UE3JavaFacebook.logger.logEvent(eventName);		
	}
	
	public static void purchase(String CurrencyType,float LocalCost) {
		// Currency.getInstance throws for a code that is not ISO 4217. The amount is the float's
		// shortest decimal form, so 4.99f logs 4.99.
		UE3JavaFacebook.logger.logPurchase( new BigDecimal(Float.toString(LocalCost)), Currency.getInstance(CurrencyType));
	}
}
