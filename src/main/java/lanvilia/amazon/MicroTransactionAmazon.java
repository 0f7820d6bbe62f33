/*
 * Bridges the game's microtransaction interface to the Amazon in-app purchasing SDK. Init
 * registers an observer as the purchasing listener, then starts that observer's SDK-available
 * handling on a background thread. refreshProductList and BeginPurchase pass store SKUs to
 * PurchasingService; a purchase first asks ReceiptValidateService_ for a developer payload and
 * starts the purchase whether or not that request succeeds. Purchase results reach
 * firePurchaseDone, which only queues a command, and update runs one queued command per call, so
 * results reach the engine on whichever thread calls update.
 */
package lanvilia.amazon;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.evrivel.obtelin.UnrealEngine3.MicroTransaction;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.evrivel.obtelin.UnrealEngine3.components.PlatformInterfaceDelegateResult;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import lanvilia.IMicroTransaction;
import lanvilia.ReceiptValidateService_;

import org.json.JSONObject;

public class MicroTransactionAmazon implements IMicroTransaction {

    protected static final String TAG = "MicroTransactionAmazon";
    
    /**
     * Created in Init, so resolvePendingTransaction and the background thread fail on a null
     * observer if Init has not run.
     */
    private MicroTransactionAmazonObserver mObserver;    
    // Queue of commands to be executed from update()
    private static ConcurrentLinkedQueue<TransactionCommand> mCommandQueue = new ConcurrentLinkedQueue<TransactionCommand>();
    
    /**
     * Set by each BeginPurchase before its purchase request runs, so a later call overwrites it
     * even while an earlier purchase is still pending.
     */
    private String lastPurchaseSku = "";
    private Activity activity = null;
    
    /**
     * Null until setCurrentUser is called, and passed as the user to getDeveloperPayload.
     */
    private String userId;
    
    @Override
    public void Init(Activity activity)
    {
        this.activity = activity;
        
        mObserver = new MicroTransactionAmazonObserver(activity, this);
        // Must follow the activity assignment, since addObserver registers the listener against
        // that activity.
        addObserver(mObserver);
        
        new Thread() {
            @Override
            public void run() {
                setName("sdk ovserver init thread");
                // Runs off the calling thread, so Init returns before the observer has finished
                // handling SDK availability.
                mObserver.onSdkAvailable(false);
            }
        }.start();
    }

    @Override
    public void Destroy()
    {
        // Does nothing

    }

    @Override
    public void refreshProductList(String[] products)
    {
        Set<String>  skus = new HashSet<String> ();
                
        // Duplicates collapse in the set: "Gems" and "gems" both map to "gems", so one SKU is
        // requested.
        for ( int i = 0; i < products.length; ++i ) {
            skus.add(storeSku(products[i]));
        }
        
        PurchasingService.getProductData(skus);
    }

    /**
     * The store's SKU of a product: SKUs ending in "StarterPackFlash" keep their case and all
     * others are lowercased, so "Gems_Big" is "gems_big".
     */
    private static String storeSku(String product)
    {
        return product.endsWith("StarterPackFlash") ? product : product.toLowerCase();
    }

    @Override
    public String BeginPurchase(final String ProductId)
    {
        // the store knows the SKU as refreshProductList asks for it
        final String Product = storeSku(ProductId);
     // remember last purchased sku
        lastPurchaseSku = Product;

        // The request runs later on the UI thread, so BeginPurchase returns the store SKU before
        // the payload request or purchase has started.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Requesting Amazon purchase of " + Product);
                MicroTransaction.reportHeartbeatBegin();
                
                // send validation request to get payload
                ReceiptValidateService_ service = ReceiptValidateService_.getInstance();                
                String provider = "amzn";
                service.getDeveloperPayload(provider, getCurrentUser(), Product)
                    .addCallback(new ReceiptValidateService_.DeferredCallback<JSONObject>() {

                        @Override
                        public void done(JSONObject result)
                        {
                            MicroTransaction.reportHeartbeatEnd(true);
                            // A successful payload request leads straight to the purchase and
                            // reports the heartbeat as succeeded.
                            PurchasingService.purchase(Product);
                        }

                        @Override
                        public void always(ReceiptValidateService_.DeferredTask<JSONObject> deferred)
                        {
                        }

                        @Override
                        public void failed(Throwable e)
                        {                            
                            Log.e(TAG, "heartbeat failed", (Exception)e);
                            MicroTransaction.reportHeartbeatEnd(false);
                            // A failed payload request still starts the purchase; only the
                            // heartbeat is reported as failed.
                            PurchasingService.purchase(Product);                            
                        }})
                            .submit();              
            }});
     
     // return last purchased id
     return lastPurchaseSku;
    }

    @Override
    public boolean IsAllowedToMakePurchased()
    {        
        // Always false, whatever the store state.
        return false;
    }

    public void fetchData()
    {
        PurchasingService.getUserData();
        // With false the SDK returns only purchase updates since the last request rather than the
        // full history.
        PurchasingService.getPurchaseUpdates(false);
    }

    @Override
    public boolean RestorePreviousPurchases()
    {
        return false;
    }

    @Override
    public void resolvePendingTransaction()
    {
        // Pending transactions are left untouched unless the engine has a purchase-complete
        // delegate to receive the result.
        if (UE3JavaApp.NativeCallback_HasDelegate(PlatformInterfaceDelegateResult.PlatformInterfaceType.E_MicroTransactionBase.valueOf(), PlatformInterfaceDelegateResult.EMicroTransactionDelegate.MTD_PurchaseComplete.valueOf())) {
            // check for pending transactions
            if (mObserver.mUnverifiedTransactions.size() > 0) {
                
                // Takes the oldest entry and removes it before verifying, so each call resolves at
                // most one transaction and later calls handle the rest.
                Map.Entry<Receipt, String> entry = mObserver.mUnverifiedTransactions.get(0);
                mObserver.mUnverifiedTransactions.remove(0);
                
                // resolve transaction
                Receipt receipt = entry.getKey();
                // The receipt's SKU and the entry's string value become the first two arguments of
                // verifyPurchase.
                mObserver.verifyPurchase(receipt.getSku(), entry.getValue(), receipt);
            }            
        }
    }

    @Override
    public void firePurchaseDone(PlatformInterfaceDelegateResult result)
    {
        // Only enqueues; the engine is notified when a later update call polls this command.
        mCommandQueue.offer(new PurchaseResultCommand(result));       
    }
    
    /**
     * Wraps one verification result so it can wait in the queue until update executes it.
     */
    private class PurchaseResultCommand implements IMicroTransaction.TransactionCommand {
        private PlatformInterfaceDelegateResult mResult;
        
        public PurchaseResultCommand(PlatformInterfaceDelegateResult result) {
            this.mResult = result;
        }
        
        public void execute() {
            MicroTransaction.reportVerificationResult(mResult);            
        }
        
        public ETransactionCommandType getCommand() {
            return ETransactionCommandType.Trans_CMD_Purchase;
        }
    }        
    
    public String getLastPurchaseSku() {
        return lastPurchaseSku;
      }

    
    public void addObserver(PurchasingListener observer) {
        PurchasingService.registerListener(activity, observer);        
    }

    @Override
    public void update()
    {
        // Execute one queued command, if any.
        TransactionCommand command = mCommandQueue.poll();
        // With three results queued, three update calls are needed to report them all.
        if ( command != null ) {
            command.execute();   
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public String getCurrentUser()
    {
        // Null when setCurrentUser has never been called.
        return userId;
    }

    @Override
    public void setCurrentUser(String userId)
    {
        this.userId = userId;        
    }
    

}
