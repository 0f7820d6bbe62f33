// Stand-in for the Swrve SDK's UIThreadSwrveResourcesDiffRunnable: receives the changes of the user
// resources on the UI thread.
package com.swrve.sdk.runnable;

import java.util.Map;

public interface UIThreadSwrveResourcesDiffRunnable
{
	void onUserResourcesDiffSuccess(Map<String, Map<String, String>> oldResources, Map<String, Map<String, String>> newResources, String resourcesDiffAsJSON);

	void onUserResourcesDiffError(Exception exception);
}
