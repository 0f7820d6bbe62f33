/*
 * Builds a grouped-list hero widget for the Amazon home screen and passes widget taps on to the
 * game. The constructor first submits background copies of three icon resources to external
 * storage. It then builds and publishes the widget if it was never installed or the device
 * language has changed. When the context is an Activity whose launch extras carry hero widget
 * data, it forwards that data to native game code. Install state and language are kept in private
 * shared preferences named after the package. The widget's icon URIs name the files that ResUtil
 * writes.
 */
package com.obtelin.service.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidgetActivityStarterIntent;
import com.amazon.device.home.HomeManager;
import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.wb.goog.injustice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeWidgetService {
	
	// ============ Widget ==================
    public static final String INSTALL_KEY = "widget_installed";
    public static final String LOCALE_KEY = "widget_locale";
    
    /**
     * Every widget entry starts this activity class, by name.
     */
    public static final String WIDGET_RECEIVER_NAME = UE3JavaApp.class.getName();
    
    /**
     * Action strings, one for each entry's HeroWidgetActivityStarterIntent.
     */
    public static final String ACTION_MULTIPLAYER = "widget-to-multiplayer";
    public static final String ACTION_SHOP = "widget-to-shop";
    public static final String ACTION_CHALLENGE = "widget-to-challenge";

    
	private static final String TAG = "WIDGET_SERVICE";
	private Context mContext = null;

	private HomeManager mManager = null;
	private SharedPreferences settings = null;
	
	/**
	 * Hero widget extra taken from the launching intent. It stays null when the extra is absent,
	 * and isUserTabed reports that.
	 */
	private String mIncomingData;
	
	private GroupedListHeroWidget widget;
	
	public HomeWidgetService(Context context) {
		mContext = context;

	    // Obtain the HomeManager instance
		mManager =  HomeManager.getInstance(context); 
		settings = context.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

		
		// Copy the widget icons to external storage.
		prepareResource();
		
		if( isWidgetNeedInstall() ) {
			setupWidget();
		}
		// Only an Activity has a launching intent to read extras from.
		if( context instanceof Activity ) {
			Intent intent = ((Activity)context).getIntent();
			Bundle data = intent.getExtras();
			if( data != null ) {
				mIncomingData = data.getString("com.amazon.device.home.extra.HERO_WIDGET_DATA");
			}
			if( isUserTabed() ) {
				Log.d("hero", mIncomingData);
				gameNavigationCommand(getUserData() );
			}
		}
	}
	
	/**
	 * True when the widget was never installed or the stored language differs from the current
	 * default. For example, stored "en" on a device now set to "fr" rebuilds the widget, so its
	 * localized texts are reloaded.
	 */
	public boolean isWidgetNeedInstall() {
	    String key = settings.getString(LOCALE_KEY, null);
	    return ( settings.getBoolean( INSTALL_KEY , false) == false 
	    		|| key.equals( Locale.getDefault().getLanguage() ) == false ) ;
		
	}
	
	/**
	 * Saves the flag and the current language together, so the next isWidgetNeedInstall compares
	 * against this language. commit writes synchronously.
	 */
	private void updateInstallStatue( boolean installed ) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(INSTALL_KEY , installed );
        editor.putString( LOCALE_KEY , Locale.getDefault().getLanguage() );
        editor.commit();
	}
	
	
	/**
	 * Submits one copy task per icon to a three-thread pool. shutdownNow then interrupts running
	 * workers and returns the tasks that had not started yet, and that list is the result.
	 */
	public List<Runnable> prepareResource() {
		
		ExecutorService exec = Executors.newFixedThreadPool(3);
		
		InputStream in = mContext.getResources().openRawResource(R.drawable.hero_icon_online_battle);
        exec.submit( new ResUtil(in, "hero_icon_online_battle.png") );
		
		in = mContext.getResources().openRawResource(R.drawable.hero_icon_fight);
        exec.submit( new ResUtil(in, "hero_icon_fight.png") );
		
		in = mContext.getResources().openRawResource(R.drawable.hero_icon_gold_pack);
        exec.submit( new ResUtil( in , "hero_icon_gold_pack.png") );
		
		return exec.shutdownNow();
	}
	
	
	/**
	 * Opens the destination file when constructed, and run performs the copy. The constructor
	 * decides whether copying is skipped.
	 */
	private static class ResUtil implements Runnable {

        /**
         * Icon directory under the external storage root. UriOf and the constructor both build
         * paths from it.
         */
        private static final String DEST = 
        		Environment.getExternalStorageDirectory()
        		.getAbsolutePath() + "/InjusticeGAU/widget/";
        private InputStream mIn;
        private OutputStream mOut;
        
        private boolean mSkip = false;
        
		public static Uri UriOf( String destName ) {
			return Uri.parse( "file://" + DEST + destName );
		}
		
		public ResUtil(InputStream in, String destName ) {
			OutputStream fos = null;
			
			File outTarget = new File( DEST + destName );
			try {
				if(!outTarget.getParentFile().exists() ) {
					outTarget.getParentFile().mkdirs();
				} else if( outTarget.exists() ) {
					// Treats the file as already copied when the input's available byte count
					// matches its length. For example, 4096 and 4096 closes the input and skips.
					// 4096 against 3000 deletes the old file and writes it again.
					if( in.available() == outTarget.length() ) {
						mSkip = true;
						in.close();
						return;
					} else {
						outTarget.delete();
					}
				}
				fos = new FileOutputStream( outTarget );
			} catch (IOException e) {
				e.printStackTrace();
			}
			mIn = in;
			mOut = fos;
		}

		@Override
		public void run() {
			
			// Both streams are closed, also after an error; without an output file nothing is copied.
			try (InputStream in = mIn; OutputStream out = mOut) {
				if( !mSkip && out != null ) {
					copyFile( in, out );
					out.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void copyFile(InputStream in, OutputStream out) throws IOException {
			// Copies in 1024-byte chunks until read returns -1. A 2500-byte icon is written as
			// 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
		}
	}
	
	
	/**
	 * Creates three peekable entries in the order online battle, store, challenge. Each has its
	 * localized texts, its copied icon and its action intent. All three go into one group, placed
	 * at index 0 of a new widget.
	 */
	public void setupWidget() {
		// Setup the grouped list widget
		
		Uri imagePrimary = ResUtil.UriOf("hero_icon_online_battle.png");
		GroupedListHeroWidget.Group group = new GroupedListHeroWidget.Group();
		List<GroupedListHeroWidget.ListEntry> listEntries = new ArrayList<GroupedListHeroWidget.ListEntry>();
		
		HeroWidgetActivityStarterIntent secIntent = new HeroWidgetActivityStarterIntent(WIDGET_RECEIVER_NAME,
				ACTION_MULTIPLAYER
		);
		
		GroupedListHeroWidget.ListEntry secEntry = new GroupedListHeroWidget.ListEntry(mContext );
		secEntry.setPrimaryText( mContext.getText(R.string.widget_online_battle) );
		secEntry.setSecondaryText( mContext.getText(R.string.widget_online_battle_content) );
		secEntry.setPrimaryIcon( imagePrimary );
		secEntry.setVisualStyle(GroupedListHeroWidget.VisualStyle.PEEKABLE);
		secEntry.setContentIntent(secIntent);
		listEntries.add( secEntry );
		
		HeroWidgetActivityStarterIntent tdIntent = new HeroWidgetActivityStarterIntent(WIDGET_RECEIVER_NAME,
				ACTION_SHOP
		);
		imagePrimary = ResUtil.UriOf("hero_icon_gold_pack.png");
		
		GroupedListHeroWidget.ListEntry tdEntry = new GroupedListHeroWidget.ListEntry(mContext );
		tdEntry.setPrimaryText( mContext.getText(R.string.widget_store) );
		tdEntry.setSecondaryText( mContext.getText(R.string.widget_store_content) );
		tdEntry.setPrimaryIcon( imagePrimary );
		tdEntry.setVisualStyle(GroupedListHeroWidget.VisualStyle.PEEKABLE);
		tdEntry.setContentIntent(tdIntent);
		listEntries.add( tdEntry );
		
		HeroWidgetActivityStarterIntent ftIntent = new HeroWidgetActivityStarterIntent(WIDGET_RECEIVER_NAME,
				ACTION_CHALLENGE
		);
		imagePrimary = ResUtil.UriOf("hero_icon_fight.png");
		
		GroupedListHeroWidget.ListEntry ftEntry = new GroupedListHeroWidget.ListEntry(mContext );
		ftEntry.setPrimaryText( mContext.getText(R.string.widget_challenge) );
		ftEntry.setSecondaryText( mContext.getText(R.string.widget_challenge_content) );
		ftEntry.setPrimaryIcon( imagePrimary );
		ftEntry.setVisualStyle(GroupedListHeroWidget.VisualStyle.PEEKABLE);
		ftEntry.setContentIntent( ftIntent );
		listEntries.add( ftEntry );
		
	    // Set the group's list of entries
	    group.setListEntries(listEntries);
	    
	    widget = new GroupedListHeroWidget();
	    
	    // Add the group at the first position
	    try {
			// If addGroup throws, updateWidget is skipped. The install status below is still
			// recorded as true.
			widget.addGroup(0, group);
		      mManager.updateWidget(widget);
		} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
			e.printStackTrace();
		}
	    
	    updateInstallStatue( true );
	}
	
	
	/**
	 * True only when the launching intent carried hero widget data.
	 */
	public boolean isUserTabed() {
		return mIncomingData != null;
	}
	
	public String getUserData() {
		return mIncomingData;
	}
	
	/**
	 * Implemented in native code. It receives the hero widget data string unchanged.
	 */
	public native void gameNavigationCommand( String actionID );
	
}
