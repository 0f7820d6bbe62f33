/*
 * Runs UE3JavaPushMessage's background work directly and checks the push GameServers receives: its
 * alert text, the device id list and a scheduled time the given number of seconds ahead.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServers;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaPushMessageTest
{
	@Before
	public void launch()
	{
		GameServers.start();
		GameServers.clear();
		Robolectric.buildActivity(UE3JavaApp.class).setup();
	}

	@Test
	public void pushIsScheduledAtThePushServer()
	{
		// doInBackground runs on the test thread, so the push is recorded by the time it returns.
		new UE3JavaPushMessage("hello", 60, "apid-1").doInBackground();

		List<GameServers.Push> pushes = GameServers.pushes();
		assertEquals(1, pushes.size());
		assertEquals("hello", pushes.get(0).alert());
		assertEquals(Arrays.asList("apid-1"), pushes.get(0).apids());
		long secondsAhead = Duration.between(Instant.now(), Instant.parse(pushes.get(0).scheduledTime())).getSeconds();
		// Allows up to 5 s between scheduling and this check: a push 60 s ahead must read between
		// 55 and 60.
		assertTrue("scheduled " + secondsAhead + " s ahead", secondsAhead >= 55 && secondsAhead <= 60);
	}

	@Test
	public void quoteInTheMessageStillMakesValidJson()
	{
		// Quotes and a backslash must be escaped in the JSON body to arrive unchanged.
		new UE3JavaPushMessage("say \"hi\" \\o/", 0, "apid-2").doInBackground();

		assertEquals("say \"hi\" \\o/", GameServers.pushes().get(0).alert());
	}
}
