/*
 * Builds a CreateAccount SOAP request from values stored by SetparamsData and posts it over HTTPS
 * on an AsyncTask's background thread, reporting the outcome through WsdlManager.handleResponse.
 * SetparamsData has to run before execute, because doInBackground takes nothing from its arguments
 * and envelope11 reads only consoleTicket and the accountInfo and parm maps, turning each map
 * entry into one child element. sendHTTPCallUsingBody sends the serialized XML and calls the
 * listener from that same thread, and the task's own result is always null.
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
import java.util.Date;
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

public class AmsCreateAccount extends AsyncTask<String, Void, String> {

	WsdlManager listener;
	/**
	 * Entries become children of the accountInfo element in HashMap iteration order, so their
	 * order in the XML is not fixed.
	 */
	HashMap<String, String> accountInfo = new HashMap<String, String>();
	/**
	 * Entries become direct children of CreateAccount, placed after consoleTicket and accountInfo.
	 */
	HashMap<String, String> parm = new HashMap<String, String>();
	String consoleTicket = " "; 
	
	Date dateOfBirth;
	int gender;
	

	AmsCreateAccount(WsdlManager listener) {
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

	
	// param5 to param17 are accepted but not sent
	void SetparamsData(String realm,
			String title,
			String uniqueId,
			String email,
			String password,
			String param5,
			String param6,
			String param7,
			String param8,
			String param9,
			String param10,
			String param11,
			String param12,
			String param13,
			String param14,
			String param15,
			String param16,
			String param17,
		    String consoleID) {
		
	
          // Language and country are always en and US; calling again overwrites the same four keys
          // instead of adding elements.
          accountInfo.put("WbEmail",email);
          accountInfo.put("Password", password);
          accountInfo.put("PrimaryLanguage", "en");
          accountInfo.put("Country","US");
		  
		  
		// consoleID is stored under consoleId, and that key is the element name sent in the
		// request.
		parm.put("realm", realm);
		parm.put("consoleId", consoleID);
		parm.put("title", title);
		parm.put("uniqueId", uniqueId);
		
	}

		public void Success(String str) {

	}

	@Override
	protected String doInBackground(String... params) {

		// The body comes only from the fields SetparamsData filled; the strings passed to execute
		// are ignored.
		String requestBody = this.envelope11();
		String soapAction = "http://www.accounts.example/SE/AMS/CreateAccount";
		this.sendHTTPCallUsingBody(requestBody, soapAction,
				"https://cls.accounts.example/cls/wbaccountmanagement.asmx");

		return null;
	}
	

	//creates SOAP XML envelope for web service to parse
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

		Element request = doc.createElement("CreateAccount");
		request.setAttribute("xmlns", "http://www.accounts.example/SE/AMS");
		
	
		// Child order inside CreateAccount is consoleTicket, then accountInfo, then the parm
		// entries.
		Element consoleTicketText = doc.createElement("consoleTicket");
		consoleTicketText.appendChild(doc.createTextNode(consoleTicket));
		request.appendChild(consoleTicketText);
 
		 Element accInfo = doc.createElement("accountInfo");
		request.appendChild(accInfo);

		// Each key must be a legal XML name or createElement throws DOMException; a null value,
		// such as a null password given to SetparamsData, makes toString throw
		// NullPointerException. Values go in as text nodes, so the serializer escapes characters
		// such as & and <.
		for (HashMap.Entry<String, String> entry : accountInfo.entrySet()) {
		    Object key = entry.getKey();
		    Object value = entry.getValue();
		    Element elm = doc.createElement(key.toString());
		   elm.appendChild(doc.createTextNode(value.toString()));
		   accInfo.appendChild(elm);
		}
		
		for (HashMap.Entry<String, String> entry : parm.entrySet()) {
		    Object key = entry.getKey();
		    Object value = entry.getValue();
		    Element elm = doc.createElement(key.toString());
		   elm.appendChild(doc.createTextNode(value.toString()));
		   request.appendChild(elm);
		}
		
		soapEnvBody.appendChild(request);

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
		// An empty string is returned if serialization fails, and sendHTTPCallUsingBody then posts
		// without writing a body.
		return xml;
	}

	protected void onPostExecute(Long result) {
	 
	}

	//posts the SOAP request over HTTPS and reports the result to the listener
	void sendHTTPCallUsingBody(String params, String SOAPAction, String urlst) {
		try {
			URL url2 = new URL(urlst);
			HttpsURLConnection urlc = (HttpsURLConnection) url2.openConnection();
			urlc.setRequestProperty("SOAPAction", SOAPAction);
			urlc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// Both this length and the write below use params.getBytes() in the default charset,
			// so the header matches the bytes sent.
			urlc.setRequestProperty("Content-Length",
					String.valueOf(params.getBytes().length));
			urlc.setRequestProperty("Host", url2.getHost());
			urlc.setRequestMethod("POST");
			urlc.setDoOutput(true);

			// With an empty body the output stream is never opened; getResponseCode below still
			// sends the request.
			if (params.length() > 0) {
				OutputStream out = urlc.getOutputStream();
				out.write(params.getBytes());
				out.flush();
				out.close();

			}

			// On 200 the response body is drained and the listener gets the fixed string "true"
			// with true.
			if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.i("Wbnet", "Downloader success");

			String resp = new String(this.convertInputStreamToByteArray(urlc.getInputStream()));
				listener.handleResponse("true", true);
				Log.i("Wbnet", "Downloader success");

			} else {
				// Any other status reads the error stream into the log and reports a fixed code
				// string with false.
				String resp = new String(this.convertInputStreamToByteArray(urlc.getErrorStream()));
				Log.e("Wbnet", "Downloader fail:" + resp);
				listener.handleResponse("0xbada33", false);	
			}
			urlc.disconnect();
		} catch (MalformedURLException e) {
			// URL and I/O failures report the same fixed string as a non-200 status, so the
			// listener cannot tell these cases apart.
			listener.handleResponse("0xbada33", false);
			e.printStackTrace();
		} catch (IOException e) {
			listener.handleResponse("0xbada33", false);
			e.printStackTrace();
		}
	}

	//extracts the AuthenticateWbidResult value from a SOAP response
	public String unenvelope11(InputStream xml) {
		String line = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(xml);
			Element root = doc.getDocumentElement();
			Element node = (Element) root.getElementsByTagName(
					"AuthenticateWbidResult").item(0);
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
