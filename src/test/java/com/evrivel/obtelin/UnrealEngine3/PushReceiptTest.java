package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.swrve.sdk.gcm.SwrveGcmIntentService;

import java.util.Arrays;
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
		for (Class<? extends SwrveGcmIntentService> receipt : Arrays.asList(GcmIntentService.class, GcmBroadcastReceiver.class)) {
			Intent push = new Intent(app, receipt).putExtra("text", "Rematch? " + receipt.getSimpleName());
			Robolectric.buildService(receipt, push).create().startCommand(0, 1);
		}
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		Until.holds(() -> notifications.size() == 2);
		Set<String> texts = new TreeSet<String>();
		for (Notification shown : notifications.getAllNotifications()) {
			texts.add(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		assertEquals("[Rematch? GcmBroadcastReceiver, Rematch? GcmIntentService]", texts.toString());
	}
}
