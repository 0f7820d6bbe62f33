// Stand-in for the Swrve SDK's SwrveSDK entry point: creates the app's Swrve instance.
package com.swrve.sdk;

import android.content.Context;

import com.swrve.sdk.config.SwrveConfig;

public final class SwrveSDK
{
	private static SwrveBase<ISwrve, SwrveConfig> instance = null;

	private SwrveSDK() {}

	public static synchronized ISwrve createInstance(Context context, int appId, String apiKey, SwrveConfig config)
	{
		if (context == null || apiKey == null || apiKey.isEmpty())
		{
			throw new IllegalArgumentException("createInstance needs a context and an api key");
		}
		instance = new SwrveBase<ISwrve, SwrveConfig>(context, appId, config == null ? new SwrveConfig() : config);
		return instance;
	}

	/** The instance made by the last createInstance, or null before the first. */
	public static synchronized SwrveBase<ISwrve, SwrveConfig> getInstance()
	{
		return instance;
	}
}
