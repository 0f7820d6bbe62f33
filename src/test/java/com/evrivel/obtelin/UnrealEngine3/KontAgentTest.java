/*
 * Drives the KontAgent wrapper after an activity launch and compares the calls Kontagent recorded.
 * Extra data travels as a JSON string under data, and engine data is sent as a custom event after
 * a device information record. Purchases are sent as revenue: an item at price 199 with quantity 3
 * reports 597, and a currency purchase is named after its amount, as in 500 Power Credits.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;

import com.kontagent.Kontagent;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class KontAgentTest
{
	/**
	 * Empty key and value arrays for calls that carry no extra data.
	 */
	private static final String[] NONE = new String[0];
	private int seen;

	@Before
	public void launch()
	{
		Engine.clear();
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		// Records made during launch are skipped by slicing from this size.
		seen = Kontagent.getRecords().size();
	}

	private List<String> recorded()
	{
		List<String> all = Kontagent.getRecords();
		return all.subList(seen, all.size());
	}

	@Test
	public void callsReachKontagent()
	{
		// true selects production mode, as the startSession record shows.
		KontAgent.StartSession("ka-key", true);
		KontAgent.LogStringEvent("open", false);
		KontAgent.LogStringEventParam("level", "n", "3", false);
		KontAgent.LogErrorMessage("net", "timeout");
		KontAgent.LogEventEngineData("engine", 3, false);
		KontAgent.LogItemPurchaseEvent("sword", "PC", 199, 3, NONE, NONE);
		KontAgent.LogCurrencyPurchaseEvent("PC", 500, "USD", 499, "amazon", new String[] {"store"}, new String[] {"amazon"});
		// EUR 7.6 reports 999 and the unknown code XXX reports 0, both with no parameters.
		KontAgent.revenueTracking("EUR", 7.6f);
		KontAgent.revenueTracking("XXX", 7.6f);
		KontAgent.EndSession();
		assertEquals(Arrays.asList("startSession ka-key production", "customEvent open {}", "customEvent level {n=3}",
				"customEvent Error {data={\"net\":\"timeout\"}}", "deviceInformation {v_maj=1.0}",
				"customEvent engine {data={\"DeviceModel\":\"robolectric robolectric\",\"AppVersion\":\"1.0\",\"DeviceType\":\"Phone\","
						+ "\"NumCrashes\":\"0\",\"EngineVersion\":\"3\",\"PackageHash\":\"0\",\"DevBit\":\"0\",\"OSVersion\":\"15\","
						+ "\"NumMemoryWarnings\":\"0\"}}",
				"revenue 597 {n=sword, st1=Revenue, v=199}",
				"revenue 499 {data={\"store\":\"amazon\"}, n=500 Power Credits, st1=Revenue, v=499}",
				"revenue 999 {}", "revenue 0 {}", "stopSession"), recorded());
	}

	@Test
	public void purchasesInAnotherCurrencyReportUsCents()
	{
		// Here revenue is not price × quantity: 76 × 10 is 760, yet 999 is expected, while v still
		// carries the local price 76.
		KontAgent.LogItemPurchaseEvent("sword", "EUR", 76, 10, NONE, NONE);
		KontAgent.LogCurrencyPurchaseEvent("PC", 500, "EUR", 380, "amazon", NONE, NONE);
		assertEquals(Arrays.asList("revenue 999 {n=sword, st1=Revenue, v=76}",
				"revenue 499 {n=500 Power Credits, st1=Revenue, v=380}"), recorded());
	}

	@Test
	public void customEventSendsSubtypesInOrderAndDataOnlyWithNames()
	{
		// st2 and st3 appear only when every subtype before them is set: an empty second subtype
		// drops st2 and st3, an empty first drops all three. data appears only when the key array
		// holds names.
		KontAgent.LogCustomEventParamArray("quest", "a", "", "c", "2", "10", NONE, NONE);
		KontAgent.LogCustomEventParamArray("quest", "", "b", "c", "2", "10", NONE, NONE);
		KontAgent.LogCustomEventParamArray("quest", "a", "b", "c", "2", "10", new String[] {"k"}, new String[] {"v"});
		assertEquals(Arrays.asList("customEvent quest {l=2, st1=a, v=10}", "customEvent quest {l=2, v=10}",
				"customEvent quest {data={\"k\":\"v\"}, l=2, st1=a, st2=b, st3=c, v=10}"), recorded());
	}
}
