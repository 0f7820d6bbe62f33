// Stand-in for the Facebook SDK's AppEventsLogger: records app activations, events and purchases in
// memory and logs them.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger
{
	private static final String TAG = "AppEventsLogger";
	private static final List<String> records = new ArrayList<String>();

	private AppEventsLogger() {}

	/** What was recorded, oldest first: "activateApp <appId>", "event <name>",
	 *  "purchase <amount> <currency code>". */
	public static synchronized List<String> getRecords()
	{
		return new ArrayList<String>(records);
	}

	public static void activateApp(Context context, String applicationId)
	{
		if (context == null || applicationId == null || applicationId.isEmpty())
		{
			throw new IllegalArgumentException("activateApp needs a context and an application id");
		}
		record("activateApp " + applicationId);
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	public void logEvent(String eventName)
	{
		record("event " + eventName);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency)
	{
		record("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
	}

	private static synchronized void record(String line)
	{
		records.add(line);
		Log.i(TAG, line);
	}
}
