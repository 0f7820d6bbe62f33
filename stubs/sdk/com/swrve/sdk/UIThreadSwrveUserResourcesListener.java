// Stand-in for the Swrve SDK's UIThreadSwrveUserResourcesListener: hands the answer of
// getUserResources to a runnable on the activity's UI thread.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.runnable.UIThreadSwrveResourcesRunnable;

import java.util.Map;

public class UIThreadSwrveUserResourcesListener
{
	private final Activity activity;
	private final UIThreadSwrveResourcesRunnable runnable;

	public UIThreadSwrveUserResourcesListener(Activity activity, UIThreadSwrveResourcesRunnable runnable)
	{
		this.activity = activity;
		this.runnable = runnable;
	}

	void onUserResourcesSuccess(final Map<String, Map<String, String>> resources, final String resourcesAsJSON)
	{
		activity.runOnUiThread(() -> runnable.onUserResourcesSuccess(resources, resourcesAsJSON));
	}

	void onUserResourcesError(final Exception error)
	{
		activity.runOnUiThread(() -> runnable.onUserResourcesError(error));
	}
}
