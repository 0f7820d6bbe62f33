/*
 * Sends JSON POST requests to a receipt-validation server on a shared two-thread pool and reports
 * each outcome to callbacks on the application's main looper. Init must run first, because it sets
 * the base address that each request URL is built from. A caller takes the task from
 * getDeveloperPayload or verifyReceipt, attaches callbacks, usually a VerificationResultAdapter,
 * and then submits it. When it completes, DeferredTask posts done or failed, then always. The
 * adapter reduces server JSON or a failure to a PlatformInterfaceDelegateResult that holds the
 * transaction result, the validation result and the server code.
 */
package lanvilia;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.evrivel.obtelin.UnrealEngine3.components.PlatformInterfaceDelegateResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import lanvilia.google.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptValidateService_ {
    static final String TAG = "ReceiptValidateService";
	private static final String ServerHOSTURIProduction =
			"https://iap.example/ReceiptValidation/";
	private static final String ServerHOSTURIStage =
			"https://iap-stage.example/ReceiptValidation/";
	/**
	 * Stays null until Init runs; it is joined with the endpoint name when a request task is
	 * built.
	 */
	private static String mbServerHOSTURIBase = null;
	/**
	 * Every submitted task shares these two worker threads through the singleton.
	 */
	private ExecutorService taskPool = Executors.newFixedThreadPool(2);
	
	/**
	 * The instance is created on the first getInstance call, and the JVM's class initialisation
	 * makes that creation thread-safe.
	 */
	private static class Holder {
		static final ReceiptValidateService_ INSTANCE = new ReceiptValidateService_();
	}
	
	public static ReceiptValidateService_ getInstance() {
		return Holder.INSTANCE;
	}
	
	public static void Init(boolean isDevelopment) {
		if (isDevelopment) {
			mbServerHOSTURIBase = ServerHOSTURIStage;
		} else {
			mbServerHOSTURIBase = ServerHOSTURIProduction;
		}
	}
	
	public static class VerificationException extends Exception {
	}
	
	/**
	 * Builds the task but does not start it; it runs only after submit. Its callbacks are posted
	 * to a Handler on the application's main looper, so the application context must already be
	 * available.
	 */
	static DeferredTask<JSONObject> jsonRequest(final String address, final JSONObject parameter) {
		DeferredTask<JSONObject> task = new DeferredTask<JSONObject>(new Callable<JSONObject>() {
			// Combined with the inclusive loop in call, this allows four attempts: the first plus
			// three retries.
			private final int MAX_RETRY = 3;
			
			private JSONObject request() throws Exception {
	            URL url = new URL(address);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setRequestProperty( "Content-Type", "application/json; charset=utf-8");
	    		conn.setRequestMethod("POST");
	    		// Values are milliseconds: 5 s to connect and 15 s for each read.
	    		conn.setConnectTimeout(5000);
	    		conn.setReadTimeout(15000);
	            conn.setDoOutput(true);

	      		JSONObject responseJson;
	    		int readlength;
	    		
	    		try {
	    			BufferedOutputStream output = new BufferedOutputStream(conn.getOutputStream());
	    			// The body is the parameter JSON encoded as UTF-8, and the output is closed
	    			// before the response is read.
	    			output.write(parameter.toString().getBytes("UTF8"));
	    			output.flush();
	    			output.close();
	    			// HttpURLConnection throws an IOException here for an HTTP error status, and
	    			// that failure counts as a failed attempt.
	    			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
	    			byte[] bytesBuffer = new byte[1024];
	    			// the bytes are decoded once, so a character split between two reads stays whole
	    			ByteArrayOutputStream sb = new ByteArrayOutputStream();
	    			while ((readlength = in.read(bytesBuffer)) > 0) {
	    				sb.write(bytesBuffer, 0, readlength);
	    			}
	    			String result = sb.toString("UTF-8");
	    			Log.d(TAG, "Validation Result:" + result);
	    			// A body that is not JSON throws JSONException, which is retried just like a
	    			// network error.
	    			responseJson = new JSONObject(result);
	    		} finally {
	    			// Runs on success and failure alike, so every attempt releases its connection.
	    			conn.disconnect();
	    		}
	    		return responseJson;
			}
			
			@Override
			public JSONObject call() throws Exception {
				Exception lastError = null;
				// retryTime runs from 0 to 3; the first success returns at once and each failure
				// is logged with its count.
				for (int retryTime = 0; retryTime <= MAX_RETRY; retryTime++) {
					try {
						return request();
					} catch (Exception e) {
						lastError = e;
						Log.e(TAG, "connection timeout, start retry " + retryTime + "/" + MAX_RETRY, e);
					}
				}
				Log.e(TAG, "connection timeout, maximum retry reached.", lastError);
				// FutureTask wraps this last exception in an ExecutionException, which done
				// unwraps.
				throw lastError;
			}
		}, new Handler(UE3JavaApp.AppContext.get().getMainLooper()));
		
		return task;
	}

	/**
	 * The FutureTask is itself the Runnable, so queuing it runs call on a pool thread.
	 */
	public <T> void submit(DeferredTask<T> task) {
		taskPool.submit(task);
	}
	
	/**
	 * Sends platform, user, product and package name to the payload endpoint. If any put fails,
	 * the task is cancelled before it is returned, so a later submit finds it not new and never
	 * sends the request.
	 */
	public DeferredTask<JSONObject> getDeveloperPayload(String platformID, String userID, String productID) {
		JSONObject parameter = new JSONObject();
		boolean hasError = false;
		try {
			parameter.put("platformid", platformID);
			parameter.put("userid", userID);
			parameter.put("product-id", productID);
			parameter.put("bid", UE3JavaApp.AppContext.get().getPackageName());
		} catch (JSONException e) {
			hasError = true;
			Log.e(TAG, e.getMessage(), e);
		}
		DeferredTask<JSONObject> task = jsonRequest(String.format("%s%s", mbServerHOSTURIBase, "getpayload"), parameter);
		if (hasError) {
			task.cancel(true);
		}
		return task;
	}
	
	/**
	 * Adds the receipt ID, a fixed quantity of 1, the current epoch milliseconds as startDate, the
	 * developer payload as client_dp and the purchase token to the verifyReceipt body.
	 */
	public DeferredTask<JSONObject> verifyReceipt(Purchase purchase, String platformID, String userID,
			String productID, String receiptID, String developerPayload, String purchaseToken) {
		JSONObject parameter = new JSONObject();
		boolean hasError = false;
		try {
			parameter.put("platformid", platformID);
			parameter.put("userid", userID);
			parameter.put("receiptID", receiptID);
			parameter.put("product-id", productID);
			parameter.put("bid", UE3JavaApp.AppContext.get().getPackageName());
			parameter.put("quantity", 1);
			parameter.put("startDate", new Date().getTime());
			parameter.put("client_dp", developerPayload);
			parameter.put("purchaseToken", purchaseToken);
		} catch (JSONException e) {
			hasError = true;
			Log.e(TAG, e.getMessage(), e);
		}
		
		DeferredTask<JSONObject> task = jsonRequest(String.format("%s%s", mbServerHOSTURIBase, "verifyReceipt"), parameter);
		if (hasError) {
			task.cancel(true);
		}
		return task;
	}
	
	public static class DeferredTask<T> extends FutureTask<T> {
		/**
		 * The posted runnables read this list when they run on the handler thread, so add
		 * callbacks before submit.
		 */
		final List<DeferredCallback<T>> callbacks = new ArrayList<DeferredCallback<T>>();
		private Handler mTargetThreadHandler;
		
		public DeferredTask(Callable<T> callable, @NonNull Handler handler) {
			super(callable);
			mTargetThreadHandler = handler;
		}
		
		public DeferredTask<T> addCallback(DeferredCallback<T> callback) {
			callbacks.add(callback);
			return this;
		}
		
		public void submit() {
			ReceiptValidateService_.getInstance().submit(this);
		}
		
		/**
		 * Runs after the callable ends, so get does not block. Success posts done(result), and an
		 * ExecutionException posts failed with its cause, such as the last IOException from the
		 * retries. The finally block then posts always. The Handler runs posts in order, so each
		 * callback sees done or failed before always. A cancelled task matches neither catch, so
		 * only always is posted.
		 */
		@Override
		protected void done() {
			try {
				T result = get();
				notifyHandlers(result);
			} catch (InterruptedException e) {
				notifyHandlers(e);
				e.printStackTrace();
			} catch (ExecutionException e) {
                Log.d(TAG, "server current unavilable", e.getCause());
				notifyHandlers(e.getCause());
				e.printStackTrace();
			} finally {
				notifyHandlers();
			}
		}
		
		void notifyHandlers() {
			// Passes the task itself, so a callback can check whether it was cancelled.
			final DeferredTask<T> task = DeferredTask.this;
			mTargetThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					for(DeferredCallback<T> handler : callbacks) {
						handler.always(task);
					}
				}
			});
		}
		
		void notifyHandlers(final Throwable cause) {
			mTargetThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					for(DeferredCallback<T> handler : callbacks) {
						handler.failed(cause);
					}
				}
			});
		}
		
		void notifyHandlers(final T result) {
			mTargetThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					for(DeferredCallback<T> handler : callbacks) {
						handler.done(result);
					}
				}
			});
		}
	}
	
	public interface DeferredCallback<T> {
		void always(DeferredTask<T> result);
		
		void done(T result);
		
		void failed(Throwable error);
	}

	public enum EErrorCode
	{
		ErrorCode_None(0),
		ErrorCode_ReceiptValidationOffline(1),
		ErrorCode_ReceiptValidationFailed(2),
		ErrorCode_ReceiptValidationUnattempted(3),
		ErrorCode_InvalidProductResponse(4),
		ErrorCode_Unknown(5),
		ErrorCode_InvalidClient(6),
		ErrorCode_PaymentCancelled(7),
		ErrorCode_PaymentInvalid(8),
		ErrorCode_PaymentNotAllowed(9),
		ErrorCode_ProductNotAvailable(10);

		private final int value;
		EErrorCode(int type) {
			this.value = type;
		}

		public int valueOf() { return value;}
	}

	/**
	 * getResult stores one of these in Data.IntValue2.
	 */
	public enum EReceiptValidationResult {
		ReceiptValidation_OK(0),
		ReceiptValidation_Fake(1),
		ReceiptValidation_Unreachable(2),
		ReceiptValidation_Unrecoverable(3),
		ReceiptValidation_Unattempted(4);

		private final int value;
		EReceiptValidationResult(int type) {
			this.value = type;
		}

		public int valueOf() { return value;}
	}

	/**
	 * getResult stores one of these in Data.IntValue.
	 */
	public enum EMicroTransactionResult {
		MTR_Succeeded(0),
		MTR_Failed(1),
		MTR_Canceled(2),
		MTR_RestoredFromServer(3);

		private final int value;
		EMicroTransactionResult(int type) {
			this.value = type;
		}

		public int valueOf() { return value;}
	}

	// Server Error codes.
	public enum EServerErrorCode
	{
		ESE_Success(0),

		ESE_NOReceipt(1100),
		ESE_ReceiptParseFailed(1101),
		/**
		 * Shares its number with one of the two statuses that the adapter treats as fake.
		 */
		ESE_Fake(1009),

		ESE_Offline(1200),
		ESE_KillSwitchEnabled(1202),
		ESE_TransactionFailed(1201),

		ESE_UnableParseJson(4000),
		ESE_InvalidJsonSchema(4001),

		ESE_InvalidProduct(20009),

		/**
		 * Like Offline, the kill switch, the JSON errors and InvalidProduct, this falls to the
		 * default branch of getResult and maps to Unreachable.
		 */
		ESE_Other(8000);

		private final int value;
		EServerErrorCode(int type) {
			this.value = type;
		}

		public int valueOf() { return value;}
	};

	/**
	 * Never calls failed on the wrapped callback: a server reply and a failure both arrive through
	 * its done.
	 */
	public static class VerificationResultAdapter implements
			DeferredCallback<JSONObject> {
		private DeferredCallback<PlatformInterfaceDelegateResult> mInternalHandler;
		private String mTargetProductId;

		public VerificationResultAdapter(DeferredCallback<PlatformInterfaceDelegateResult> handler, String sku) {
			mInternalHandler = handler;
			mTargetProductId = sku;
		}

	/**
	 * Successful is set only for ESE_Success. For example, ESE_Fake gives IntValue 1 (Failed),
	 * IntValue2 1 (Fake) and IntValue3 1009, while ESE_Offline gives 1, 2 (Unreachable) and 1200.
	 */
	public static PlatformInterfaceDelegateResult getResult(EServerErrorCode errorCode, String sku) {
		PlatformInterfaceDelegateResult result = new PlatformInterfaceDelegateResult(false);
		// Populate TypedData with fields necessary to identify purchase outcome
		result.Data.Type = PlatformInterfaceDelegateResult.EPlatformInterfaceDataType.PIDT_Custom.valueOf();
		// Default to micro transaction failed
		result.Data.IntValue = EMicroTransactionResult.MTR_Failed.valueOf();

		switch (errorCode) {
			case ESE_Success:
				result.Data.IntValue = EMicroTransactionResult.MTR_Succeeded.valueOf();
				result.Data.IntValue2 = EReceiptValidationResult.ReceiptValidation_OK.valueOf();
				result.Successful = true;	// the only time when it is 'true'
				break;
			case ESE_NOReceipt:
			case ESE_ReceiptParseFailed:
			case ESE_Fake:
				result.Data.IntValue2 = EReceiptValidationResult.ReceiptValidation_Fake.valueOf();
				break;
			default:
				result.Data.IntValue2 = EReceiptValidationResult.ReceiptValidation_Unreachable.valueOf();
				break;
		}

		// Keeps the raw server code, so callers can tell apart causes that share one validation
		// result.
		result.Data.IntValue3 = errorCode.valueOf();
		result.Data.StringValue = sku;
		return result;
	}
		
	/**
	 * Keeps the Failed transaction result and the server code from getResult and changes only
	 * IntValue2, to Unattempted (4).
	 */
	public static PlatformInterfaceDelegateResult getUnAttemptResult(EServerErrorCode errorCode, String sku) {
		PlatformInterfaceDelegateResult ret = getResult(errorCode, sku);
		ret.Data.IntValue2 = EReceiptValidationResult.ReceiptValidation_Unattempted.valueOf();
		return ret;
	}

	/**
	 * Any failure, including running out of retries, is reported as ESE_Offline, so IntValue2
	 * becomes Unreachable (2) and IntValue3 1200.
	 */
	@Override
	public void failed(Throwable cause) {
		PlatformInterfaceDelegateResult result = getResult(ReceiptValidateService_.EServerErrorCode.ESE_Offline, mTargetProductId);
		mInternalHandler.done(result);
	}
	
	/**
	 * Status 0 with a matching product is success, and status 0 with another product is
	 * InvalidProduct. A nonzero status with a match is Fake for 1008 or 1009 and Other otherwise;
	 * a nonzero status with another product is Fake. For example, status 1008 for "gem_pack"
	 * against "GEM_PACK" gives IntValue2 1 and IntValue3 1009. A missing key or a null message
	 * lands in the catch as UnableParseJson.
	 */
	@Override
	public void done(JSONObject message) {
		PlatformInterfaceDelegateResult finalResult = null;
		try {
			int receiptStatus = message.getInt("status");
			String productId = message.getString("serverproduct_id");
			// The product match ignores case, and an unequal status short-circuits to false before
			// the match is checked.
			boolean success = receiptStatus == 0 ? productId.equalsIgnoreCase(mTargetProductId) ? true : false : false;

			if (success) {
				finalResult = getResult(ReceiptValidateService_.EServerErrorCode.ESE_Success, mTargetProductId);
			} else {
				if (receiptStatus == 0) {
					finalResult = getResult(ReceiptValidateService_.EServerErrorCode.ESE_InvalidProduct, mTargetProductId);
				} else {
					if (productId.equalsIgnoreCase(mTargetProductId)) {
						if (receiptStatus == 1008 || receiptStatus == 1009) {
							finalResult = getResult(ReceiptValidateService_.EServerErrorCode.ESE_Fake, mTargetProductId);
						}  else {
							finalResult = getResult(ReceiptValidateService_.EServerErrorCode.ESE_Other, mTargetProductId);
						}
					} else {
						finalResult = getResult(ReceiptValidateService_.EServerErrorCode.ESE_Fake, mTargetProductId);
					}
				}
			}
		} catch (Exception e) {
            Log.e(TAG, "malformated verification response", e);
			finalResult = getResult(ReceiptValidateService_.EServerErrorCode.ESE_UnableParseJson, mTargetProductId);
		}

		finalResult.Data.Type = PlatformInterfaceDelegateResult.EPlatformInterfaceDataType.PIDT_Custom.valueOf();
		finalResult.Data.StringValue = mTargetProductId;
		mInternalHandler.done(finalResult);
	}
	
	/**
	 * Forwards null rather than the task, so the wrapped callback's always must not depend on its
	 * argument.
	 */
	@Override
	public void always(DeferredTask<JSONObject> result) {
		mInternalHandler.always(null);
	}
	}
}
