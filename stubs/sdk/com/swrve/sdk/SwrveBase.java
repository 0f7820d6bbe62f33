// Stand-in for the Swrve SDK's SwrveBase: a Swrve instance that queues analytics events in memory,
// saves the queue to a file in the app's files dir on flushToDisk, sends queued and saved events on
// sendQueuedEvents (kept in memory as sent), reads the user resources (A/B test values) from a JSON
// file in the app's files dir, diffs them against the resources' default values from another file
// there, and keeps the in-app message button listeners so they can be pressed.
package com.swrve.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** T is the type the instance is used as (ISwrve), C the type of its configuration. */
public class SwrveBase<T, C extends SwrveConfig> implements ISwrve
{
	private static final String TAG = "Swrve";
	/** Stands for the A/B server's answer: a JSON array of objects, each with "uid" and that
	 *  resource's attributes. */
	private static final String USER_RESOURCES_FILE = "swrve_user_resources.json";
	/** The resources' default values, in the same form; without it every user value is new. */
	private static final String DEFAULT_RESOURCES_FILE = "swrve_default_resources.json";
	/** Where flushToDisk saves queued events, one JSON object a line. */
	private static final String EVENTS_FILE = "swrve_events.json";

	private final Context context;
	private final int appId;
	private final C config;
	private final List<String> queuedEvents = new ArrayList<String>();
	private final List<String> sentEvents = new ArrayList<String>();
	private final List<String> lifecycle = new ArrayList<String>();
	private ISwrveCustomButtonListener customButtonListener = null;
	private ISwrveInstallButtonListener installButtonListener = null;

	SwrveBase(Context context, int appId, C config)
	{
		this.context = context;
		this.appId = appId;
		this.config = config;
		Log.i(TAG, "instance for app " + appId + ", user " + config.getUserId() + ", push sender " + config.getSenderId());
	}

	/** Events waiting to be sent, oldest first, each a JSON object with "type". */
	public synchronized List<String> getQueuedEvents()
	{
		return new ArrayList<String>(queuedEvents);
	}

	/** Events sent by sendQueuedEvents, oldest first, each a JSON object with "type". */
	public synchronized List<String> getSentEvents()
	{
		return new ArrayList<String>(sentEvents);
	}

	/** The lifecycle calls received, oldest first: "onCreate", "onResume", "onPause", "onDestroy". */
	public synchronized List<String> getLifecycle()
	{
		return new ArrayList<String>(lifecycle);
	}

	/** What the SDK does when the user taps a custom button of an in-app message. */
	public void pressCustomButton(String action)
	{
		ISwrveCustomButtonListener listener;
		synchronized (this)
		{
			listener = customButtonListener;
		}
		if (listener == null)
		{
			Log.w(TAG, "custom button pressed without a listener: " + action);
			return;
		}
		listener.onAction(action);
	}

	/** What the SDK does when the user taps an install button of an in-app message: asks the
	 *  listener, and opens the link itself when there is none or it answers true. */
	public void pressInstallButton(String appStoreLink)
	{
		ISwrveInstallButtonListener listener;
		synchronized (this)
		{
			listener = installButtonListener;
		}
		if (listener == null || listener.onAction(appStoreLink))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** The store link of an app promoted by in-app messages; this stand-in knows only its own app.
	 *  Empty when unknown. */
	public String getAppStoreURLForApp(int appId)
	{
		return appId == this.appId ? "market://details?id=" + context.getPackageName() : "";
	}

	@Override
	public synchronized void onCreate(Activity activity)
	{
		onLifecycle("onCreate");
	}

	@Override
	public synchronized void onResume(Activity activity)
	{
		onLifecycle("onResume");
	}

	@Override
	public synchronized void onPause()
	{
		onLifecycle("onPause");
	}

	@Override
	public synchronized void onDestroy(Activity activity)
	{
		onLifecycle("onDestroy");
	}

	@Override
	public synchronized void sessionStart()
	{
		queue("session_start");
	}

	@Override
	public synchronized void sessionEnd()
	{
		queue("session_end");
	}

	@Override
	public synchronized void event(String name, Map<String, String> payload)
	{
		queue("event", "name", name, "payload", toJSON(payload));
	}

	@Override
	public synchronized void userUpdate(Map<String, String> attributes)
	{
		queue("user", "attributes", toJSON(attributes));
	}

	@Override
	public synchronized void purchase(String item, String currency, int quantity, int cost)
	{
		queue("purchase", "item", item, "currency", currency, "quantity", quantity, "cost", cost);
	}

	@Override
	public synchronized void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards)
	{
		queue("iap", "app_store", "unknown", "product_id", productId, "quantity", quantity,
				"cost", productPrice, "local_currency", currency, "rewards", rewardsJSON(rewards));
	}

	@Override
	public synchronized void iapPlay(String productId, double productPrice, String currency, SwrveIAPRewards rewards, String receipt, String receiptSignature)
	{
		queue("iap", "app_store", "google", "product_id", productId, "quantity", 1,
				"cost", productPrice, "local_currency", currency, "rewards", rewardsJSON(rewards),
				"receipt", receipt, "receipt_signature", receiptSignature);
	}

	@Override
	public synchronized void currencyGiven(String givenCurrency, double givenAmount)
	{
		queue("currency_given", "given_currency", givenCurrency, "given_amount", givenAmount);
	}

