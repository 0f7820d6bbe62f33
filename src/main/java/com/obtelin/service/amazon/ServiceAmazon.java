/*
 * Connects the game to Amazon Games achievements and Whispersync cloud saves. initialize registers
 * a callback, but the service clients are set only once onServiceReady fires, so other methods
 * first check the SDK's initialized state or their client for null. A cloud save is the game's
 * save data, serialized, Base64-encoded and kept in one named developer string. Reading decodes
 * that string and merges it into the save with unionWith. When new cloud data conflicts with local
 * data, the cloud value is adopted.
 */
package com.obtelin.service.amazon;

import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncClient;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.google.android.vending.licensing.util.Base64;

import java.util.EnumSet;

public class ServiceAmazon
{
    /** Storage Service **/
    protected static final String STORAGE_SERVICE = "Amazon Cloud Saving:";
    
    
    /** 
	 * Game services requested when the Amazon Games client is initialized. 
	 */
    private EnumSet<AmazonGamesFeature> InjusticeFeatures = EnumSet.of(
	            AmazonGamesFeature.Achievements, 
	            AmazonGamesFeature.Whispersync);
    
    /** Service Clients **/
	private AmazonGamesClient agsClient;
    /**
     * Set in onServiceReady and null until then; read and write return false while it is null.
     */
    private WhispersyncClient whisClient;
    /**
     * Set in onServiceReady; unlockAchievement does nothing while it is null.
     */
    private AchievementsClient acClient;
    /**
     * Set by initialize; its save object is the source for writes and the merge target for reads.
     */
    private UE3JavaApp ue3Activity;

    /**
     * Fetched again from the Whispersync client on every read and write, so this cached copy is
     * not relied on.
     */
    private GameDataMap gameDataMap;
    
    /**
     * Readiness is reported later through the callback, not on return.
     */
    public void initialize(UE3JavaApp ue3JavaApp)
    {
    	AmazonGamesClient.initialize(ue3JavaApp, AGScallback, InjusticeFeatures);
    	ue3Activity = ue3JavaApp;
    	return ;
    }
    
    /**
     * If the SDK is not initialized, this only starts initialization and shows no overlay, so the
     * caller has to ask again once the service is ready.
     */
    public void showAchievements(UE3JavaApp ue3JavaApp)
    {
    	if(AmazonGamesClient.isInitialized()) {
    		acClient.showAchievementsOverlay();
    	}else {
    		initialize(ue3JavaApp);
    	}
    }
    
