/*
 * Launches the activity step by step with an ActivityController and checks what creation sets up:
 * the app context, Flurry, KontAgent, the Amazon service, the HomeManager widget, the
 * microtransaction init callback and the file downloader. It then moves through start, resume,
 * pause and destroy, checking that IronSource follows resume and pause and that SwrveSDK sees the
 * lifecycle in order.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.device.home.HomeManager;
import com.ironsource.mediationsdk.IronSource;
import com.swrve.sdk.SwrveSDK;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Engine;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppTest
{
	@Before
	public void reset()
	{
		// Resets the Amazon games and home clients so state from an earlier launch can't make the
		// checks pass.
		Engine.clear();
		AmazonGamesClient.reset();
		HomeManager.reset();
	}

	@Test
	public void launchCreatesTheServicesAndForwardsTheLifecycle() throws Exception
	{
		ActivityController<UE3JavaApp> controller = Robolectric.buildActivity(UE3JavaApp.class).create();
		UE3JavaApp app = controller.get();
		// Only create() has run; idling the looper runs the work posted during creation.
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(app, UE3JavaApp.AppContext.get());
		assertTrue(Flurry.IsFlurryInitialized());
		assertTrue(KontAgent.IsKontAgentInitialized());
		assertTrue(app.mServiceAmazon.isInitialized());
		assertNotNull(HomeManager.getInstance(app).getWidget());
		Until.engineGets("NativeCallback_MicroTransactionOnInit");
		assertEquals(UE3JavaFileDownloader.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Swrve is configured here, after create, yet the recorded lifecycle still begins with
		// onCreate.
		Swrve.Configure("swrve-key", "1234");
		controller.start().resume();
		assertTrue(IronSource.isResumed());
		controller.pause();
		assertFalse(IronSource.isResumed());
		controller.destroy();
		assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onDestroy"), SwrveSDK.getInstance().getLifecycle());
	}
}
