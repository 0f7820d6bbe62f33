/*
 * Exercises the UE3JavaIronSource held by the launched activity, initialised with a key and a user
 * id. It checks the engine callbacks that videos trigger and the consent passed to IronSource and
 * to Facebook AdSettings. Engine callbacks are run through the main looper, so calls() idles it
 * before reading Engine's recorded calls. The second test shows the stamina video cap: starts past
 * SHOWS_PER_SESSION give no reward and turn the button off.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class IronSourceTest
{
	private UE3JavaIronSource ironSource;

	@Before
	public void launch()
	{
		Engine.clear();
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		ironSource = app.mIronSource;
		ironSource.init(app, "iron-key", "player1");
	}

	private static String calls(String name)
	{
		// Runs the tasks queued on the main looper so their callbacks reach Engine before its
		// calls are read.
		shadowOf(Looper.getMainLooper()).idle();
		return Engine.calls(name).toString();
	}

	private static String last(List<String> records)
	{
		return records.get(records.size() - 1);
	}

	@Test
	public void videosRewardThePlayerThroughTheEngine()
	{
		assertEquals("iron-key", IronSource.getAppKey());
		assertEquals("player1", IronSource.getUserId());
		// Init alone already reports the direct play button as available.
		assertEquals("[NativeCallback_UpdateDirectPlayButton(1)]", calls("NativeCallback_UpdateDirectPlayButton"));
		ironSource.StartDirectVideo();
		assertEquals("[NativeCallback_AwardTapjoyPowerCredits(1)]", calls("NativeCallback_AwardTapjoyPowerCredits"));
		ironSource.StartStaminaVideo();
		assertEquals("[NativeCallback_AwardTapjoyStamina()]", calls("NativeCallback_AwardTapjoyStamina"));
		ironSource.CheckStaminaVideo();
		// The list covers every stamina button update since setup, not only the one from
		// CheckStaminaVideo.
		assertEquals("[NativeCallback_UpdateStaminaButton(1), NativeCallback_UpdateStaminaButton(1)]",
				calls("NativeCallback_UpdateStaminaButton"));

		ironSource.SetShareDataConsent(true);
		assertEquals(true, IronSource.getConsent());
		// Consent true leaves an empty latest AdSettings record; consent false records LDU with
		// country 0 and state 0.
		assertEquals("[]", last(AdSettings.getRecords()));
		ironSource.SetShareDataConsent(false);
		assertEquals(false, IronSource.getConsent());
		assertEquals("[LDU] country=0 state=0", last(AdSettings.getRecords()));
	}

	@Test
	public void cappedStaminaVideoRewardsNoMoreAndTurnsItsButtonOff()
	{
		// The loop runs SHOWS_PER_SESSION + 1 times, one start past the cap, so the last start
		// must give no reward.
		for (int i = 0; i <= IronSource.SHOWS_PER_SESSION; i++) {
			ironSource.StartStaminaVideo();
		}
		ironSource.CheckStaminaVideo();
		assertEquals("[NativeCallback_UpdateStaminaButton(1), NativeCallback_UpdateStaminaButton(0)]",
				calls("NativeCallback_UpdateStaminaButton"));
		// Engine is read directly here because calls() has already idled the looper.
		assertEquals(IronSource.SHOWS_PER_SESSION, Engine.calls("NativeCallback_AwardTapjoyStamina").size());
	}
}
