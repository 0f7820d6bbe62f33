/*
 * SetparamsData fills parm, doInBackground turns it into a LookupWbid envelope with envelope11,
 * and sendHTTPCallUsingBody posts that envelope and runs the reply through unenvelope11 before
 * calling the listener. SetparamsData must therefore run before execute, since nothing is taken
 * from execute's arguments. Results reach WsdlManager.handleResponse as the parsed text with true,
 * the server's error body with false on a non-200 status, or an empty string with false on URL or
 * I/O failure.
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

/**
 * Background task that posts a LookupWbid SOAP request built from parm and hands the answer (the
 * WBID) to listener.handleResponse on the background thread. doInBackground always returns null.
 */
public class AmsLookupWBID extends AsyncTask<String, Void, String>{

	WsdlManager listener;
	/**
	 * Keys are the element names sent inside LookupWbid; calling SetparamsData again overwrites
	 * the same keys.
	 */
	HashMap<String, String> parm = new HashMap<String, String>();
	
	
	
	AmsLookupWBID(WsdlManager listener){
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
		
		
	}
	
	
	/**
	 * Only consoleTicket, realm, consoleId, title and uniqueId are stored, each under the key that
	 * becomes its element name.
	 */
	void SetparamsData(String consoleTicket,
			String realm,
			String consoleId,
			String applicationId,
			String DeviceId,
			String title,
			String uniqueId) {
		this.parm.put("consoleTicket", consoleTicket);
		this.parm.put("realm", realm);
		this.parm.put("consoleId", consoleId);
		this.parm.put("title", title);
		this.parm.put("uniqueId", uniqueId);
		
		
		
	}
	public void Success(String str) {

	}
	
	@Override
	protected String doInBackground(String... params) {

		// The request body comes from parm alone.
		String requestBody = this.envelope11();
		String soapAction = "http://www.accounts.example/SE/AMS/LookupWbid";
		this.sendHTTPCallUsingBody(requestBody, soapAction, "https://cls.accounts.example/cls/wbaccountmanagement.asmx");

		return null;
	}
	
	String envelope11() {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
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

		Element user = doc.createElement("LookupWbid");
		user.setAttribute("xmlns", "http://www.accounts.example/SE/AMS");
	
		
		// parm is a HashMap, so the order of the children under LookupWbid is not fixed; a null
		// value makes toString below throw NullPointerException.
		for (HashMap.Entry<String, String> entry : parm.entrySet()) {
		    Object key = entry.getKey();
		    Object value = entry.getValue();
		    Element elm = doc.createElement(key.toString());
		   elm.appendChild(doc.createTextNode(value.toString()));
		   user.appendChild(elm);
		}
		
		soapEnvBody.appendChild(user);

		
		String xml = "";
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

		// Empty if serialization failed; the caller then sends no body.
		return xml;

	}


	
	protected void onPostExecute(Long result) {


	}

	void sendHTTPCallUsingBody(String params, String SOAPAction, String urlst) {
		// 10000 is only the starting capacity; the buffer grows for a larger body.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
		try {
			URL url2 = new URL(urlst);
			HttpsURLConnection urlc = (HttpsURLConnection) url2.openConnection();
			
			// The body is encoded as UTF-8 to match the charset declared in Content-Type, once, so
			// Content-Length counts the bytes that are written.
			baos.write(params.getBytes("UTF-8"));

			urlc.setRequestProperty("SOAPAction", SOAPAction);
			urlc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			urlc.setRequestProperty("Content-Length", String.valueOf(baos.size()));
			urlc.setRequestProperty("Host", url2.getHost());
			urlc.setRequestMethod("POST");
			urlc.setDoOutput(true);

			// An empty envelope skips writing; Content-Length is then 0 and getResponseCode still
			// sends the POST.
			if (params.length() > 0) {
				OutputStream out = urlc.getOutputStream();
				out.write(baos.toByteArray());
				out.flush();
				out.close();
			}

			// The WBID (the result's text) goes on to the listener; any other status passes the
			// error body on as failed.
			if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.i("Wbnet", "Downloader success");

				// Success is reported as true even when unenvelope11 returns null for a reply
				// without a usable LookupWbidResponse.
				listener.handleResponse(this.unenvelope11(urlc.getInputStream()), true);
			} else {
				Log.i("Wbnet", "Downloader fail");
				listener.handleResponse(new String(this.convertInputStreamToByteArray(urlc.getErrorStream())), false);
			}
			urlc.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// URL and I/O failures pass an empty string, unlike a non-200 status, which passes the
			// server's error body.
			listener.handleResponse("", false);
		} catch (IOException e) {
			e.printStackTrace();
			listener.handleResponse("", false);
		}
	}

	/**
	 * Returns the text of the first child of the first LookupWbidResponse element, or null on a
	 * parse error, or when that element is missing or empty.
	 */
	public String unenvelope11(InputStream xml) {
		String line = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(xml);
			Element root = doc.getDocumentElement();
			// The default factory is not namespace-aware, so this matches the literal tag name; a
			// prefixed element would not match.
			Element node = (Element) root.getElementsByTagName(
					"LookupWbidResponse").item(0);
			// getNodeValue gives text only when that first child is a text node; for an element
			// child it is null.
			if (node != null && node.getFirstChild() != null)
				line = node.getFirstChild().getNodeValue();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}

}
