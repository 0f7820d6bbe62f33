/*
 * Receives Amazon In-App Purchasing callbacks and passes their outcomes to the game's
 * microtransaction object and to native UE3JavaApp callbacks. The four overridden listener methods
 * each log a response and hand it to an AsyncTask: doInBackground interprets it off the UI thread,
 * and onPostExecute reports to native code on the UI thread. After the SDK reports availability,
 * the chain fetches user data, then runs a paged purchase-updates sync that queues unseen
 * receipts, then fires the init callback. A successful purchase is either accepted at once under
 * the kill switch or checked by ReceiptValidateService_ before fulfillment is sent to
 * PurchasingService. The tasks share the current user held by IMicroTransaction, the receipt-id
 * history and the unverified-receipt list.
 */
package lanvilia.amazon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.evrivel.obtelin.UnrealEngine3.MicroTransaction;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.evrivel.obtelin.UnrealEngine3.components.PlatformInterfaceDelegateResult;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import lanvilia.IMicroTransaction;
import lanvilia.MicrotransactionPolicy;
import lanvilia.ReceiptValidateService_;

/**
 * microTrans must be a MicroTransactionAmazon, because PurchaseAsyncTask casts it to read the last
 * requested SKU.
 */
public class MicroTransactionAmazonObserver implements PurchasingListener {
    
    private static final String TAG = "Amazon-IAP";
    private static final String OFFSET = "offset";
    private static final String START_DATE = "startDate";
    private final IMicroTransaction microTrans;
    private final Activity baseActivity;

    /**
     * Receipts from purchase-updates syncs whose ids were not in mTransactionHistory, each paired
     * with that response's user id; an entry is removed when the same receipt arrives in a
     * purchase response.
     */
    List<Map.Entry<Receipt, String>> mUnverifiedTransactions = new LinkedList<Map.Entry<Receipt, String>>();

    /**
     * Receipt ids seen in purchase responses; the purchase-updates filter skips any receipt whose
     * id is here, so a purchase handled live is not queued again as unverified.
     */
    LinkedBlockingQueue<String> mTransactionHistory = new LinkedBlockingQueue<String>();

    public MicroTransactionAmazonObserver(Activity activity, IMicroTransaction microTransIns) {
        baseActivity = activity;
        microTrans = microTransIns;
    }

    /**
     * Starts the sign-in chain by requesting user data, whose answer arrives in
     * onUserDataResponse; the sandbox flag is only logged.
     */
    public void onSdkAvailable(final boolean isSandboxMode) {
        Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
        PurchasingService.getUserData();
    }

