/*
 * Activity that the engine's native library drives. onCreate builds the Java-side services in a
 * fixed order and keeps them in public fields, and the lifecycle callbacks pass pause, resume,
 * destroy, low memory and activity results on to them. Results go back to the engine through the
 * static NativeCallback_ methods, and the four WBNetlistener methods pass the controller's answers
 * through unchanged. AppContext and the static handler are set in onCreate and shared with classes
 * that have no context of their own, so they are null until the first onCreate runs.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evrivel.obtelin.UnrealEngine3.components.PlatformInterfaceDelegateResult;
import com.obtelin.InjusticeAndroid.UE3JavaBuildSettings;
import com.obtelin.service.amazon.HomeWidgetService;
import com.obtelin.service.amazon.ServiceAmazon;
import com.obtelin.wbnet.WBNetController;
import com.obtelin.wbnet.WBNetlistener;

import java.lang.ref.WeakReference;

import lanvilia.ReceiptValidateService_;
import lanvilia.amazon.MicroTransactionAmazon;

/**
 * The game's activity. It owns the Java services that the engine's native code calls, and passes
 * their results back to the engine through the native callbacks below. As the WB ID controller's
 * listener it passes the controller's results on the same way.
 */
public class UE3JavaApp extends Activity implements WBNetlistener
{
	/** The running activity, for code that has no context of its own. */
	public static WeakReference<Context> AppContext = new WeakReference<Context>(null);

	/**
	 * Main-looper handler made in onCreate; GetHandler returns null before that.
	 */
	private static Handler mHandler;
	private static int DownloadsCounter = 0;

	/** The save that the cloud document holds. */
	public SaveGame mSaveGame = new SaveGame();

	/**
	 * Each service is assigned once in onCreate, so onResume, onPause, onDestroy and
	 * onActivityResult depend on onCreate having run first.
	 */
	public UE3JavaHttp mHttp;
	public UE3JavaIronSource mIronSource;
	public UE3JavaUpsight mUpsight;
	public ServiceAmazon mServiceAmazon;
	public HomeWidgetService mHomeWidget;
	public MicroTransactionAmazon mMicroTransaction;
	public DumpManager mDumpManager;
	public WBNetController mWBNetController;

	/** Whether WB ID account creation asks for the GDPR consents; the engine sets it. */
	private boolean mGDPREnabled = false;
	/** The GDPR consents given at account creation (JavaCallback_SetGDPRParametrs). */
	public boolean mGDPRShareEmail = false;
	public boolean mGDPRReceiveEmail = false;

	public static Handler GetHandler()
	{
		return mHandler;
	}

