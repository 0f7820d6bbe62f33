// Stand-in for the Swrve SDK's ISwrveInstallButtonListener: told the app store link of an install
// button tapped in an in-app message; returns true to let the SDK open the link itself.
package com.swrve.sdk.messaging;

public interface ISwrveInstallButtonListener
{
	boolean onAction(String appStoreLink);
}
