/*
 * Sends a SetOptIn SOAP request that subscribes or unsubscribes, chosen by the boolean passed to
 * SetparamsData, to its own OptIn endpoint from an AsyncTask background thread. SetparamsData
 * fills parm, then doInBackground builds the envelope with envelope11 and posts it with
 * sendHTTPCallUsingBody, which reports to WsdlManager.handleResponse on that thread. On a 200 the
 * listener gets the map from unenvelope11, not values read from the reply; failures send the error
 * body or null with false.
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

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class AmsSetOptIn extends AsyncTask<String, Void, String>{

	WsdlManager listener;
	/**
	 * Keys are the element names sent inside SetOptIn; a second SetparamsData call overwrites
	 * them.
	 */
	HashMap<String, String> parm = new HashMap<String, String>();
	
	
	AmsSetOptIn(WsdlManager listener){
		this.listener = listener;
		
	}
	
	//helper function for converting an input stream to a byte array.
    public static byte[] convertInputStreamToByteArray(InputStream inputStream) throws IOException {
        // Reads one byte at a time until read returns -1 at end of stream; the stream passed in is
        // left open.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int current = bufferedInputStream.read();

        while (current != -1) {
            byteArrayOutputStream.write((byte) current);
            current = bufferedInputStream.read();
        }

        return byteArrayOutputStream.toByteArray();
    }	
	public void Fail() {
		Log.i("Wbnet","failure on AMSSetOptIn");
		
	}
	
	
	void SetparamsData(String realm,
			String applicationID,
			String consoleId,
			String title,
			String uniqueId,
			String consoleTicket,
			boolean subscribe) {
		
		parm.put("consoleTicket",consoleTicket);
		parm.put("realm", realm);
		parm.put("consoleId", consoleId);
		parm.put("title", title);
		parm.put("uniqueId", uniqueId);
		// For example subscribe false stores OptOut, so the request carries
		// <optInStatus>OptOut</optInStatus>; true stores OptIn.
		if (subscribe){
		parm.put("optInStatus","OptIn");
		}
		else{
			parm.put("optInStatus","OptOut");	
		}
		
		
	}
	
	public void Success(String str) {
		Log.i("Wbnet","Success on AMSSetOptIn " + str);

	}

	
	@Override
	protected String doInBackground(String... params) {

		// The body comes from parm alone; execute's arguments are ignored.
		String requestBody = this.envelope11();
		String soapAction = "http://www.accounts.example/SE/SetOptIn";
		this.sendHTTPCallUsingBody(requestBody, soapAction, "https://cls.accounts.example/CLS/OptIn.asmx");

		return null;
	}
	
	String envelope11() {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		// xml stays empty if serialization fails, and the caller then writes no body.
		String xml = "";
		try {
			db = dbf.newDocumentBuilder();
			doc = db.newDocument();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		// createElement takes prefixed names as plain names; the xmlns attributes set below are
		// what declare those prefixes in the serialized text.
		Element soapEnvelope = doc.createElement("soap:Envelope");
		doc.appendChild(soapEnvelope);
		
		soapEnvelope.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		soapEnvelope.setAttribute("xmlns:xsd",
				"http://www.w3.org/2001/XMLSchema");
		soapEnvelope.setAttribute("xmlns:soap",
				"http://schemas.xmlsoap.org/soap/envelope/");

		Element soapEnvBody = doc.createElement("soap:Body");
		soapEnvelope.appendChild(soapEnvBody);

		Element request = doc.createElement("SetOptIn");
		request.setAttribute("xmlns", "http://www.accounts.example/SE");
		

		 
		 // HashMap order leaves the child order under SetOptIn unfixed; a null value makes
		 // toString throw NullPointerException.
		 for (HashMap.Entry<String, String> entry : parm.entrySet()) {
			    Object key = entry.getKey();
			    Object value = entry.getValue();
			    Element elm = doc.createElement(key.toString());
			   elm.appendChild(doc.createTextNode(value.toString()));
			   request.appendChild(elm);
			}
		
		soapEnvBody.appendChild(request);
		
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc), new StreamResult(os));
			
			// os.toString decodes with the platform default charset, which is UTF-8 on Android,
			// matching the encoding the transformer wrote.
			xml = os.toString() ;
			
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		return xml;

	}


	
	protected void onPostExecute(Long result) {


	}

	void sendHTTPCallUsingBody(String params, String SOAPAction, String urlst) {
		try {
			
			ByteArrayOutputStream outD = new ByteArrayOutputStream();
			URL url2 = new URL(urlst);

			HttpsURLConnection urlc = (HttpsURLConnection) url2.openConnection();
			// The body is encoded as UTF-8 into outD first, so Content-Length can be set from its
			// exact byte count before getOutputStream connects and fixes the headers.
			outD.write(params.getBytes("UTF-8"));
		
			urlc.setRequestProperty("SOAPAction", SOAPAction);
			urlc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			urlc.setRequestProperty("Content-Length", String.valueOf(outD.size()));
			urlc.setDoInput(true);
			urlc.setDoOutput(true);
			urlc.setRequestProperty("Host", url2.getHost());
			urlc.setRequestMethod("POST");
			// Each limit is 10000 ms; a timeout is a SocketTimeoutException, an IOException, and
			// is reported below as null with false.
			urlc.setConnectTimeout(10000);
			urlc.setReadTimeout(10000);
			
	
			if (params.length() > 0) {
				OutputStream out = urlc.getOutputStream();
				out.write(outD.toByteArray());
				out.flush();
				out.close();
			}

			// getResponseCode sends the request and waits for the status; the code is read once
			// and reused for the log and the branch.
			int responseCode = urlc.getResponseCode();
			Log.i("Wbnet","Connection response: " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// unenvelope11 handles its own parse and I/O errors and still returns a map, so a
				// malformed 200 body reports success with an empty map; other exceptions, such as
				// from getInputStream, reach this catch and report null with false.
				try{
				Log.i("Wbnet","AMS SetOptIn Downloader success");
				listener.handleResponse(unenvelope11(urlc.getInputStream()),true);
				}
				catch(Exception e){
					Log.i("Wbnet","Exception: " + e.toString());
					listener.handleResponse(null,false);
				}
				
			} else {
				String resp = new String(this.convertInputStreamToByteArray(urlc.getErrorStream()));
				// The server's error body goes to the listener before it is logged.
				listener.handleResponse(resp,false);
				Log.i("Wbnet","AMS SetOptIn Downloader fail: " + resp.toString());
				
			
			}
			urlc.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// URL and I/O failures send null rather than an error body.
			listener.handleResponse(null,false);
		} catch (IOException e) {
			e.printStackTrace();
			listener.handleResponse(null,false);
		}
	}

	// the response body is only parsed; its content is not used
	public Object unenvelope11(InputStream xml) {
		HashMap<String, String> xmlHash = new HashMap<String, String>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(xml);
			Element root = doc.getDocumentElement();
			// The entry is added only after parse returns, so a well-formed reply yields a
			// one-entry map and a failed parse an empty one.
			xmlHash.put("OptIn", "responseDoesNotMatter");
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xmlHash;
	}

}
