package com.evrivel.obtelin.UnrealEngine3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the downloader's alarm and starts the expansion file downloader service again, so an
 * interrupted download goes on.
 */
public class UE3JavaDownloaderAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.LogOut("Downloader alarm: starting " + UE3JavaFileDownloader.class.getName());
		context.startService(new Intent(context, UE3JavaFileDownloader.class));
	}
}
