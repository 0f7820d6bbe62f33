/*
 * Performs one HTTP request per ProcessRequest call on a new background thread and reports the
 * outcome to native code through UE3JavaApp.NativeCallback_FHttpResponseInit, keyed by the
 * caller's responseAddress. sentRequest does the exchange and records the status in the
 * ResponseCode and hadError fields, which ProcessRequest reads after its last attempt. A request
 * that yields no stream is retried up to three more times.
 */
package com.evrivel.obtelin.UnrealEngine3;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UE3JavaHttp 
{
	/**
	 * Holds -1 until a response arrives; 400 is stored when the exchange throws.
	 */
	private int ResponseCode = -1;
	private boolean hadError = true;
	/**
	 * Returns the body stream for 2xx and the error stream otherwise, or null when an exception
	 * occurs or no error stream exists. Headers arrive as name=value pairs joined by ';' and split
	 * at the first '=', so Accept=a;X-K=b=c sets Accept to a and X-K to b=c; pieces without '='
	 * are skipped.
	 */
	private InputStream sentRequest(String URLString, String Content, String strHeaders, String Verb)
	{
		InputStream in = null;
		try {
			URL url = new URL(URLString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			
			//headers
			String[] allHeader = strHeaders.split(";");
			for (int i = 0; i < allHeader.length; i++) {
				String[] header = allHeader[i].split("=", 2);
				if (header.length == 2)
					urlConnection.setRequestProperty(header[0], header[1]);
			}
			
			// GET and HEAD carry no body
			urlConnection.setDoOutput(!Verb.equals("GET") && !Verb.equals("HEAD"));
			urlConnection.setDoInput(true);
			// Connecting and reading each time out after 5000 ms.
			urlConnection.setReadTimeout(5000);
			urlConnection.setConnectTimeout(5000);
			urlConnection.setRequestMethod(Verb);
			
			if (urlConnection.getDoOutput()) {
				OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
				// Content is encoded with the platform default charset.
				outputStream.write(Content.getBytes());
				
				outputStream.flush();
				outputStream.close();
			}
			
			// Response Code
			ResponseCode = urlConnection.getResponseCode();
			
			// A non-2xx reply that has a body returns a non-null stream, so it is not retried and
			// is reported with hadError true.
			if (ResponseCode >= 200 && ResponseCode < 300)
			{
				in = urlConnection.getInputStream();
				hadError = false;
			}
			else
			{
				in = urlConnection.getErrorStream();
				hadError = true;
			} 

		} catch (Exception e) {
			Logger.LogOut("Http error: "+e);
			ResponseCode = 400;
			hadError = true;
		} 
		
		return in;
	}

	public boolean ProcessRequest(final int responseAddress, final String Content, final String Verb, final String URLString, final String strHeaders)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				Logger.LogOut("Request - URLString  " + URLString);
				Logger.LogOut("Request - Verb  " + Verb);
				Logger.LogOut("Request - Content  " + Content);
				Logger.LogOut("Request - strHeaders " + strHeaders);
				
				String responseContent = "";
				if ( !URLString.equals(null) )
				{ 
					try {
						InputStream in = sentRequest(URLString, Content, strHeaders, Verb);

						// retry up to three more times
						if ( in == null ) 
						{
							boolean errorFlag = true;
							int count = 3;

							while ( (count > 0) && errorFlag ) 
							{
								in = sentRequest(URLString, Content, strHeaders, Verb);

								if (in == null )
									errorFlag = true;
								else
									errorFlag = false;
								count--;
							}

							// After four attempts that all return null, this IOException leads to
							// code 400, hadError true and an empty body.
							if ( errorFlag ) 
								throw new IOException("http response error, URLString: " + URLString + "  Response code: " + ResponseCode);
						}
						

						BufferedReader rd = new BufferedReader(new InputStreamReader(in));
						StringBuffer sb = new StringBuffer();
						String line;

						while ((line = rd.readLine()) != null) {
							// Lines are joined with '\n', and the final newline is dropped.
							if (sb.length() > 0)
								sb.append('\n');
							sb.append(line);
						}
						rd.close();

						responseContent = sb.toString();
						Logger.LogOut("Content" + responseContent);
					}
					
					
					catch (IOException e)
					{
						e.printStackTrace();
						ResponseCode = 400;
						hadError = true;
					}
					finally 
					{
						Logger.LogOut("Http Test - CallJava__JavaRecive_ProcessRequest responseAddress= "+ responseAddress);
						// Runs in finally, so native code is notified after both success and
						// failure with whatever responseContent holds.
						UE3JavaApp.NativeCallback_FHttpResponseInit(responseAddress, hadError, ResponseCode, responseContent);
					}
				}
			}
		}).start();	

		// Returns true at once; the outcome arrives only through the callback.
		return true;
	}
	
	
}
