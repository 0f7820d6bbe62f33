// Stand-in for the Swrve SDK's SwrveGcmIntentService, the receipt of push messages: shows the text
// of each push it is handed (intent extra "text") as a notification.
package com.swrve.sdk.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class SwrveGcmIntentService extends IntentService
{
	private static final String TAG = "SwrveGcmIntentService";
	private static final String EXTRA_TEXT = "text";
	private static final String CHANNEL_ID = "swrve_push";
	private static final AtomicInteger nextNotificationId = new AtomicInteger(1);

	public SwrveGcmIntentService()
	{
		super("SwrveGcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String text = intent == null ? null : intent.getStringExtra(EXTRA_TEXT);
		if (text == null || text.isEmpty())
		{
			Log.w(TAG, "push without text ignored");
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(this);
		}
		ApplicationInfo info = getApplicationInfo();
		builder.setSmallIcon(info.icon != 0 ? info.icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(info.loadLabel(getPackageManager()))
				.setContentText(text)
				.setAutoCancel(true);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null)
		{
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(nextNotificationId.getAndIncrement(), builder.build());
		Log.i(TAG, "push shown: " + text);
	}
}
