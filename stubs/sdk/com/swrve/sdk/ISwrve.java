// Stand-in for the Swrve SDK's ISwrve: the calls the game makes on its Swrve instance.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;

import java.util.Map;

public interface ISwrve
{
	void onCreate(Activity activity);

	void onResume(Activity activity);

	void onPause();

	void onDestroy(Activity activity);

	void sessionStart();

	void sessionEnd();

	void event(String name, Map<String, String> payload);

	void userUpdate(Map<String, String> attributes);

	void purchase(String item, String currency, int quantity, int cost);

	void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards);

	void iapPlay(String productId, double productPrice, String currency, SwrveIAPRewards rewards, String receipt, String receiptSignature);

	void currencyGiven(String givenCurrency, double givenAmount);

	void sendQueuedEvents();

	void flushToDisk();

	void getUserResources(UIThreadSwrveUserResourcesListener listener);

	void getUserResourcesDiff(UIThreadSwrveUserResourcesDiffListener listener);

	void setCustomButtonListener(ISwrveCustomButtonListener listener);

	void setInstallButtonListener(ISwrveInstallButtonListener listener);
}
