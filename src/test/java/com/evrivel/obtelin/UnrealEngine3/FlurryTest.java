/*
 * Drives the Flurry wrapper after a full activity launch and compares what FlurryAgent recorded
 * with expected strings. Each test reads only records made after setup, so records from launch and
 * from earlier tests don't count. The first test covers sessions and plain, parameter, engine-data
 * and error events; the second shows how user info is mapped.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest
{
	/**
	 * Size of FlurryAgent's record list right after launch; recorded() slices from this index.
	 */
	private int seen;

	@Before
	public void launch()
	{
		// Engine's recorded calls are cleared before launch so calls from a previous test don't
		// carry over.
		Engine.clear();
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		seen = FlurryAgent.getRecords().size();
	}

	private List<String> recorded()
	{
		List<String> all = FlurryAgent.getRecords();
		return all.subList(seen, all.size());
	}

	@Test
	public void callsReachTheAgentWithTheirArguments()
	{
		assertTrue(Flurry.IsFlurryInitialized());
		Flurry.StartSession("flurry-key");
		Flurry.LogStringEvent("match", true);
		Flurry.LogStringEventParamArray("shop", new String[] {"item", "price"}, new String[] {"gem", "5"}, false);
		// Engine data expands into a map of device and build fields, with the passed 3 showing up
		// as EngineVersion.
		Flurry.LogEventEngineData("engine", 3, false);
		Flurry.LogErrorMessage("net", "timeout");
		Flurry.EndStringEvent("match");
		Flurry.EndSession();
		assertEquals(Arrays.asList("session start flurry-key version=", "event match {} timed", "event shop {item=gem, price=5}",
				"event engine {AppVersion=1.0, DevBit=0, DeviceModel=robolectric robolectric, DeviceType=Phone, EngineVersion=3,"
						+ " NumCrashes=0, NumMemoryWarnings=0, OSVersion=15, PackageHash=0}",
				"error net: timeout ()", "end match", "session end"), recorded());
	}

	@Test
	public void userInfoGivesTheAgentIdGenderAndAge()
	{
		// Each call records user, gender and age in that order, with "m" recorded as gender 1 and
		// "f" as 0.
		Flurry.SetUserInfo("u1", 30, "m");
		Flurry.SetUserInfo("u2", 25, "f");
		assertEquals(Arrays.asList("user u1", "gender 1", "age 30", "user u2", "gender 0", "age 25"), recorded());
	}
}
