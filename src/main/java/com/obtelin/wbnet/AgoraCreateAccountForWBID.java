/*
 * Runs as an AsyncTask that POSTs a JSON profile-creation request for a WB id to an endpoint whose
 * path includes the platform id, and reports the outcome to an AgoraHydraManager. Callers set the
 * id, platform and key through SetparamsData before execute. doInBackground then runs
 * sendHTTPCallUsingBody, which adds an x-hydra-metadata header produced by Blowfish.encodeValue
 * from a map holding only the wb id. It hands either the response body or a fixed failure string
 * to listener.handleResponse on the worker thread, so the task's own null result carries nothing.
 */
package com.obtelin.wbnet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AgoraCreateAccountForWBID extends AsyncTask<String, Void, String>
{
	AgoraHydraManager listener;
	HashMap<String, String> Parm;
	String wbid,platformId,blowfishKey;

	AgoraCreateAccountForWBID(AgoraHydraManager listener)
	{
		this.listener = listener;
	}
	

	
	/**
	 * Must run before execute, because doInBackground reads these fields; a null platformId would
	 * be concatenated as the text "null" into the URL path.
	 */
	void SetparamsData(String wbid,String platformId,String blowfishKey)
	{
		this.wbid = wbid;
		this.platformId = platformId;
		this.blowfishKey = blowfishKey;
	
	}
	
	/**
	 * Reads one byte at a time through a buffer until read returns -1, so the whole body is held
	 * in memory; an empty stream yields an empty array.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream inputStream) throws IOException {

        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int result = bis.read();
        while (result != -1) {
            buf.write((byte) result);
            result = bis.read();
        }

        return buf.toByteArray();
    }
	
	@Override  
	protected String doInBackground(String... args) 
	{
		sendHTTPCallUsingBody();		
		return null;
	}

	void sendHTTPCallUsingBody() 
	{
		try
		{	
			String httpsURL = "https://game-android.backend.example/" + platformId+ "/profile/create";
			String data = "[{\"wb_id\":\"" + wbid+"\",\"platform_account_id\":\"" + wbid+"\"}]" ;
			Map<String, Object> values = new HashMap<String,Object>();
			
			values.put("wb_id", wbid);
			
			String ret = Blowfish.encodeValue(values, blowfishKey );
			
			URL myurl = new URL(httpsURL);
			HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
			con.setRequestProperty("x-hydra-metadata", ret);
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			

			if (data.length() > 0)
			{
				OutputStream os = con.getOutputStream();
				os.write(data.getBytes());
				os.flush();
				os.close();
			}
			byte[] buff;
			// Only status 200 counts as success; any other code, including other 2xx codes, takes
			// the failure branch and the body is never read.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				Log.i("Wbnet", "Downloader success");
				buff = convertInputStreamToByteArray(con.getInputStream());
				String StrBuffer = new String(buff);
				Log.i("Wbnet", "Downloader success");
				listener.handleResponse(StrBuffer, true);

			} 
			else 
			{
				Log.i("Wbnet", "Downloader fail");
				listener.handleResponse("0xbada33", false);
			}
			con.disconnect();
		} 
		catch (MalformedURLException e) 
		{
			// Malformed URLs and IO errors during connect, write or read report the same failure
			// string as a non-200 status, so the listener sees one failure form for all of them.
			listener.handleResponse("0xbada33", false);
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			listener.handleResponse("0xbada33", false);
			e.printStackTrace();
		}

	}

	public void Success(String result)
	{
		
	}
	
	public void Fail()
	{

	}

	protected void onPostExecute(Long result) 
	{
		
	}
	
}