    public void unlockAchievement(String achievementName, float PercentComplete)
    {
    	if (acClient != null) {
    		Log.d(STORAGE_SERVICE, "============================JavaCallback_Kindle_UpdateAchievement()");
     		// updateProgress works asynchronously and returns a handle whose callback receives the
     		// outcome.
     		AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievementName, PercentComplete);
    		Log.d(STORAGE_SERVICE, "amazon_unlock achievement:"+ achievementName + " PercentComplete:"+PercentComplete);
    		handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
            	 @Override
				 public void onComplete(UpdateProgressResponse result) {
					 if (result.isError()) {
					 }
				}
			});
	    }  
    }
    
    /**
	 * Callback for events from the Amazon Game Service.
	 */
	private AmazonGamesCallback AGScallback = new AmazonGamesCallback() {
	    @Override
	    public void onServiceNotReady(AmazonGamesStatus status) {
	    	 // After a shutdown the clients stay null, so achievement calls do nothing and cloud
	    	 // reads and writes return false.
	    	 Log.e(status.toString(), "rl_todo_amazon on service not ready");
	    	 AmazonGamesClient.shutdown();
	    }
	 
	    @Override
	    public void onServiceReady(final AmazonGamesClient amazonGamesClient) {
	    	
	    	// The clients are stored before the listener is registered, so data events can run
	    	// against a ready client.
	    	agsClient = amazonGamesClient;
	    	
	    	 Log.e(STORAGE_SERVICE, "rl_todo_amazon on service ready");
	    	 
			whisClient = AmazonGamesClient.getWhispersyncClient();
			// A sync is requested before the game data map is fetched.
			whisClient.synchronize();
			
			acClient = agsClient.getAchievementsClient();
			gameDataMap = whisClient.getGameData();	
			
	        whisClient.setWhispersyncEventListener( new WhispersyncEventListener() {

				@Override
				public void onNewCloudData() {
					
					// Takes the string from the static client's current game data rather than from
					// the cached map.
					SyncableDeveloperString mTestData = AmazonGamesClient.getWhispersyncClient().getGameData()
		                    .getDeveloperString("Injustice");

			            // On conflict the cloud value wins
			            if (mTestData.inConflict()) {
			                mTestData.setValue(mTestData.getCloudValue());
			                mTestData.markAsResolved();
			            }	            

					 Log.d(STORAGE_SERVICE, "____rl_todo______onNewCloudData");
				}

				@Override
				public void onDataUploadedToCloud() {
					
					 Log.d(STORAGE_SERVICE, "____rl_todo______onDataUploadedToCloud");
				}

				@Override
				public void onFirstSynchronize() {
					
				}

				@Override
				public void onThrottled() {
					
				}

				@Override
				public void onDiskWriteComplete() {
	
					 Log.d(STORAGE_SERVICE, "____rl_todo______onDiskWriteComplete ");
				}});
	    }
	};
	
	/**
	 * True only when onServiceReady has stored a client and the SDK still reports itself
	 * initialized.
	 */
	public boolean isInitialized()
	{
		if (agsClient != null) {
			if(AmazonGamesClient.isInitialized())
				return true;
			else
				return false;
		}else 
			return false;
	}
	
	/**
	 * Returns false if the service is not ready, if the client, map, string or value is missing,
	 * or if decoding or merging throws. Otherwise it returns true; when no activity was stored,
	 * the merge is skipped but the result is still true.
	 */
	public boolean ReadCloudDocument()
	{
		if (AmazonGamesClient.isInitialized() == false )
		{
			return false;
		}		

		if (whisClient == null) {
			Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument whisClient == null ");
			return false;
		}
		
		gameDataMap  = whisClient.getGameData();

		if (gameDataMap == null) {			
			Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument isInitialized return false");
			return false;
		}
		try {
			
			SyncableDeveloperString dataString = gameDataMap.getDeveloperString("Injustice");
			if (dataString == null) {

				Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument dataString == null");
				return false;
			}
			
	
			String valueString = dataString.getValue();
			

			if (valueString == null) {
				Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument valueString == null");
				return false;
			}
			// The stored value is Base64 text, so it is decoded to raw bytes before the merge.
			byte[] data = Base64.decode(valueString);
			
			try {
				if (ue3Activity != null)
					ue3Activity.mSaveGame.unionWith(data);
			} catch (Exception e) {
				
				 Log.d(STORAGE_SERVICE, "____rl_todo_ReadColudDocument exception000:" + e.getMessage());
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			 Log.d(STORAGE_SERVICE, "____rl_todo_ReadColudDocument exception111:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
			
		Log.d(STORAGE_SERVICE, "=============rl_todo_ReadCloudDocument isInitialized return true");
		return true;
	}
	
	/**
	 * Returns false if the SDK is not initialized, if encoding fails (including when no activity
	 * was stored) or if the client is null. After that it returns true; the write to the map is
	 * attempted, but a missing map or an exception there does not change the result.
	 */
	public boolean WriteCloudDocument()
	{
		if (AmazonGamesClient.isInitialized() == false )
		{
			return false;
		}
				
		String b64String=null;
		try {
			b64String = Base64.encode(ue3Activity.mSaveGame.toBytes());
		} catch (Exception e) {
			 Log.d(STORAGE_SERVICE, "____rl_todo_WriteCloudDocument exception__22222:" + e.getMessage());
			e.printStackTrace();
		}
		 	if (b64String == null) {
			Log.d(STORAGE_SERVICE, "____rl_todo_WriteCloudDocument return false");
			return false;
			}

		if (whisClient == null) {
			Log.d(STORAGE_SERVICE, "=============rl_todo_WriteCloudDocument whisClient == null ");
			return false;
		}
		
		gameDataMap  = whisClient.getGameData();

		if (gameDataMap != null) {
			try {
				gameDataMap.getDeveloperString("Injustice").setValue(b64String);
			} catch (Exception e) {
				Log.d(STORAGE_SERVICE, "____rl_todo_WriteCloudDocument exception__3333:" + e.getMessage());
				e.printStackTrace();
			} 
		}
		Log.d(STORAGE_SERVICE, "____rl_todo_WriteCloudDocument return true");
		return true;
	}
	
}
