/*
 * Verifies that UE3JavaFacebook's init, custom event and purchase calls reach AppEventsLogger in
 * order, with the purchase recorded as amount then currency.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;

import com.facebook.AppEventsLogger;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	@Test
	public void activationEventsAndPurchasesReachFacebook()
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// Only records added after this count are compared, so anything logged earlier, including
		// during launch, is ignored.
		int seen = AppEventsLogger.getRecords().size();
		UE3JavaFacebook.initFacebook(app, "fb-app");
		UE3JavaFacebook.CustomEvent("level_up");
		UE3JavaFacebook.purchase("USD", 4.99f);
		// A second init with an empty app id adds no record, as the list of three expected records
		// shows.
		UE3JavaFacebook.initFacebook(app, "");
		List<String> records = AppEventsLogger.getRecords();
		assertEquals(Arrays.asList("activateApp fb-app", "event level_up", "purchase 4.99 USD"),
				records.subList(seen, records.size()));
	}
}
