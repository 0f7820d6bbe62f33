// Stand-in for the Swrve SDK's SwrveConfig: the push sender id and user id of a Swrve instance.
package com.swrve.sdk.config;

public class SwrveConfig
{
	private String senderId = null;
	private String userId = null;

	public SwrveConfig() {}

	public void setSenderId(String senderId)
	{
		this.senderId = senderId;
	}

	public String getSenderId()
	{
		return senderId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}
}
