/*
 * Tests the deferred tasks of ReceiptValidateService_ against GameServers. One task fetches a
 * developer payload from the host the service is set up with. The other verifies a receipt against
 * a stopped server and must end as unreachable and offline. Every callback records its result or
 * error together with its thread, so each test can check that delivery happened on the main looper
 * thread.
 */
package lanvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.evrivel.obtelin.UnrealEngine3.components.PlatformInterfaceDelegateResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServers;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class ReceiptValidateServiceTest
{
	/**
	 * Filled in step with threads: each callback adds one result or error here and its thread
	 * there, both at the same index.
	 */
	private final List<Object> results = new ArrayList<Object>();
	private final List<Thread> threads = new ArrayList<Thread>();

	@Before
	public void launch()
	{
		GameServers.start();
		GameServers.clear();
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		// With false, the service sends its requests to the host the payload test expects.
		ReceiptValidateService_.Init(false);
	}

	@After
	public void restart()
	{
		// One test stops the servers, which are static, so they are started again for any test
		// that runs afterwards.
		GameServers.start();
	}

	private <T> ReceiptValidateService_.DeferredCallback<T> collect()
	{
		// Success and failure are recorded the same way, so a test reads whichever arrived; always
		// does nothing.
		return new ReceiptValidateService_.DeferredCallback<T>() {
			public void done(T result) { threads.add(Thread.currentThread()); results.add(result); }
			public void failed(Throwable error) { threads.add(Thread.currentThread()); results.add(error); }
			public void always(ReceiptValidateService_.DeferredTask<T> task) { }
		};
	}

	private PlatformInterfaceDelegateResult verify(String receiptId) throws Exception
	{
		// The adapter turns the verification outcome into a PlatformInterfaceDelegateResult for
		// "gems_big"; nothing is sent until submit.
		ReceiptValidateService_.getInstance().verifyReceipt(null, "adm", "user-1", "gems_big", receiptId, "", "")
				.addCallback(new ReceiptValidateService_.VerificationResultAdapter(this.<PlatformInterfaceDelegateResult>collect(), "gems_big"))
				.submit();
		Until.holds(() -> !results.isEmpty());
		// The first callback must have run on the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
		return (PlatformInterfaceDelegateResult) results.get(0);
	}

	@Test
	public void payloadComesFromTheProductionServer() throws Exception
	{
		ReceiptValidateService_.getInstance().getDeveloperPayload("amzn", "user-1", "gems_big")
				.addCallback(this.<JSONObject>collect()).submit();
		Until.holds(() -> !results.isEmpty());

		GameServers.Payload payload = GameServers.payloads().get(0);
		assertEquals("iap.example", payload.host());
		assertEquals("amzn user-1 gems_big", payload.platformId() + " " + payload.userId() + " " + payload.productId());
		// The payload handed back is the one the server generated for this platform, user and
		// product.
		assertEquals(payload.payload(), ((JSONObject) results.get(0)).getString("payload"));
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
	}

	@Test
	public void stoppedServerIsUnreachableAfterTheRetries() throws Exception
	{
		// With the servers stopped, every attempt fails until the service gives up.
		GameServers.stop();
		PlatformInterfaceDelegateResult result = verify("receipt-1");

		assertFalse(result.Successful);
		// IntValue2 carries the validation result code and IntValue3 the server error code.
		assertEquals(ReceiptValidateService_.EReceiptValidationResult.ReceiptValidation_Unreachable.valueOf(), result.Data.IntValue2);
		assertEquals(ReceiptValidateService_.EServerErrorCode.ESE_Offline.valueOf(), result.Data.IntValue3);
	}
}
