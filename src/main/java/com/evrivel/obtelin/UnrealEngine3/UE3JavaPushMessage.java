package com.evrivel.obtelin.UnrealEngine3;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import lanvilia.google.util.Base64;

public class UE3JavaPushMessage {
	// This class is used to post a push mesage to user's mobile device.
	
	String message = null;
	String APID = null;
	int delay = 0;
	
	//Construct a direct message object
	//@message: the content you want to show.
	//@delay: how many seconds after to show the content,i.e. (delay = 0) means show right now.
	//@APID: the Urban Airship APID of the target device
    public UE3JavaPushMessage(String message, int delay, String APID)
    {
    	this.message = message;
    	this.delay = delay;
    	this.APID = APID;
    }
		
	public String doInBackground() {		
		InputStream iis = null;
		ByteArrayOutputStream baos= new ByteArrayOutputStream();		
		try {
			// 建立http连接
			URL url = new URL("https://go.urbanairship.com//api/push/");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			String appKey = "YOUR_APP_KEY";
			String appMasterSecret = "YOUR_APP_MASTER_SECRET";
			
			String authString = appKey + ":" + appMasterSecret;
			String authStringBase64 = Base64.encode(authString.getBytes());
			authStringBase64 = authStringBase64.trim();
			
			// upload to web server
			String content = CreatMessage();
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Authorization", "Basic " + authStringBase64);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			
            OutputStream wr = conn.getOutputStream();
            wr.write(content.getBytes());
            wr.flush();
            wr.close();
            
			int responseCode = conn.getResponseCode();
			String strResponseMessage = conn.getResponseMessage();
			if (responseCode == HttpURLConnection.HTTP_OK) { // 下载成功
				Log.i("push", "push success");
				// 获得post请求页面反馈数据的输入流
				iis = conn.getInputStream();
				
				byte data[]= convertInputStreamToByteArray(iis);
				String resultString = new String(data);
				
			} else {
				//Stream contents
				InputStream eis = conn.getErrorStream();
				
				byte data[]= convertInputStreamToByteArray(eis);
				String resultString = new String(data);
                Log.i("Wbnet", "Downloader fail");
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	// Builds the JSON body of a scheduled push for the stored APID
	private String CreatMessage() {
		String time = (String)GetUTCTime(delay);
		String back = "{\"android\": {\"alert\": \"" + escapeJson(message) + "\"}," + " \"apids\": [\"" + escapeJson(APID) + "\"]," +
				"\"aliases\": [\"some_alias\"]," +
				"\"schedule_for\": [{\"alias\": \"some_alias\", \"scheduled_time\":\"" + time + "\"}]}";
		return back;
	}

	// Escapes backslashes, quotes and control characters so the value stays inside its JSON string
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	public CharSequence GetUTCTime(int delay) {
		//Get current calendar, convert it to UTC and add the message delay to its time
		Calendar cal = Calendar.getInstance(java.util.Locale.CHINA);
		
		int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		cal.add(Calendar.MILLISECOND, -(offset - delay * 1000));
		
		//Form the date-time string to show it correctly
		return DateFormat.format("yyyy'-'MM'-'dd'T'kk':'mm':'ss'Z'", cal);
	}
			
    // Helper function to convert Input Stream to Byte Array
    public static byte[] convertInputStreamToByteArray( InputStream stream) 
    		throws IOException { 
    	   	
    	BufferedInputStream bufferedStream = new 
		BufferedInputStream(stream);
    	
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		int result = bufferedStream.read();
		while(result != -1) {
			byte b = (byte)result;
			buffer.write(b);
			result = bufferedStream.read();
		}

		return buffer.toByteArray();
		    	
    }

    
}
