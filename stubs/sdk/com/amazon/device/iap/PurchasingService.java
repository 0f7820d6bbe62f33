// Stand-in for Amazon In-App Purchasing's PurchasingService: answers requests through the registered
// listener, posted to the main looper. User data names a fixed local user; product data comes from the
// catalogue file assets/amazon.sdktester.json; a SKU outside it is INVALID_SKU; nobody charges the
// user here, so every other purchase FAILS unless a test sets the checkout hook.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class PurchasingService {
    /** The local user every response names. */
    public static final UserData LOCAL_USER = new UserData("local-test-user", "US");
    public static final String CATALOGUE_ASSET = "amazon.sdktester.json";

    /**
     * Who charges the user: none here, so every purchase fails. A test may set it; when it returns a
     * receipt for the SKU, the purchase is paid with that receipt.
     */
    public static volatile Function<String, Receipt> checkout;

    private static Context context;
    private static PurchasingListener listener;
    private static final List<Receipt> purchases = new ArrayList<Receipt>();
    private static int updatesSent;
    private static final Map<String, FulfillmentResult> fulfillments = new HashMap<String, FulfillmentResult>();

    private PurchasingService() {
    }

    /** Forgets the listener, purchases, fulfillments and the checkout hook (for tests). */
    public static synchronized void reset() {
        context = null;
        listener = null;
        purchases.clear();
        updatesSent = 0;
        fulfillments.clear();
        checkout = null;
    }

    public static synchronized void registerListener(Context ctx, PurchasingListener l) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        listener = l;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        final UserDataResponse response = new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, LOCAL_USER);
        final PurchasingListener l = currentListener();
        post(new Runnable() {
            @Override
            public void run() {
                l.onUserDataResponse(response);
            }
        });
        return id;
    }

    /**
     * With reset, all purchases made so far; otherwise those made since the last request. A consumable
     * reported FULFILLED is used up and not handed back.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final PurchasingListener l = currentListener();
        List<Receipt> receipts;
        synchronized (PurchasingService.class) {
            int from = reset ? 0 : updatesSent;
            receipts = new ArrayList<Receipt>();
            for (Receipt receipt : purchases.subList(from, purchases.size())) {
                if (receipt.getProductType() != ProductType.CONSUMABLE
                        || fulfillments.get(receipt.getReceiptId()) != FulfillmentResult.FULFILLED) {
                    receipts.add(receipt);
                }
            }
            updatesSent = purchases.size();
        }
        // This stub always reports hasMore as false and returns every matching receipt in a single
        // response. The real service can split purchase updates across several responses and sets
        // hasMore while more remain.
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(id,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, LOCAL_USER, receipts, false);
        post(new Runnable() {
            @Override
            public void run() {
                l.onPurchaseUpdatesResponse(response);
            }
        });
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final PurchasingListener l = currentListener();
        Map<String, Product> found = new HashMap<String, Product>();
        Set<String> unavailable = new HashSet<String>();
        ProductDataResponse.RequestStatus status = ProductDataResponse.RequestStatus.SUCCESSFUL;
        try {
            JSONObject catalogue = readCatalogue();
            for (String sku : skus) {
                JSONObject item = catalogue.optJSONObject(sku);
                if (item == null) {
                    unavailable.add(sku);
                } else {
                    // The price is always formatted here as US dollars with two decimals, so a
                    // catalogue price of 0.5 gives "$0.50". The real service gives the price in
                    // the user's marketplace currency.
                    found.put(sku, new Product(sku, item.getString("title"), item.getString("description"),
                            String.format(Locale.US, "$%.2f", item.getDouble("price")),
                            ProductType.valueOf(item.getString("itemType"))));
                }
            }
        } catch (Exception e) {
            status = ProductDataResponse.RequestStatus.FAILED;
            found.clear();
            unavailable = new HashSet<String>(skus);
        }
        final ProductDataResponse response = new ProductDataResponse(id, status, found, unavailable);
        post(new Runnable() {
            @Override
            public void run() {
                l.onProductDataResponse(response);
            }
        });
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        final PurchasingListener l = currentListener();
        boolean inCatalogue;
        try {
            inCatalogue = readCatalogue().has(sku);
        } catch (Exception e) {
            inCatalogue = false;
        }
        // Unlike the real service, this stub shows no purchase screen and takes no payment. The
        // result depends only on the catalogue and the checkout hook: a SKU in the catalogue whose
        // hook returns null, or that has no hook set, gets FAILED with a null receipt.
        Function<String, Receipt> payer = checkout;
        Receipt receipt = !inCatalogue || payer == null ? null : payer.apply(sku);
        PurchaseResponse.RequestStatus status;
        if (!inCatalogue) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (receipt == null) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
            synchronized (PurchasingService.class) {
                purchases.add(receipt);
            }
        }
        final PurchaseResponse response = new PurchaseResponse(id, LOCAL_USER, receipt, status);
        post(new Runnable() {
            @Override
            public void run() {
                l.onPurchaseResponse(response);
            }
        });
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        fulfillments.put(receiptId, result);
    }

    /** The last fulfillment the app reported for the receipt, or null if none. */
    public static synchronized FulfillmentResult getFulfillment(String receiptId) {
        return fulfillments.get(receiptId);
    }

    private static synchronized PurchasingListener currentListener() {
        if (listener == null) {
            throw new IllegalStateException("PurchasingService.registerListener was not called");
        }
        return listener;
    }

    private static JSONObject readCatalogue() throws Exception {
        Context ctx;
        synchronized (PurchasingService.class) {
            ctx = context;
        }
        // This stub reads the catalogue from the app's own assets. The real service gets product
        // data from Amazon, or in sandbox testing from the App Tester app on the device.
        InputStream in = ctx.getAssets().open(CATALOGUE_ASSET);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
