package lanvilia;

import android.app.Activity;
import android.content.Intent;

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
	 * Stores a purchase outcome. The Amazon backend passes it to native code on the next update()
	 * call, not here.
	 */
	public void firePurchaseDone(Boolean isSuccess, String[] purchaseResult);
}
