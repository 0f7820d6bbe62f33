package com.evrivel.obtelin.UnrealEngine3;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrivel.obtelin.UnrealEngine3.components.PlatformInterfaceDelegateResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Engine-facing side of the micro-transactions: hands purchase results to the engine's delegates,
 * and keeps the non-consumable purchases whose receipts still wait for verification. Those are
 * stored in the app's preferences, so they are verified again after a restart.
 */
public class MicroTransaction
{
	private static final String PREFS = "MicroTransaction";
	private static final String PENDING_KEY = "pending_non_consumable";

	public static void reportHeartbeatBegin()
	{
		Logger.LogOut("MicroTransaction heartbeat begin");
	}

	public static void reportHeartbeatEnd(boolean succeeded)
	{
		Logger.LogOut("MicroTransaction heartbeat end, succeeded=" + succeeded);
	}

	/** Hands a purchase result to the engine's purchase-complete delegates. */
	public static void reportVerificationResult(PlatformInterfaceDelegateResult result)
	{
		Logger.LogOut("MicroTransaction result for " + result.Data.StringValue + " successful=" + result.Successful);
		UE3JavaApp.NativeCallback_CallDelegates(PlatformInterfaceDelegateResult.PlatformInterfaceType.E_MicroTransactionBase.valueOf(),
				PlatformInterfaceDelegateResult.EMicroTransactionDelegate.MTD_PurchaseComplete.valueOf(), result);
	}

	public static synchronized void addPendingTransaction(String sku)
	{
		Set<String> pending = getPendingNonConsumableTransaction();
		pending.add(sku);
		preferences().edit().putStringSet(PENDING_KEY, pending).commit();
	}

	public static synchronized void removePendingTransaction(String sku)
	{
		Set<String> pending = getPendingNonConsumableTransaction();
		pending.remove(sku);
		preferences().edit().putStringSet(PENDING_KEY, pending).commit();
	}

	/** A copy of the SKUs of the non-consumable purchases that wait for verification. */
	public static synchronized Set<String> getPendingNonConsumableTransaction()
	{
		return new HashSet<String>(preferences().getStringSet(PENDING_KEY, new HashSet<String>()));
	}

	private static SharedPreferences preferences()
	{
		return UE3JavaApp.AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
