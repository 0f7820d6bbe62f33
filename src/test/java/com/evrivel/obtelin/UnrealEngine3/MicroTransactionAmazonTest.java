/*
 * Runs the Amazon purchase flow of the launched activity's mMicroTransaction against
 * PurchasingService, GameServers receipt checks and Engine callbacks. A purchase test sets what
 * checkout returns, calls BeginPurchase, then calls update() as the engine loop does until
 * NativeCallback_CallDelegates is recorded, and compares that callback's arguments. Receipts known
 * to GameServers are fulfilled; unknown ones follow the receipt failure policy, which policy()
 * sets through a Swrve resource diff. The pending non-consumable set is static, so it survives a
 * second launch, where resolvePendingTransaction verifies it again.
 */
package com.evrivel.obtelin.UnrealEngine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lanvilia.amazon.MicroTransactionAmazon;
import lanvilia.amazon.MicroTransactionAmazonObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.GameServers;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class MicroTransactionAmazonTest
{
	/**
	 * The activity launched in setup, after its microtransaction init callback has reached the
	 * engine.
	 */
	private UE3JavaApp app;

	@Before
	public void launch() throws Exception
	{
		do { // results a failed test left in the static queue
			Engine.clear();
			// update() hands queued results to Engine, so the loop stops only when a pass after
			// clearing records nothing.
			new MicroTransactionAmazon().update();
		} while (!Engine.calls().isEmpty());
		// Resets PurchasingService so checkout answers and fulfillments from earlier tests don't
		// carry over.
		PurchasingService.reset();
		GameServers.start();
		GameServers.clear();
		// Clears Swrve's cached resources so a receipt policy loaded by an earlier test doesn't
		// apply here.
		Swrve.CachedResource = null;
		app = start();
	}

	private static UE3JavaApp start() throws Exception
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// Waits for the init callback so every test starts once the store is set up.
		Until.engineGets("NativeCallback_MicroTransactionOnInit");
		return app;
	}

	@Test
	public void productListPutsPowerCreditsAndEnergyFirst() throws Exception
	{
		// The Energy and PowerCredits items come first in the result, and SKUs come back
		// lowercased except X_StarterPackFlash, which keeps its case; each product gives SKU,
		// title, description, price and type.
		app.mMicroTransaction.refreshProductList(new String[] { "PowerCredits_Small", "Gems_Big", "X_StarterPackFlash", "Energy_Refill" });
		assertEquals("NativeCallback_MicroTransactionOnGetAvailableProducts([energy_refill, Energy Refill, Refills your energy., $1.99, CONSUMABLE, "
				+ "powercredits_small, Small Power Credits, A small pack of power credits., $0.99, CONSUMABLE, "
				+ "X_StarterPackFlash, Starter Pack, A limited-time starter pack., $4.99, CONSUMABLE, "
				+ "gems_big, Big Gem Pack, A big pack of gems., $19.99, CONSUMABLE])",
				Until.engineGets("NativeCallback_MicroTransactionOnGetAvailableProducts").toString());
	}

	@Test
	public void failedAndUnsupportedProductRequestsAreReported() throws Exception
	{
		// An observer built here lets the test feed responses directly, without a product request.
		MicroTransactionAmazonObserver observer = new MicroTransactionAmazonObserver(app, app.mMicroTransaction);
		observer.onProductDataResponse(new ProductDataResponse(new RequestId(),
				ProductDataResponse.RequestStatus.FAILED, Collections.emptyMap(), Collections.emptySet()));
		Until.engineGets("NativeCallback_MicroTransactionOnGetAvailableProductsFailed");
		observer.onProductDataResponse(new ProductDataResponse(new RequestId(),
				ProductDataResponse.RequestStatus.NOT_SUPPORTED, Collections.emptyMap(), new TreeSet<String>(List.of("mystery_box", "old_pack"))));
		// NOT_SUPPORTED passes the unavailable SKUs through, in the sorted order of the set.
		assertEquals("NativeCallback_MicroTransactionOnGetUnavailableProducts([mystery_box, old_pack])",
				Until.engineGets("NativeCallback_MicroTransactionOnGetUnavailableProducts").toString());
	}

	@Test
	public void unpaidPurchaseReachesTheEngineAsFailed() throws Exception
	{
		// pay() isn't called, so the purchase comes back unpaid with false in the third field.
		assertEquals("(0, 1, false, 1, 4, 1201, powercredits_small, null)", purchase(app, "powercredits_small"));
		// A receipt payload still went to the server, naming its host, platform, user and product.
		GameServers.Payload payload = GameServers.payloads().get(0);
		assertEquals("iap.example amzn local-test-user powercredits_small",
				payload.host() + " " + payload.platformId() + " " + payload.userId() + " " + payload.productId());
	}

	@Test
	public void skuOutsideTheCatalogueIsInvalidEvenWhenPaid() throws Exception
	{
		pay(ProductType.CONSUMABLE);
		// An SKU outside the catalogue fails with a different code from the unpaid case, although
		// checkout paid.
		assertEquals("(0, 1, false, 1, 4, 1009, no_such_pack, null)", purchase(app, "no_such_pack"));
	}

	@Test
	public void paidKnownReceiptIsFulfilledAndReportedOnTheNextUpdate() throws Exception
	{
		pay(ProductType.CONSUMABLE);
		GameServers.registerReceipt("r-1", "powercredits_small");
		app.mMicroTransaction.BeginPurchase("powercredits_small");
		// Fulfillment completes in the background, so the test polls for it.
		Until.holds(() -> PurchasingService.getFulfillment("r-1") == FulfillmentResult.FULFILLED);
		// The result reaches the engine only on the next update(), so none is recorded yet.
		assertTrue(Engine.calls("NativeCallback_CallDelegates").isEmpty());
		app.mMicroTransaction.update();
		assertEquals("NativeCallback_CallDelegates(0, 1, true, 0, 0, 0, powercredits_small, r-1)", Engine.calls("NativeCallback_CallDelegates").get(0).toString());
		GameServers.Verification verification = GameServers.verifications().get(0);
		// The known receipt is verified with status 0.
		assertEquals("adm local-test-user 0", verification.platformId() + " " + verification.userId() + " " + verification.status());
	}

	@Test
	public void mixedCaseProductIsBoughtUnderItsStoreSku() throws Exception
	{
		pay(ProductType.CONSUMABLE);
		GameServers.registerReceipt("r-1", "gems_big");
		// The mixed-case name Gems_Big is bought and reported under the lowercase store SKU
		// gems_big.
		assertEquals("(0, 1, true, 0, 0, 0, gems_big, r-1)", purchase(app, "Gems_Big"));
		assertEquals("gems_big", GameServers.payloads().get(0).productId());
	}

	@Test
	public void unknownReceiptWithWaitStaysPendingAndIsVerifiedAgainAfterRestartUnlikeAFulfilledOne() throws Exception
	{
		// Policy 1 is Wait, as SwrveTest shows.
		policy(1);
		// A consumable with the known receipt c-1 goes through first, so the count below can show
		// that a fulfilled purchase isn't verified again.
		PurchasingService.checkout = sku -> new Receipt("c-1", sku, ProductType.CONSUMABLE, new Date());
		GameServers.registerReceipt("c-1", "powercredits_small");
		assertEquals("(0, 1, true, 0, 0, 0, powercredits_small, c-1)", purchase(app, "powercredits_small"));
		Engine.clear();
		pay(ProductType.ENTITLED);
		// Under Wait, an unknown entitled receipt fails to the engine but is neither fulfilled nor
		// dropped: it stays in the static pending set.
		assertEquals("(0, 1, false, 1, 1, 1009, unlock_character, r-1)", purchase(app, "unlock_character"));
		assertNull(PurchasingService.getFulfillment("r-1"));
		assertEquals(Set.of("unlock_character"), MicroTransaction.getPendingNonConsumableTransaction());

		GameServers.registerReceipt("r-1", "unlock_character");
		Engine.clear();
		// A second launch sees the pending set, which is static and outlives the first activity.
		UE3JavaApp restarted = start();
		restarted.mMicroTransaction.resolvePendingTransaction();
		assertEquals("(0, 1, true, 0, 0, 0, unlock_character, r-1)", purchaseResult(restarted));
		assertEquals(FulfillmentResult.FULFILLED, PurchasingService.getFulfillment("r-1"));
		assertEquals(Set.of(), MicroTransaction.getPendingNonConsumableTransaction());
		// Three verifications: c-1 once, and r-1 before and after the restart; c-1 isn't sent
		// again.
		assertEquals(3, GameServers.verifications().size());
	}

	@Test
	public void unknownReceiptWithRejectIsNotFulfilled() throws Exception
	{
		// Policy 2 is Reject: the receipt is marked UNAVAILABLE and nothing stays pending.
		policy(2);
		pay(ProductType.ENTITLED);
		assertEquals("(0, 1, false, 1, 1, 1009, unlock_character, r-1)", purchase(app, "unlock_character"));
		assertEquals(FulfillmentResult.UNAVAILABLE, PurchasingService.getFulfillment("r-1"));
		assertEquals(Set.of(), MicroTransaction.getPendingNonConsumableTransaction());
	}

	/** Test only: the billing stand-in charges the user and issues receipt r-1. */
	private static void pay(ProductType type)
	{
		PurchasingService.checkout = sku -> new Receipt("r-1", sku, type, new Date());
	}

	/** The A/B server's answer for the receipt failure policy, fetched through Swrve's diff. */
	private void policy(int value) throws Exception
	{
		// The diff reads this file as the server's answer; the policy value is written as a quoted
		// string.
		Files.write(new File(app.getFilesDir(), "swrve_user_resources.json").toPath(),
				("[{\"uid\":\"MicroTransactionPolicy\",\"receiptfailurepurchasepolicy\":\"" + value + "\"}]").getBytes());
		Swrve.Configure("swrve-key", "1234");
		Swrve.GetUserResourcesDiff();
		// Waits for the diff callback so the policy is in place before a purchase starts.
		Until.engineGets("NativeCallback_OnGetUserResourcesDiffComplete");
	}

	private static String purchase(UE3JavaApp app, String sku) throws Exception
	{
		app.mMicroTransaction.BeginPurchase(sku);
		return purchaseResult(app);
	}

	/** Updates as the engine's loop does until a purchase result reaches the engine; its arguments. */
	private static String purchaseResult(UE3JavaApp app) throws Exception
	{
		Until.holds(() -> {
			// update() runs inside the condition so each poll moves the purchase on like one frame
			// of the engine loop.
			app.mMicroTransaction.update();
			return !Engine.calls("NativeCallback_CallDelegates").isEmpty();
		});
		// Removes the callback name, leaving the parenthesised arguments the tests compare.
		return Engine.calls("NativeCallback_CallDelegates").get(0).toString().replace("NativeCallback_CallDelegates", "");
	}
}
