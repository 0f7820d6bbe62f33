/*
 * Declares the contract for an in-app purchase backend bound to an Android Activity: it is set up
 * through Init, given product IDs, asked to begin or restore purchases, and advanced through
 * update, while purchase outcomes go out through firePurchaseDone.
 */
package lanvilia;

import android.app.Activity;
import android.content.Intent;

import com.evrivel.obtelin.UnrealEngine3.components.PlatformInterfaceDelegateResult;

public interface IMicroTransaction
{
	public void Init(Activity activity);
	
	public void Destroy();
	
	public void refreshProductList(String[] productList);
	
	public boolean IsAllowedToMakePurchased();
	
	public String BeginPurchase(String productID);
	
	public boolean RestorePreviousPurchases();
	
	public void setCurrentUser(String uid);
	
	public String getCurrentUser();
	
	public void update();
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Verifies again the oldest purchase whose receipt could not be verified yet.
	 */
	public void resolvePendingTransaction();
	
	public void firePurchaseDone(PlatformInterfaceDelegateResult result);
	
	public enum ETransactionCommandType
	{
		Trans_CMD_Purchase
	}
	
	/**
	 * Work queued for update() to run.
	 */
	public interface TransactionCommand
	{
		public void execute();
		
		/**
		 * Identifies the kind of queued work; Trans_CMD_Purchase is the only kind declared.
		 */
		public ETransactionCommandType getCommand();
	}
}
