package com.obtelin.wbnet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hydra (Agora) profile service of the game's backend: the profile of a WBID (get, create,
 * update) and its members (named tables of data). Every request is a JSON POST to
 * https://game-android.backend.example/{platformId}/..., with the x-hydra-metadata header holding
 * the WBID encrypted by Blowfish.encodeValue. A profile comes back as [{"guid":..,"name":..}] and
 * goes on to the controller as "guid,;name". Answers reach the controller on a background thread.
 */
public class AgoraHydraManager {

	private static final String SERVICE_URL = "https://game-android.backend.example/";

	private static final int CALL_GET_ACCOUNT = 1;
	private static final int CALL_GET_MEMBERS = 2;
	private static final int CALL_UPDATE_MEMBERS = 3;
	private static final int CALL_UPDATE_MEMBER = 4;

	WBNetController delegate;

	public void initWithDelegate(WBNetController delegate) {
		this.delegate = delegate;
	}

	/** Returns false, sending nothing, when there is no WBID to look up. */
	public boolean getAccountForWBID(String wbid, String platformId, String blowfishKey) {
		if (wbid == null || wbid.length() == 0)
			return false;
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("wb_id", wbid);
		send(CALL_GET_ACCOUNT, platformId, "profile/get", "[" + new JSONObject(profile) + "]", wbid, blowfishKey, null);
		return true;
	}

	/** Creates the profile through AgoraCreateAccountForWBID; its answer comes to handleResponse. */
	public void createAccountForWBID(String wbid, String platformId, String blowfishKey) {
		AgoraCreateAccountForWBID task = new AgoraCreateAccountForWBID(this);
		task.SetparamsData(wbid, platformId, blowfishKey);
		task.execute();
	}

	/** The members of the given types, answered as one JSON object: type to its table. */
	public void hydraGetMembers(ArrayList<String> accountTypes, String wbId, String agoraGUID, String platformId,
			String blowfishKey) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("guid", agoraGUID);
		request.put("types", new JSONArray(accountTypes));
		send(CALL_GET_MEMBERS, platformId, "members/get", new JSONObject(request).toString(), wbId, blowfishKey, null);
	}

	/** Stores the table as the member of that name. */
	public void hydraUpdateMemberHashTable(String memberName, String wbId, String agoraGUID, String platformId,
			String blowfishKey, HashMap<String, Object> hashTable) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("guid", agoraGUID);
		request.put("member", memberName);
		request.put("data", new JSONObject(hashTable));
		send(CALL_UPDATE_MEMBERS, platformId, "members/update", new JSONObject(request).toString(), wbId, blowfishKey,
				null);
	}

	/** Sets the profile's fields from the table (the display name is "name"). */
	public void hydraUpdateMember(String wbId, String agoraGUID, String platformId, String blowfishKey,
			HashMap<String, Object> hashTable) {
		Map<String, Object> profile = new HashMap<String, Object>(hashTable);
		profile.put("guid", agoraGUID);
		profile.put("wb_id", wbId);
		send(CALL_UPDATE_MEMBER, platformId, "profile/update", "[" + new JSONObject(profile) + "]", wbId, blowfishKey,
				String.valueOf(hashTable.get("name")));
	}

	/** The answer of AgoraCreateAccountForWBID. */
	void handleResponse(String response, boolean success) {
		String account = success ? accountInfo(response) : null;
		delegate.createAccountComplete(account != null, account);
	}

	/** answer is the body of a 200 answer, null for any failure. */
	private void onResponse(int call, String answer, String name) {
		switch (call) {
		case CALL_GET_ACCOUNT:
			String account = accountInfo(answer);
			delegate.getAccountComplete(account != null, account);
			break;
		case CALL_GET_MEMBERS:
			delegate.hydraGetMembersComplete(answer != null, answer != null ? answer : "");
			break;
		case CALL_UPDATE_MEMBERS:
			delegate.hydraUpdateMemberHashTableComplete(answer != null);
			break;
		case CALL_UPDATE_MEMBER:
			delegate.updateNameComplete(answer != null, name);
			break;
		}
	}

	/** "guid,;name" of the first profile in the answer, or null when it holds none. */
	private static String accountInfo(String answer) {
		if (answer == null)
			return null;
		try {
			JSONObject profile = new JSONArray(answer).getJSONObject(0);
			return profile.getString("guid") + ",;" + profile.optString("name", "");
		} catch (JSONException e) {
			Log.i("Wbnet", "no profile in the answer: " + answer);
			return null;
		}
	}

	private void send(final int call, final String platformId, final String path, final String body,
			final String wbId, final String blowfishKey, final String name) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... args) {
				Map<String, Object> metadata = new HashMap<String, Object>();
				metadata.put("wb_id", wbId);
				String answer = null;
				try {
					HttpsURLConnection con = (HttpsURLConnection) new URL(SERVICE_URL + platformId + "/" + path)
							.openConnection();
					con.setRequestProperty("x-hydra-metadata", Blowfish.encodeValue(metadata, blowfishKey));
					con.setRequestProperty("Accept", "application/json");
					con.setRequestProperty("Content-Type", "application/json");
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					OutputStream os = con.getOutputStream();
					os.write(body.getBytes("UTF-8"));
					os.close();
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						answer = new String(AgoraCreateAccountForWBID.convertInputStreamToByteArray(con.getInputStream()),
								"UTF-8");
					} else {
						Log.i("Wbnet", "hydra " + path + " failed: " + con.getResponseCode());
					}
				} catch (IOException e) {
					Log.i("Wbnet", "hydra " + path + " failed: " + e);
				}
				onResponse(call, answer, name);
				return null;
			}
		}.execute();
	}
}