	/** Counts the expansion file downloaders that were created. */
	public static synchronized void IncrementDownloadsCounter()
	{
		// The class lock stops concurrent increments from being lost.
		DownloadsCounter++;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.LogOut("UE3JavaApp onCreate");

		// Set before OnAppStart, whose preferences() reads the context through AppContext.get().
		// The weak reference does not keep the activity alive after it is destroyed.
		AppContext = new WeakReference<Context>(this);
		mHandler = new Handler(Looper.getMainLooper());
		// Adds one crash if the previous run's running flag is still set, then sets the flag.
		// OnAppEnd in onDestroy clears it, so a run that ends without onDestroy counts as a crash
		// at the next start.
		ApplicationInformation.OnAppStart();

		Flurry.SetApplicationContext(this);
		KontAgent.SetApplicationContext(this);
		Swrve.SetApplicationContext(this);
		// The analytics get a context in every build, but are started only when
		// THIRDPART_PROUDCTION is on.
		if (UE3JavaBuildSettings.THIRDPART_PROUDCTION) {
			Flurry.Init();
			KontAgent.Init();
		}

		mHttp = new UE3JavaHttp();
		mIronSource = new UE3JavaIronSource();
		mUpsight = new UE3JavaUpsight();

		mServiceAmazon = new ServiceAmazon();
		mServiceAmazon.initialize(this);
		mHomeWidget = new HomeWidgetService(this);

		ReceiptValidateService_.Init(false);
		mMicroTransaction = new MicroTransactionAmazon();
		mMicroTransaction.Init(this);

		mDumpManager = DumpManager.instance();
		mDumpManager.Init(this, this);

		// The controller is given this activity, which implements WBNetlistener and forwards the
		// results it receives to the engine below.
		mWBNetController = new WBNetController(this);

		// UE3JavaDownloaderAlarmReceiver starts this same service again when its alarm fires.
		if (UE3JavaBuildSettings.ENABLE_EXPANSION_DOWNLOAD) {
			startService(new Intent(this, UE3JavaFileDownloader.class));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.LogOut("UE3JavaApp onResume");
		Swrve.onResume();
		mIronSource.onResume();
	}

	@Override
	protected void onPause()
	{
		// Services are paused before super.onPause, the reverse of onResume, which resumes them
		// after super.onResume.
		Logger.LogOut("UE3JavaApp onPause");
		Swrve.onPause();
		mIronSource.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		Logger.LogOut("UE3JavaApp onDestroy");
		Swrve.Close();
		mMicroTransaction.Destroy();
		// Clears the running flag, so this run is not counted as a crash at the next start.
		ApplicationInformation.OnAppEnd();
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Each call adds one to the stored count that GetNumMemoryWarnings returns.
		ApplicationInformation.OnMemoryWarning();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only REWARD_REQUEST_CODE goes to mUpsight. Every other request code, including codes
		// from unrelated requests, goes to the purchase service.
		if (requestCode == UE3JavaUpsight.REWARD_REQUEST_CODE) {
			mUpsight.onActivityResult(requestCode, resultCode, data);
		} else {
			mMicroTransaction.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Whether the device has a connected network. */
	public boolean JavaCallback_IsNetConnected()
	{
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, and getActiveNetworkInfo returns null when there is no
		// active network; both count as not connected.
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public void JavaCallback_SetGDPREnabled(boolean enabled)
	{
		mGDPREnabled = enabled;
	}

	public boolean JavaCallback_IsGDPREnabled()
	{
		return mGDPREnabled;
	}

	/** Keeps the GDPR consents that the WB ID controller holds. */
	public void JavaCallback_SetGDPRParametrs()
	{
		// Copies the two check boxes as they are at the moment of the call; the fields do not
		// follow later changes.
		mGDPRShareEmail = mWBNetController.getAgreeToShareEmailCheckBox();
		mGDPRReceiveEmail = mWBNetController.getAgreeToRecieveEmailCheckBox();
		Logger.LogOut("GDPR share email " + mGDPRShareEmail + ", receive email " + mGDPRReceiveEmail);
	}

	// WBNetlistener
	@Override
	public void OnNativeDialogClosed()
	{
		// No thread switch happens here, so the native code runs on whatever thread the controller
		// called from.
		NativeCallback_OnNativeDialogClosed();
	}

	@Override
	public void WbhydraGetMembersComplete(boolean Success, String Permission)
	{
		// Permission reaches the native side as its members parameter.
		NativeCallback_WbhydraGetMembersComplete(Success, Permission);
	}

	@Override
	public void WbhydraUpdateMembersComplete(boolean Success)
	{
		NativeCallback_WbhydraUpdateMembersComplete(Success);
	}

	@Override
	public void WbLoginCompelete()
	{
		NativeCallback_WbLoginCompelete();
	}

	// Implemented by the engine's native library.
	public static native void NativeCallback_FHttpResponseInit(int responseAddress, boolean hadError, int responseCode, String content);
	/**
	 * These calls work only once the native library is loaded; calling one before that throws
	 * UnsatisfiedLinkError.
	 */
	public static native void NativeCallback_DefeGEngineCmd(String command);
	public static native void NativeCallback_OnGetUserResourcesComplete(String resourcesJSON);
	public static native void NativeCallback_OnGetUserResourcesDiffComplete(String resourcesDiffJSON);
	public static native void NativeCallback_AwardTapjoyPowerCredits(int amount);
	public static native void NativeCallback_AwardTapjoyStamina();
	public static native void NativeCallback_UpdateStaminaButton(int enabled);
	public static native void NativeCallback_UpdateDirectPlayButton(int enabled);
	public static native void NativeCallback_MicroTransactionOnInit();
	public static native void NativeCallback_MicroTransactionOnGetAvailableProducts(String[] products);
	public static native void NativeCallback_MicroTransactionOnGetUnavailableProducts(String[] products);
	public static native void NativeCallback_MicroTransactionOnGetAvailableProductsFailed();
	public static native boolean NativeCallback_HasDelegate(int interfaceType, int delegateType);
	/**
	 * interfaceType and delegateType are the valueOf numbers of PlatformInterfaceDelegateResult's
	 * enums. For example, MicroTransaction.reportVerificationResult passes 0
	 * (E_MicroTransactionBase) and 1 (MTD_PurchaseComplete).
	 */
	public static native void NativeCallback_CallDelegates(int interfaceType, int delegateType, PlatformInterfaceDelegateResult result);
	public static native void NativeCallback_OnNativeDialogClosed();
	public static native void NativeCallback_WbhydraGetMembersComplete(boolean success, String members);
	public static native void NativeCallback_WbhydraUpdateMembersComplete(boolean success);
	public static native void NativeCallback_WbLoginCompelete();
}
