// Stand-in for the Swrve SDK's SwrveIAPRewards: the item and amount an in-app purchase gives.
package com.swrve.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SwrveIAPRewards
{
	private final String name;
	private final long quantity;

	public SwrveIAPRewards(String name, long quantity)
	{
		if (name == null || name.isEmpty() || quantity <= 0)
		{
			throw new IllegalArgumentException("a reward needs a name and a positive quantity");
		}
		this.name = name;
		this.quantity = quantity;
	}

	JSONObject toJSON() throws JSONException
	{
		return new JSONObject().put(name, quantity);
	}
}
