/*
 * Bridges an Android game to the Upsight (PlayHaven) SDK for full-screen placements, reward
 * collection and purchase tracking. init must run first: it stores the context that every later
 * call uses, and most calls cast that context to Activity, so it has to be one. Each placement is
 * shown by building a FullScreen intent for a fixed placement name. The reward placement is
 * started for a result, so rewards arrive only if the host passes that result into
 * onActivityResult. The class is also the response listener for the open request that
 * setupMoreGamePopup sends.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.req.RequestListener;
import com.playhaven.android.view.FullScreen;

import java.io.IOException;

/************************************************************************************************************
 * UE3JavaUpsight
 * Upsight (PlayHaven) placements, reward collection and purchase tracking.
 ***********************************************************************************************************/
public  class UE3JavaUpsight
implements RequestListener
{
	/**
	 * Request code under which getRewardRequest starts the reward placement.
	 */
	public static final int REWARD_REQUEST_CODE = 3321;
	
	/**
	 * Set only by init and null before it; OpenCall checks for null, but the other calls would
	 * fail on a null or non-Activity context.
	 */
	private Context ApplicationContext;
	
    private final String GET_REWARD_PLACEMENT = "app_reward";
    private final String GET_LAUNCH_PLACEMENT = "app_launch";
    private final String GET_MOREGAMES_PLACEMENT = "app_moregames";
    
    private RelativeLayout layout = null;
    /**
     * A configuration error is logged and not rethrown, so the context stays stored and later
     * calls still go ahead.
     */
    public void init(Context appContext, int PlayHavenAppTokenID, int PlayHavenAppPublicKey)
    {
    	ApplicationContext = appContext;
    	try {
    		PlayHaven.configure(ApplicationContext, PlayHavenAppTokenID, PlayHavenAppPublicKey);
  	    } catch(PlayHavenException e) {
  	    	Logger.LogOut("Upsight configure error: " + e.toString());
  	    }  
    }
    
    /**
     * The ID lookup runs on a new thread because the advertising ID client is not meant to be
     * called on the main thread. The ID is only logged; any of the caught failures leaves adInfo
     * null, so nothing is logged beyond the stack trace.
     */
    public void getAID()
    {
    	Thread thrGetAID = new Thread(new Runnable() { 
    		@Override 
    		public void run() { 
    			AdvertisingIdClient.Info adInfo = null; 
    			try {
    				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ApplicationContext);} 
    			catch (IllegalStateException e) {
    				e.printStackTrace();				
    			} catch (GooglePlayServicesRepairableException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (GooglePlayServicesNotAvailableException e) {
    				e.printStackTrace();
    			} 
    			
    			if(adInfo != null) {
    				String AID = adInfo.getId();
    				Logger.LogOut ("AID is: " + AID);
    			} 
    		} });  
    	thrGetAID.start();
    }
    
    /**
     * Sends an open request with no response handler, and does nothing if init has not set the
     * context.
     */
    public void OpenCall()
    {
        OpenRequest open = new OpenRequest();
        if(ApplicationContext != null){
           open.send(ApplicationContext);
        }
    }
    
    /**
     * Moves to the UI thread before starting the activity. startActivityForResult is used so the
     * rewards return through onActivityResult.
     */
    public void getRewardRequest()
    {
    	((Activity) ApplicationContext).runOnUiThread(new Runnable() {
            @Override
			public void run() {
			     Intent intentReward = FullScreen.createIntent(ApplicationContext, GET_REWARD_PLACEMENT);
			     ((Activity) ApplicationContext).startActivityForResult(intentReward, REWARD_REQUEST_CODE);
			}
    	});
    }
    
    
    /**
     * Rewards come from the "data" bundle extra under "data.reward". A missing intent, bundle
     * or reward list means nothing is logged. requestCode and resultCode are not consulted.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Each step yields null when the step before it did, so a null intent, a missing bundle or
    	// a missing list all end at the null check below.
    	Bundle adData = data == null ? null : data.getBundleExtra("data");
    	java.util.List<Reward> rewards = adData == null ? null : adData.<Reward>getParcelableArrayList("data.reward");
    	
    	if(rewards != null) {
    	    for(Reward reward : rewards) {
    	    	Logger.LogOut("Reward Collected:  " + reward); 
    	        reward.getTag();
    	        reward.getQuantity();
    	    }
    	}
    }
    
    /**
     * Each call reports one unit (quantity 1) with the given SKU, store, order id and result, sent
     * from the stored context cast to Activity.
     */
    public void IAPTrack(String orderId, String storeName, Double price, String productId, Purchase.Result result)
    {
    	Logger.LogOut ("IAP test - productId: " + productId);
    	Logger.LogOut ("IAP test - storeName: " + storeName);
        Logger.LogOut ("IAP test - price: " + price);
        Logger.LogOut ("IAP test - orderId: " + orderId);
        
    	
	    Purchase purchase = new Purchase();
		purchase.setSKU(productId);
		purchase.setStore(storeName);
		
		
		purchase.setPrice(0.0);
		purchase.setPayload("InjusticePayLoad");
		purchase.setOrderId(orderId);
		purchase.setQuantity(1);
		purchase.setResult(result);
		PurchaseTrackingRequest ptr = new PurchaseTrackingRequest(purchase);
            ptr.send((Activity) ApplicationContext);
    }
    
    /**
     * Unlike the reward and more-games paths, this starts the launch placement on the calling
     * thread and waits for no result.
     */
    public void getContentRequest()
    {
        Intent intent = FullScreen.createIntent(ApplicationContext, GET_LAUNCH_PLACEMENT);
        ((Activity) ApplicationContext).startActivity(intent);
    }
    
    /**
     * The open request is sent first with this object as handler, but the placement launch below
     * does not wait for its response.
     */
    public void setupMoreGamePopup()
    {
       OpenRequest open = new OpenRequest();
       open.setResponseHandler(this);
       open.send(ApplicationContext);
       
       ((Activity) ApplicationContext).runOnUiThread(new Runnable() {
	        @Override
			public void run() {
	                dismissMoreGameLayout();
	        		Intent intent = FullScreen.createIntent(ApplicationContext, GET_MOREGAMES_PLACEMENT);
	                ((Activity) ApplicationContext).startActivity(intent);	 
	        }
        });
    }
    
	/**
	 * Success callback for the open request sent by setupMoreGamePopup; it only logs.
	 */
	@Override
	public void handleResponse(Context context, String json) {
		Logger.LogOut ("handleResponse1");		
	}

	/**
	 * Failure callback for the same request; it only logs.
	 */
	@Override
	public void handleResponse(Context context, PlayHavenException e) {
		Logger.LogOut ("handleResponse");		
	}
	
	/**
	 * Detaches the layout from its parent and clears the field, so a second call does nothing.
	 */
	private void dismissMoreGameLayout() 
	{
		if(layout != null) {
			ViewGroup parViewGroup = (ViewGroup) layout.getParent();
			parViewGroup.removeView(layout);
			layout = null;
		}
	}
}
