/*
 * Exposes Swrve.getABTestValue through a public class, returning the cached A/B test value
 * unchanged.
 */
package com.evrivel.obtelin.UnrealEngine3;

public class SwrveResourceHelper 
{
	public SwrveResourceHelper()
	{
	}
	
	public static String getABTestValue(String uid, String name) 
	{
		return Swrve.getABTestValue(uid, name);
	}
}