    @Override
    public void onUserDataResponse(UserDataResponse getUserIdResponse) {

        Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
        Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getRequestStatus());

        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }

    private class GetUserIdAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(UserDataResponse... params) {
            UserDataResponse getUserIdResponse = params[0];

            Boolean result = false;
            String currentUserId = "";

            // Only SUCCESSFUL stores a user id; any other status leaves the current user unchanged
            // and returns false, which stops the chain before the purchase-updates sync.
            final UserDataResponse.RequestStatus status = getUserIdResponse.getRequestStatus();
            switch (status) {
            case SUCCESSFUL:
                currentUserId = getUserIdResponse.getUserData().getUserId();
                // This id is later compared with the user of each purchase-updates response and
                // names the preferences file.
                microTrans.setCurrentUser(currentUserId);
                Log.v(TAG, "onGetUserIdResponse:" + currentUserId);
                result = true;
                break;

            default:
                Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
                result = false;
                break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == true) {
                // true requests the full purchase history; later pages are requested with false
                // from PurchaseUpdatesAsyncTask while hasMore holds.
                PurchasingService.getPurchaseUpdates(true);
            }
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse itemDataResponse) {
        Log.v(TAG, "onItemDataResponse recieved");
        
        Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getRequestStatus());
        Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());

        new ItemDataAsyncTask().execute(itemDataResponse);
        
    }

    private class ItemDataAsyncTask extends AsyncTask<ProductDataResponse, Void, Boolean> {
        /**
         * Both arrays are filled in doInBackground and read in onPostExecute; a null array means
         * that list is not sent to native code.
         */
        private String[] unavailableSkus = null;
        private String[] availableSkus = null;

        @Override
        protected Boolean doInBackground(ProductDataResponse... params) {
            ProductDataResponse itemDataResponse = params[0];

            Boolean result = false;

            ProductDataResponse.RequestStatus status = itemDataResponse.getRequestStatus();
            switch (status) {
            case NOT_SUPPORTED:
                // There is no break, so NOT_SUPPORTED falls through into SUCCESSFUL: the product
                // data is gathered as well and the task returns true.
                unavailableSkus = itemDataResponse.getUnavailableSkus().toArray(new String[0]);

                for (String s : itemDataResponse.getUnavailableSkus()) {
                    Log.v(TAG, "Unavailable SKU:" + s);
                }

            case SUCCESSFUL:
                Map<String, Product> items = itemDataResponse.getProductData();
                // Each product takes five consecutive slots: SKU, title, description, price and
                // type name; with 3 products the array has 15 entries, and index reaches 15 after
                // both loops.
                availableSkus = new String[items.keySet().size() * 5];
                int index = 0;

                String[] keySet = items.keySet().toArray(new String[0]);
                List<String> skippedSku = new ArrayList<String>();

                Arrays.sort(keySet);

                for (String key : keySet) {
                    Product i = items.get(key);
                    Log.v(TAG, String.format(
                            "Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getProductType(), i.getSku(),
                            i.getPrice(), i.getDescription()));

                    // SKUs containing powercredits_ or energy_ in any letter case are written
                    // first, and all others are deferred; sorted keys bundle_a, energy_small,
                    // powercredits_100 come out as energy_small, powercredits_100, bundle_a.
                    if (key.toLowerCase().indexOf("powercredits_") != -1 || key.toLowerCase().indexOf("energy_") != -1) {
                        availableSkus[index++] = i.getSku();
                        availableSkus[index++] = i.getTitle();
                        availableSkus[index++] = i.getDescription();
                        availableSkus[index++] = i.getPrice();
                        availableSkus[index++] = i.getProductType().name();
                    } else {
                        skippedSku.add(key);
                    }

                }

                // Deferred SKUs are appended in sorted order after the matched ones, filling the
                // remaining slots.
                for (String sku : skippedSku) {
                    Product skuDetail = items.get(sku);
                    availableSkus[index++] = skuDetail.getSku();
                    availableSkus[index++] = skuDetail.getTitle();
                    availableSkus[index++] = skuDetail.getDescription();
                    availableSkus[index++] = skuDetail.getPrice();
                    availableSkus[index++] = skuDetail.getProductType().name();
                }

                result = true;
                break;

            case FAILED:
                result = false;
                break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // Only a NOT_SUPPORTED status fills unavailableSkus, so only that case reports
                // unavailable products.
                if (unavailableSkus != null) {
                    UE3JavaApp.NativeCallback_MicroTransactionOnGetUnavailableProducts(unavailableSkus);
                }

                if (availableSkus != null) {
                    // Marks the product list as delivered; from then on, purchase-updates syncs no
                    // longer fire the init callback.
                    isInited = true;
                    UE3JavaApp.NativeCallback_MicroTransactionOnGetAvailableProducts(availableSkus);
                }
            } else {
                UE3JavaApp.NativeCallback_MicroTransactionOnGetAvailableProductsFailed();
            }
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Log.v(TAG, "onPurchaseResponse recieved");
        Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getRequestStatus());
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
        /**
         * These fields carry state from doInBackground to onPostExecute: the receipt (null when
         * the response has none), the SKU that is reported, and the error code used when the
         * result is false.
         */
        private Receipt receipt;
        private String Sku;
        private ReceiptValidateService_.EServerErrorCode mErrorCode;

        @Override
        protected Boolean doInBackground(PurchaseResponse... params) {
            PurchaseResponse purchaseResponse = params[0];
            receipt = purchaseResponse.getReceipt();
            // This SKU is only a fallback for a response that has no receipt.
            String productid = ((MicroTransactionAmazon) microTrans).getLastPurchaseSku();
            Boolean result;
            if (receipt != null) {
                if (productid == null || !productid.equals(receipt.getSku())) {
                    Log.d(TAG, "Causion product id doesn't match!!!! ");
                }
                // The receipt's SKU replaces the requested one, so a mismatch is only logged and
                // the result names what was actually bought.
                productid = receipt.getSku();
                // Recording the id stops a later purchase-updates sync from queueing this receipt
                // as unverified.
                mTransactionHistory.offer(receipt.getReceiptId());

                // Scans from the end and removes only the last entry equal to this receipt,
                // because the receipt is now being handled here.
                for (int i = mUnverifiedTransactions.size() - 1; i >= 0; i--) {
                    Map.Entry<Receipt, String> entry = mUnverifiedTransactions.get(i);
                    Receipt tmpReceipt = entry.getKey();

                    if (receipt.equals(tmpReceipt)) {
                        mUnverifiedTransactions.remove(i);
                        break;
                    }
                }
            }
            this.Sku = productid;
            if (this.Sku == null) {
                Log.d(TAG, "###Sku == null, this will make game crash");
            }

            switch (purchaseResponse.getRequestStatus()) {
            case SUCCESSFUL:
                // Use KillSwitch avoid all verification and response immediately
                if (!MicrotransactionPolicy.MicrotransactionEnabled()) {
                    // The result is marked as succeeded without server verification, carries the
                    // receipt id in StringValue2, and the receipt is fulfilled at once.
                    PlatformInterfaceDelegateResult verifyResult = ReceiptValidateService_.VerificationResultAdapter.getResult(
                            ReceiptValidateService_.EServerErrorCode.ESE_KillSwitchEnabled, Sku);
                    verifyResult.Successful = true;
                    verifyResult.Data.IntValue = ReceiptValidateService_.EMicroTransactionResult.MTR_Succeeded.valueOf();
                    verifyResult.Data.StringValue2 = receipt.getReceiptId();
                    microTrans.firePurchaseDone(verifyResult);
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    if (receipt.getProductType() == ProductType.ENTITLED) {
                        // verifyPurchase adds only ENTITLED products to the pending set, so only
                        // they are removed here.
                        MicroTransaction.removePendingTransaction(Sku);
                    }
                } else {
                    // Verification runs asynchronously and its callback reports the result and
                    // fulfillment; this branch returns true, so onPostExecute adds no second
                    // report.
                    verifyPurchase(Sku, purchaseResponse.getUserData().getUserId(), receipt);
                }
                result = true;
                
                break;


            case ALREADY_PURCHASED:
                Log.d(TAG,"AmazonIAP Error: Item already owned!");
                // ALREADY_PURCHASED is reported here as an un-attempted failed transaction, and
                // any receipt is still marked FULFILLED; result stays true so onPostExecute does
                // not report it again.
                PlatformInterfaceDelegateResult verifyResult = ReceiptValidateService_.VerificationResultAdapter
                        .getUnAttemptResult(ReceiptValidateService_.EServerErrorCode.ESE_TransactionFailed, Sku);
                if (receipt != null) {
                    verifyResult.Data.StringValue2 = receipt.getReceiptId();
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                }
                result = true;
                mErrorCode = ReceiptValidateService_.EServerErrorCode.ESE_TransactionFailed;
                microTrans.firePurchaseDone(verifyResult);
                break;

            case FAILED:
                //NOTE: NO PRODUCT WAS GIVEN
                Log.d(TAG,"AmazonIAP Error: Purchase failed!");
                // A false result makes onPostExecute send an un-attempted result with this error
                // code and mark any receipt UNAVAILABLE.
                result = false;
                mErrorCode = ReceiptValidateService_.EServerErrorCode.ESE_TransactionFailed;
                break;

            case INVALID_SKU:
                Log.d(TAG,"AmazonIAP Error: Invalid SKU!");
                result = false;
                // An invalid SKU is reported with ESE_Fake instead of ESE_TransactionFailed.
                mErrorCode = ReceiptValidateService_.EServerErrorCode.ESE_Fake;
                break;
                
            case NOT_SUPPORTED:
                result = false;
                mErrorCode = ReceiptValidateService_.EServerErrorCode.ESE_TransactionFailed;
                break;

            default:
                result = false;
                mErrorCode = ReceiptValidateService_.EServerErrorCode.ESE_Other;
                break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) {
                // This is reached for FAILED, INVALID_SKU, NOT_SUPPORTED and unlisted statuses;
                // the other two statuses report elsewhere, either directly or through the
                // verification callback.
                PlatformInterfaceDelegateResult verifyResult = ReceiptValidateService_.VerificationResultAdapter.getUnAttemptResult(mErrorCode, Sku);
                if (receipt != null) {
                    verifyResult.Data.StringValue2 = receipt.getReceiptId();
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
                }
                microTrans.firePurchaseDone(verifyResult);
            }
        }
    }

    /**
     * Stays false until product data is delivered; until then, each purchase-updates page whose
     * task returns true fires the native init callback.
     */
    private boolean isInited = false;

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);

        Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getRequestStatus());
        Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());

        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }

    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
            PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
            String userId = microTrans.getCurrentUser();

            // A response for a user other than the current one is dropped, with no receipts queued
            // and no init callback.
            if (purchaseUpdatesResponse != null && purchaseUpdatesResponse.getUserData() != null
                    && !purchaseUpdatesResponse.getUserData().getUserId().equals(userId)) {
                return false;
            }

            Boolean result = false;
            switch (purchaseUpdatesResponse.getRequestStatus()) {

            case SUCCESSFUL:

                for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {

                    // A receipt is queued only if its id is not in the history and either it is
                    // not ENTITLED or its SKU is still pending; an ENTITLED receipt whose SKU is
                    // not pending is skipped.
                    if ((MicroTransaction.getPendingNonConsumableTransaction().contains(receipt.getSku()) || receipt
                            .getProductType() != ProductType.ENTITLED)
                            && !mTransactionHistory.contains(receipt.getReceiptId())) {

                        boolean alreadyUnverified = false;

                        // The equals scan keeps each receipt in the list at most once across
                        // repeated syncs.
                        for (int i = 0; i < mUnverifiedTransactions.size(); i++) {
                            Map.Entry<Receipt, String> entry = mUnverifiedTransactions.get(i);
                            Receipt tmpReceipt = entry.getKey();

                            if (receipt.equals(tmpReceipt)) {
                                alreadyUnverified = true;
                                break;
                            }
                        }

                        if (!alreadyUnverified) {
                            mUnverifiedTransactions.add(new AbstractMap.SimpleEntry<Receipt, String>(receipt, purchaseUpdatesResponse.getUserData()
                                    .getUserId()));
                        }
                    }
                }

                // if there's more
                if (purchaseUpdatesResponse.hasMore()) {
                    Log.v(TAG, "Initiating Another Purchase Updates");
                    // The next page arrives in a new onPurchaseUpdatesResponse call and is handled
                    // by another task, with the same filtering.
                    PurchasingService.getPurchaseUpdates(false);
                }
                result = true;
                break;

            case FAILED:
                result = false;
                break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success == true && !isInited) {
                Log.v(TAG, "_________Purchase Updates  NativeCallback_MicroTransactionOnInit ");

                UE3JavaApp.NativeCallback_MicroTransactionOnInit();
            }
        }
    }

    /**
     * Sends the receipt to ReceiptValidateService_; all decisions are made in the done handler,
     * and the failed and always handlers here do nothing.
     */
    void verifyPurchase(final String Sku, final String userId, final Receipt receipt) {
        ReceiptValidateService_.getInstance()
                .verifyReceipt(null,
                        "adm", userId, Sku, receipt.getReceiptId(), "", "")
                .addCallback(
                        new ReceiptValidateService_.VerificationResultAdapter(new ReceiptValidateService_.DeferredCallback<PlatformInterfaceDelegateResult>() {
                            @Override
                            public void failed(Throwable cause) {
                            }

                            @Override
                            public void done(PlatformInterfaceDelegateResult result) {
                                boolean needWait = false;

                                if (result.Successful) {
                                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                                } else {

                                    // A failed check is settled by the policy for the server code
                                    // in IntValue2: Allow turns it into a success, Wait leaves it
                                    // open, and any other policy keeps it failed.
                                    switch (MicrotransactionPolicy.getPolicy(result.Data.IntValue2)) {
                                    case Allow:
                                        result.Successful = true;
                                        result.Data.IntValue = ReceiptValidateService_.EMicroTransactionResult.MTR_Succeeded.valueOf();
                                        break;
                                    case Wait:
                                        needWait = true;
                                        // For an entitlement, Wait puts the SKU in the pending set
                                        // that the purchase-updates filter checks.
                                        if (receipt.getProductType() == ProductType.ENTITLED) {
                                            MicroTransaction.addPendingTransaction(Sku);
                                        }
                                        break;
                                    default:
                                        break;
                                    }

                                    // Under Wait no fulfillment is sent; otherwise the receipt is
                                    // FULFILLED if Allow made the result successful, and
                                    // UNAVAILABLE if not.
                                    if (!needWait) {
                                        PurchasingService.notifyFulfillment(receipt.getReceiptId(),
                                                result.Successful ? FulfillmentResult.FULFILLED : FulfillmentResult.UNAVAILABLE);
                                    }
                                }

                                if (receipt != null) {
                                    result.Data.StringValue2 = receipt.getReceiptId();

                                    // This also clears the pending entry of an entitlement that
                                    // Allow turned successful.
                                    if (result.Successful && receipt.getProductType() == ProductType.ENTITLED) {
                                        MicroTransaction.removePendingTransaction(Sku);
                                    }
                                }

                                // Each done call reports to the game, including Wait results that
                                // stay unsuccessful.
                                microTrans.firePurchaseDone(result);
                            }

                            @Override
                            public void always(ReceiptValidateService_.DeferredTask<PlatformInterfaceDelegateResult> task) {
                            }
                        }, Sku)).submit();
    }


    private SharedPreferences getSharedPreferencesForCurrentUser() {
        // The preferences file is named after the current user id and opened in mode 0, the
        // private mode.
        SharedPreferences settings = baseActivity.getSharedPreferences(microTrans.getCurrentUser(), 0);
        return settings;
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

    private void printReceipt(Receipt receipt) {
        Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getProductType(), receipt.getSku(),
                receipt.getPurchaseDate()));
    }
}
