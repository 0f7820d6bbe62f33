/*
 * Drives the Swrve wrapper after configuring it with a key and an app id, checking what SwrveSDK
 * queued and sent, what message buttons trigger and what user resources reach the engine. The A/B
 * server's answer and the default resources are files in the app's files directory, written by the
 * helpers before a fetch. The last test shows receipt policies coming from the
 * MicroTransactionPolicy resource and going back to Allow when a later answer holds an unusable
 * value or leaves a key out.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.swrve.sdk.SwrveSDK;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import lanvilia.MicrotransactionPolicy;
import lanvilia.MicrotransactionPolicy.Policy;
import lanvilia.ReceiptValidateService_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class SwrveTest
{
	private UE3JavaApp app;

	@Before
	public void launch()
	{
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// Every test starts configured, since the calls below go through the configured SDK.
		Swrve.Configure("swrve-key", "1234");
	}

	private void abServerAnswers(String resources) throws IOException
	{
		// The SDK returns this file's contents as the server's user resources.
		Files.write(new File(app.getFilesDir(), "swrve_user_resources.json").toPath(), resources.getBytes());
	}

	private void defaultsAre(String resources) throws IOException
	{
		// The diff compares the server's answer against this file; without it every value counts
		// as new.
		Files.write(new File(app.getFilesDir(), "swrve_default_resources.json").toPath(), resources.getBytes());
	}

	@Test
	public void eventsAreQueuedSavedAndSent()
	{
		Swrve.OnStartSession();
		Swrve.OnEvent("tap", "{}");
		Swrve.OnEvent("win", "a:1,b:2");
		Swrve.OnEvent("lose", "{\"a\":\"1\",\"b\":\"2\"}");
		Swrve.OnUserUpdate("{\"rank\":\"3\",\"team\":\"red\"}");
		Swrve.OnPurchase("sword", "gems", 2, 40);
		// Saving moves the queued events out, leaving the queue empty.
		Swrve.OnSaveEvents();
		assertEquals(0, SwrveSDK.getInstance().getQueuedEvents().size());
		// A Google buy-in carries its receipt and signature; the Amazon one is sent with app_store
		// unknown and without them.
		Swrve.OnBuyIn("pack", "USD", "receipt", "sig", "gems100", 100, 4.99, "Google");
		Swrve.OnBuyIn("pack", "EUR", "", "", "gems100", 100, 4.99, "Amazon");
		Swrve.OnCurrencyGiven("gems", 100);
		Swrve.OnEndSession();
		Swrve.OnFlushEvents();
		// A flat a:1,b:2 string and a JSON object both expand into payload keys, and the event's
		// own name keeps a:1,b:2 in both cases.
		assertEquals("""
				{"type":"session_start"}
				{"type":"event","name":"tap","payload":{"tap":"{}"}}
				{"type":"event","name":"win","payload":{"a":"1","b":"2","win":"a:1,b:2"}}
				{"type":"event","name":"lose","payload":{"a":"1","b":"2","lose":"a:1,b:2"}}
				{"type":"user","attributes":{"rank":"3","team":"red"}}
				{"type":"purchase","item":"sword","currency":"gems","quantity":2,"cost":40}
				{"type":"iap","app_store":"google","product_id":"gems100","quantity":1,"cost":4.99,"local_currency":"USD",\
				"rewards":{"pack":100},"receipt":"receipt","receipt_signature":"sig"}
				{"type":"iap","app_store":"unknown","product_id":"gems100","quantity":1,"cost":4.99,"local_currency":"EUR",\
				"rewards":{"pack":100}}
				{"type":"currency_given","given_currency":"gems","given_amount":100}
				{"type":"session_end"}""", String.join("\n", SwrveSDK.getInstance().getSentEvents()));
	}

	@Test
	public void messageButtonsReachTheEngineAndTheStore()
	{
		SwrveSDK.getInstance().pressCustomButton("open_store");
		// An empty button name sends nothing to the engine, so only open_store is expected.
		SwrveSDK.getInstance().pressCustomButton("");
		// The install button opens its URL with a VIEW intent.
		SwrveSDK.getInstance().pressInstallButton("market://details?id=other.game");
		assertEquals("[NativeCallback_DefeGEngineCmd(open_store)]", Engine.calls("NativeCallback_DefeGEngineCmd").toString());
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=other.game", view.getDataString());
	}

	@Test
	public void userResourcesAndTheirChangesReachTheEngine() throws Exception
	{
		String resources = "[{\"uid\":\"hero\",\"power\":\"5\"}]";
		abServerAnswers(resources);
		Swrve.GetUserResources();
		Swrve.GetUserResourcesDiff();  // no defaults: every value is new
		abServerAnswers("[{\"uid\":\"hero\",\"power\":\"7\"}]");
		defaultsAre(resources);
		// With the defaults set to the first answer, the diff holds old 5 and new 7.
		Swrve.GetUserResourcesDiff();
		assertEquals("[NativeCallback_OnGetUserResourcesComplete(" + resources + ")]",
				Engine.calls("NativeCallback_OnGetUserResourcesComplete").toString());
		assertEquals("[NativeCallback_OnGetUserResourcesDiffComplete([{\"uid\":\"hero\",\"diff\":{\"power\":{\"new\":\"5\"}}}]),"
				+ " NativeCallback_OnGetUserResourcesDiffComplete([{\"uid\":\"hero\",\"diff\":{\"power\":{\"old\":\"5\",\"new\":\"7\"}}}])]",
				Engine.calls("NativeCallback_OnGetUserResourcesDiffComplete").toString());
		// The attribute lookup ignores case: Power finds power.
		assertEquals("7", SwrveResourceHelper.getABTestValue("hero", "Power"));
	}

	@Test
	public void purchasePolicyComesFromTheABTest() throws Exception
	{
		abServerAnswers("[{\"uid\":\"MicroTransactionPolicy\",\"receiptfailurepurchasepolicy\":\"1\",\"receiptofflinepurchasepolicy\":\"2\"}]");
		Swrve.GetUserResourcesDiff();
		Swrve.GetUserResourcesDiff();  // the same answer again keeps the policies
		assertEquals(Policy.Wait, MicrotransactionPolicy.GetInvalidReceiptPolicy());
		assertEquals(Policy.Reject, MicrotransactionPolicy.GetInvalidResponsePolicy());
		// A VerificationException maps to the invalid receipt policy and an IOException to the
		// invalid response policy; numbers map 1 to Wait, 2 to Reject and 0 to null.
		assertEquals(Policy.Wait, MicrotransactionPolicy.getPolicy(new ReceiptValidateService_.VerificationException()));
		assertEquals(Policy.Reject, MicrotransactionPolicy.getPolicy(new IOException()));
		assertEquals(Policy.Wait, MicrotransactionPolicy.getPolicy(1));
		assertEquals(Policy.Reject, MicrotransactionPolicy.getPolicy(2));
		assertNull(MicrotransactionPolicy.getPolicy(0));

		// A value that isn't a number resets both policies to Allow, including the one this answer
		// no longer names.
		abServerAnswers("[{\"uid\":\"MicroTransactionPolicy\",\"receiptfailurepurchasepolicy\":\"soon\"}]");
		Swrve.GetUserResourcesDiff();
		assertEquals(Policy.Allow, MicrotransactionPolicy.GetInvalidReceiptPolicy());
		assertEquals(Policy.Allow, MicrotransactionPolicy.GetInvalidResponsePolicy());
	}
}
