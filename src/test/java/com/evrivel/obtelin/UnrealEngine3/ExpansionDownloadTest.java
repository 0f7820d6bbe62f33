/*
 * Checks that the downloader alarm receiver starts UE3JavaFileDownloader from the launched
 * activity, and that this service, after one start command, ends in the unlicensed failed state
 * and stops itself.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest
{
	@Test
	public void alarmRestartsTheDownloaderWhoseLicenceCheckRefuses()
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// Launching the activity already starts services, so the list is cleared first; the next
		// started service is then the one the alarm asked for.
		shadowOf(app).clearStartedServices();
		new UE3JavaDownloaderAlarmReceiver().onReceive(app, new Intent());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UE3JavaFileDownloader.class.getName(), start.getComponent().getClassName());

		// The receiver's own intent is replayed into the built service, so the service sees
		// exactly what the receiver sent.
		UE3JavaFileDownloader downloader = Robolectric.buildService(UE3JavaFileDownloader.class, start).create().startCommand(0, 1).get();
		assertEquals(DownloaderService.STATE_FAILED_UNLICENSED, downloader.getStatus());
		assertTrue(shadowOf(downloader).isStoppedBySelf());
	}
}
