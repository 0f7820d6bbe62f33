// Stand-in for the Swrve SDK's ISwrveCustomButtonListener: told the action of a custom button
// tapped in an in-app message.
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener
{
	void onAction(String customAction);
}
