/*
 * Drives the app's UE3JavaUpsight from a launched UE3JavaApp. The test covers init, the open call,
 * the content, more-games and reward placements, purchase tracking and the advertising id lookup.
 * Placements are checked through the activities they start on the shadow activity. Rewards are
 * checked by a log line under the "UE3" tag. Purchases are checked by the last tracking request
 * the library recorded. The open count is read before any call, so only this test's opens are
 * counted against the library's static counter.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class UpsightTest
{
	/**
	 * True when any log entry under the "UE3" tag has exactly this message; the match is exact, so
	 * spacing such as the two spaces in the reward line must agree.
	 */
	private static boolean logged(String line)
	{
		return ShadowLog.getLogsForTag("UE3").stream().anyMatch(item -> item.msg.equals(line));
	}

	@Test
	public void placementsRewardsPurchasesAndIdReachUpsight() throws Exception
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// the placements start only activities that the manifest declares
		shadowOf(app.getApplication()).checkActivities(true);
		int opens = OpenRequest.getOpenCount();
		// This instance was never given init, and the test only gets past this line if OpenCall on
		// it returns normally.
		new UE3JavaUpsight().OpenCall();
		UE3JavaUpsight upsight = app.mUpsight;
		// The first number passed to init is the one that comes back as the library's token.
		upsight.init(app, 123, 456);
		assertEquals(Integer.valueOf(123), PlayHaven.getToken());
		upsight.OpenCall();
		ShadowActivity shadow = shadowOf(app);
		upsight.getContentRequest();
		// getNextStartedActivity hands out started activities in start order, so the content
		// placement must be started before the more-games one.
		assertEquals("app_launch", shadow.getNextStartedActivity().getStringExtra(FullScreen.EXTRA_PLACEMENT));
		upsight.setupMoreGamePopup();
		assertEquals("app_moregames", shadow.getNextStartedActivity().getStringExtra(FullScreen.EXTRA_PLACEMENT));
		// Since init, the open counter has grown by exactly two over the value read at the start.
		assertEquals(opens + 2, OpenRequest.getOpenCount());

		upsight.getRewardRequest();
		// The reward placement is started for a result, so it comes from the for-result queue,
		// along with the request code the result is matched on.
		IntentForResult reward = shadow.getNextStartedActivityForResult();
		assertEquals(UE3JavaUpsight.REWARD_REQUEST_CODE, reward.requestCode);
		assertEquals("app_reward", reward.intent.getStringExtra(FullScreen.EXTRA_PLACEMENT));
		Bundle data = new Bundle();
		data.putParcelableArrayList("data.reward", new ArrayList<Reward>(Arrays.asList(new Reward("gems", 20))));
		// The result intent holds a bundle under "data", and that bundle holds the reward list
		// under "data.reward"; one Reward of 20 "gems" must log "Reward Collected:  20 x gems".
		shadow.receiveResult(reward.intent, Activity.RESULT_OK, new Intent().putExtra("data", data));
		assertEquals(true, logged("Reward Collected:  20 x gems"));
		// backing out gives no intent, and a placement may hand back no rewards
		shadow.receiveResult(reward.intent, Activity.RESULT_CANCELED, null);
		shadow.receiveResult(reward.intent, Activity.RESULT_OK, new Intent().putExtra("data", new Bundle()));

		// The last request in SENT is the one this call sent; its text shows the order id, store,
		// sku and result given here, quantity 1 and a fixed payload.
		upsight.IAPTrack("order1", "amazon", 4.99, "gems100", Purchase.Result.Bought);
		assertEquals("Purchase{sku=gems100, store=amazon, price=0.0, payload=InjusticePayLoad, orderId=order1, quantity=1, result=Bought}",
				PurchaseTrackingRequest.SENT.get(PurchaseTrackingRequest.SENT.size() - 1).toString());
		upsight.getAID();
		// The id is looked up off the main thread, so the main looper is run until the log names
		// the id that the advertising id client stored in its preferences, failing after 30
		// seconds.
		Until.holds(() -> logged("AID is: " + app.getSharedPreferences(AdvertisingIdClient.PREFS_NAME, Context.MODE_PRIVATE).getString(AdvertisingIdClient.KEY_ID, "")));
	}
}
