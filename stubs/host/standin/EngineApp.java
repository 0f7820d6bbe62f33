// Part of the engine stand-in (see Engine): the native methods of UE3JavaApp.
package standin;

import com.evrivel.obtelin.UnrealEngine3.UE3JavaApp;
import com.evrivel.obtelin.UnrealEngine3.components.PlatformInterfaceDelegateResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(UE3JavaApp.class)
public class EngineApp extends ShadowActivity
{
	@Implementation
	protected static void NativeCallback_FHttpResponseInit(int responseAddress, boolean hadError, int responseCode, String content)
	{
		Engine.receive("NativeCallback_FHttpResponseInit", responseAddress, hadError, responseCode, content);
	}

	@Implementation
	protected static void NativeCallback_DefeGEngineCmd(String command)
	{
		Engine.receive("NativeCallback_DefeGEngineCmd", command);
	}

	@Implementation
	protected static void NativeCallback_OnGetUserResourcesComplete(String resourcesJSON)
	{
		Engine.receive("NativeCallback_OnGetUserResourcesComplete", resourcesJSON);
	}

	@Implementation
	protected static void NativeCallback_OnGetUserResourcesDiffComplete(String resourcesDiffJSON)
	{
		Engine.receive("NativeCallback_OnGetUserResourcesDiffComplete", resourcesDiffJSON);
	}

	@Implementation
	protected static void NativeCallback_AwardTapjoyPowerCredits(int amount)
	{
		Engine.receive("NativeCallback_AwardTapjoyPowerCredits", amount);
	}

	@Implementation
	protected static void NativeCallback_AwardTapjoyStamina()
	{
		Engine.receive("NativeCallback_AwardTapjoyStamina");
	}

	@Implementation
	protected static void NativeCallback_UpdateStaminaButton(int enabled)
	{
		Engine.receive("NativeCallback_UpdateStaminaButton", enabled);
	}

	@Implementation
	protected static void NativeCallback_UpdateDirectPlayButton(int enabled)
	{
		Engine.receive("NativeCallback_UpdateDirectPlayButton", enabled);
	}

	@Implementation
	protected static void NativeCallback_MicroTransactionOnInit()
	{
		Engine.receive("NativeCallback_MicroTransactionOnInit");
	}

	@Implementation
	protected static void NativeCallback_MicroTransactionOnGetAvailableProducts(String[] products)
	{
		Engine.receive("NativeCallback_MicroTransactionOnGetAvailableProducts", (Object) products);
	}

	@Implementation
	protected static void NativeCallback_MicroTransactionOnGetUnavailableProducts(String[] products)
	{
		Engine.receive("NativeCallback_MicroTransactionOnGetUnavailableProducts", (Object) products);
	}

	@Implementation
	protected static void NativeCallback_MicroTransactionOnGetAvailableProductsFailed()
	{
		Engine.receive("NativeCallback_MicroTransactionOnGetAvailableProductsFailed");
	}

	@Implementation
	protected static boolean NativeCallback_HasDelegate(int interfaceType, int delegateType)
	{
		Engine.receive("NativeCallback_HasDelegate", interfaceType, delegateType);
		return true;
	}

	@Implementation
	protected static void NativeCallback_CallDelegates(int interfaceType, int delegateType, PlatformInterfaceDelegateResult result)
	{
		Engine.receive("NativeCallback_CallDelegates", interfaceType, delegateType, result.Successful, result.Data.IntValue,
				result.Data.IntValue2, result.Data.IntValue3, result.Data.StringValue, result.Data.StringValue2);
	}

	@Implementation
	protected static void NativeCallback_OnNativeDialogClosed()
	{
		Engine.receive("NativeCallback_OnNativeDialogClosed");
	}

	@Implementation
	protected static void NativeCallback_WbhydraGetMembersComplete(boolean success, String members)
	{
		Engine.receive("NativeCallback_WbhydraGetMembersComplete", success, members);
	}

	@Implementation
	protected static void NativeCallback_WbhydraUpdateMembersComplete(boolean success)
	{
		Engine.receive("NativeCallback_WbhydraUpdateMembersComplete", success);
	}

	@Implementation
	protected static void NativeCallback_WbLoginCompelete()
	{
		Engine.receive("NativeCallback_WbLoginCompelete");
	}
}
