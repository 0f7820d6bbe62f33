/*
 * Exercises the app's mServiceAmazon against the games client. It covers the achievements overlay,
 * achievement progress, and the cloud save. The cloud save is a developer string holding Base64 of
 * the save's properties text. Before each test, Engine and the games client's static state are
 * reset and a new UE3JavaApp is only created. The second test checks what happens while the client
 * is not ready: writes and reads return false, an unlock is dropped, and a first showAchievements
 * starts initialization instead of showing the overlay.
 */
package com.obtelin.service.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.google.android.vending.licensing.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class ServiceAmazonTest
{
	private UE3JavaApp app;

	@Before
	public void launch()
	{
		Engine.clear();
		AmazonGamesClient.reset();
		// Only create() runs, and that is enough for the service to start initializing, which the
		// tests then wait for.
		app = Robolectric.buildActivity(UE3JavaApp.class).create().get();
	}

	@Test
	public void achievementsAndCloudSaveKeepBothSides() throws Exception
	{
		// Readiness arrives through a callback, so the main looper is run until the service
		// reports it.
		Until.holds(app.mServiceAmazon::isInitialized);
		app.mServiceAmazon.showAchievements(app);
		app.mServiceAmazon.unlockAchievement("a1", 50f);
		AchievementsClient achievements = achievements();
		assertEquals(1, achievements.getOverlayShownCount());
		assertEquals(50f, achievements.getProgress("a1"), 0f);

		// One property line goes into the local save; ISO-8859-1 is the encoding Properties.load
		// reads from a stream.
		app.mSaveGame.unionWith("level=3\n".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(app.mServiceAmazon.WriteCloudDocument());
		SyncableDeveloperString cloud = AmazonGamesClient.getWhispersyncClient().getGameData().getDeveloperString("Injustice");
		// The cloud value is Base64 of properties text, and decoding it gives back exactly the one
		// local entry.
		assertEquals("{level=3}", props(Base64.decode(cloud.getValue())).toString());

		// New cloud data with level=9 and coins=70 arrives, putting the developer string in
		// conflict until the service resolves it.
		AmazonGamesClient.getWhispersyncClient().newCloudData("Injustice", Base64.encode("level=9\ncoins=70\n".getBytes(StandardCharsets.ISO_8859_1)));
		Until.holds(() -> !cloud.inConflict());
		assertTrue(app.mServiceAmazon.ReadCloudDocument());
		// The merged save takes coins from the cloud but keeps the local level 3, so the local
		// value wins on a shared key; the TreeMap sorts keys so the text order is fixed.
		assertEquals("{coins=70, level=3}", new TreeMap<Object, Object>(props(app.mSaveGame.toBytes())).toString());
	}

	@Test
	public void whileNotReadyNothingIsSavedAndShowingInitializesFirst() throws Exception
	{
		// Sent before the service is ready; the null progress checked later shows it was not kept
		// for later.
		app.mServiceAmazon.unlockAchievement("a1", 50f);
		assertFalse(app.mServiceAmazon.WriteCloudDocument());
		Until.holds(app.mServiceAmazon::isInitialized);
		// Shutting the client down makes the service not ready again, so both cloud calls below
		// must return false.
		AmazonGamesClient.shutdown();
		assertFalse(app.mServiceAmazon.WriteCloudDocument());
		assertFalse(app.mServiceAmazon.ReadCloudDocument());
		assertNull(AmazonGamesClient.getWhispersyncClient().getGameData().getDeveloperString("Injustice").getValue());

		// While not ready, this call starts initialization instead of showing, so the overlay
		// count stays 0.
		app.mServiceAmazon.showAchievements(app);
		Until.holds(app.mServiceAmazon::isInitialized);
		AchievementsClient achievements = achievements();
		assertEquals(0, achievements.getOverlayShownCount());
		assertNull(achievements.getProgress("a1"));
		app.mServiceAmazon.showAchievements(app);
		assertEquals(1, achievements.getOverlayShownCount());
	}

	/**
	 * Parses properties text from raw bytes, read as ISO-8859-1.
	 */
	private static Properties props(byte[] bytes) throws Exception
	{
		Properties properties = new Properties();
		properties.load(new ByteArrayInputStream(bytes));
		return properties;
	}

	/** The achievements client the games client hands out. */
	private static AchievementsClient achievements() throws Exception
	{
		// The one-element array lets the anonymous callback hand out the client that initialize
		// reports ready.
		AchievementsClient[] found = new AchievementsClient[1];
		AmazonGamesClient.initialize(null, new AmazonGamesCallback() {
			@Override
			public void onServiceNotReady(AmazonGamesStatus status)
			{
			}

			@Override
			public void onServiceReady(AmazonGamesClient client)
			{
				found[0] = client.getAchievementsClient();
			}
		}, null);
		// The ready callback may come later through the main looper, so the looper is run until it
		// has set the client.
		Until.holds(() -> found[0] != null);
		return found[0];
	}
}
