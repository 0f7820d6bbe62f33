package com.obtelin.InjusticeAndroid;

/** Settings used to control Java build */
public class UE3JavaBuildSettings
{
	/** Set TRUE to enable OBB based expansion file support */
	public static final boolean ENABLE_EXPANSION_DOWNLOAD = true;
	
	/** Set TRUE to enable third part product service */
	public static final boolean THIRDPART_PROUDCTION = true;
}