	@Override
	public synchronized void sendQueuedEvents()
	{
		List<String> batch = new ArrayList<String>();
		File saved = new File(context.getFilesDir(), EVENTS_FILE);
		try
		{
			if (saved.exists())
			{
				for (String line : Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8))
				{
					if (!line.isEmpty())
					{
						batch.add(line);
					}
				}
				Files.delete(saved.toPath());
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "could not read the saved events", e);
			return;
		}
		batch.addAll(queuedEvents);
		queuedEvents.clear();
		sentEvents.addAll(batch);
		Log.i(TAG, "sent " + batch.size() + " events for app " + appId);
	}

	@Override
	public synchronized void flushToDisk()
	{
		if (queuedEvents.isEmpty())
		{
			return;
		}
		File saved = new File(context.getFilesDir(), EVENTS_FILE);
		try
		{
			saved.getParentFile().mkdirs();
			Files.write(saved.toPath(), queuedEvents, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			Log.e(TAG, "could not save the queued events", e);
			return;
		}
		Log.i(TAG, "saved " + queuedEvents.size() + " events to " + saved);
		queuedEvents.clear();
	}

	@Override
	public void getUserResources(UIThreadSwrveUserResourcesListener listener)
	{
		String json;
		Map<String, Map<String, String>> resources;
		try
		{
			json = readResources(USER_RESOURCES_FILE);
			resources = parseUserResources(json);
		}
		catch (Exception e)
		{
			Log.e(TAG, "could not get the user resources", e);
			listener.onUserResourcesError(e);
			return;
		}
		listener.onUserResourcesSuccess(resources, json);
	}

	@Override
	public void getUserResourcesDiff(UIThreadSwrveUserResourcesDiffListener listener)
	{
		Map<String, Map<String, String>> oldResources = new HashMap<String, Map<String, String>>();
		Map<String, Map<String, String>> newResources = new HashMap<String, Map<String, String>>();
		JSONArray diffs = new JSONArray();
		try
		{
			Map<String, Map<String, String>> current = parseUserResources(readResources(USER_RESOURCES_FILE));
			File defaultsFile = new File(context.getFilesDir(), DEFAULT_RESOURCES_FILE);
			Map<String, Map<String, String>> defaults = defaultsFile.exists()
					? parseUserResources(readResources(DEFAULT_RESOURCES_FILE)) : new HashMap<String, Map<String, String>>();
			TreeSet<String> uids = new TreeSet<String>(defaults.keySet());
			uids.addAll(current.keySet());
			for (String uid : uids)
			{
				Map<String, String> before = defaults.containsKey(uid) ? defaults.get(uid) : Collections.<String, String>emptyMap();
				Map<String, String> after = current.containsKey(uid) ? current.get(uid) : Collections.<String, String>emptyMap();
				Map<String, String> oldValues = new HashMap<String, String>();
				Map<String, String> newValues = new HashMap<String, String>();
				JSONObject diff = new JSONObject();
				TreeSet<String> names = new TreeSet<String>(before.keySet());
				names.addAll(after.keySet());
				for (String name : names)
				{
					String oldValue = before.get(name);
					String newValue = after.get(name);
					if (oldValue == null ? newValue == null : oldValue.equals(newValue))
					{
						continue;
					}
					JSONObject change = new JSONObject();
					if (oldValue != null)
					{
						change.put("old", oldValue);
						oldValues.put(name, oldValue);
					}
					if (newValue != null)
					{
						change.put("new", newValue);
						newValues.put(name, newValue);
					}
					diff.put(name, change);
				}
				if (diff.length() > 0)
				{
					diffs.put(new JSONObject().put("uid", uid).put("diff", diff));
					if (!oldValues.isEmpty())
					{
						oldResources.put(uid, oldValues);
					}
					if (!newValues.isEmpty())
					{
						newResources.put(uid, newValues);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "could not get the user resources diff", e);
			listener.onUserResourcesDiffError(e);
			return;
		}
		listener.onUserResourcesDiffSuccess(oldResources, newResources, diffs.toString());
	}

	@Override
	public synchronized void setCustomButtonListener(ISwrveCustomButtonListener listener)
	{
		customButtonListener = listener;
	}

	@Override
	public synchronized void setInstallButtonListener(ISwrveInstallButtonListener listener)
	{
		installButtonListener = listener;
	}

	private void onLifecycle(String call)
	{
		lifecycle.add(call);
		Log.i(TAG, call);
	}

	/** Queues an event of the given type with the given name/value pairs. */
	private void queue(String type, Object... fields)
	{
		try
		{
			JSONObject event = new JSONObject();
			event.put("type", type);
			if (config.getUserId() != null)
			{
				event.put("user", config.getUserId());
			}
			for (int i = 0; i < fields.length; i += 2)
			{
				event.put((String) fields[i], fields[i + 1]);
			}
			queuedEvents.add(event.toString());
			Log.i(TAG, "queued " + event);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException("bad " + type + " event", e);
		}
	}

	private static JSONObject toJSON(Map<String, String> map)
	{
		return map == null ? new JSONObject() : new JSONObject(map);
	}

	private static JSONObject rewardsJSON(SwrveIAPRewards rewards)
	{
		try
		{
			return rewards == null ? new JSONObject() : rewards.toJSON();
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException("bad rewards", e);
		}
	}

	private String readResources(String name) throws IOException
	{
		File file = new File(context.getFilesDir(), name);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** uid -> (attribute -> value), in the file's order. */
	private static Map<String, Map<String, String>> parseUserResources(String json) throws JSONException
	{
		Map<String, Map<String, String>> resources = new LinkedHashMap<String, Map<String, String>>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject resource = array.getJSONObject(i);
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			Iterator<String> names = resource.keys();
			while (names.hasNext())
			{
				String name = names.next();
				if (!name.equals("uid"))
				{
					attributes.put(name, resource.getString(name));
				}
			}
			resources.put(resource.getString("uid"), attributes);
		}
		return resources;
	}
}
