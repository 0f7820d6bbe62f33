/*
 * Checks that a push message becomes a notification by two routes: an intent with the receive
 * action, which the package manager resolves to GcmIntentService, and an explicit intent run
 * through GcmBroadcastReceiver as a service. Each route carries its text in the text extra. The
 * test waits until the notification manager holds two notifications and compares their texts as a
 * sorted set, so their order doesn't matter.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class PushReceiptTest
{
	@Test
	public void pushShowsItsTextAsANotification() throws Exception
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// a push comes by its action: the app's manifest names the service that takes it
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		ResolveInfo resolved = app.getPackageManager().resolveService(push, 0);
		assertEquals(GcmIntentService.class.getName(), resolved.serviceInfo.name);
		// Each text names the route it took, so the final set shows that both routes delivered.
		Robolectric.buildService(GcmIntentService.class, push.putExtra("text", "Rematch? GcmIntentService")).create().startCommand(0, 1);
		Intent direct = new Intent(app, GcmBroadcastReceiver.class).putExtra("text", "Rematch? GcmBroadcastReceiver");
		Robolectric.buildService(GcmBroadcastReceiver.class, direct).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		// Notifications may arrive later than startCommand returns, so the test polls instead of
		// checking at once.
		Until.holds(() -> notifications.size() == 2);
		Set<String> texts = new TreeSet<String>();
		for (Notification shown : notifications.getAllNotifications()) {
			texts.add(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		assertEquals("[Rematch? GcmBroadcastReceiver, Rematch? GcmIntentService]", texts.toString());
	}
}
