/*
 * Authenticates against a SOAP 1.1 web service in an AsyncTask and passes the
 * AuthenticateWbidResult text to a WsdlManager. SetparamsData fills the Parm map and must run
 * before execute. doInBackground then builds the envelope from that map with envelope11 and POSTs
 * it through sendHTTPCallUsingBody. On a 200 reply, that method extracts the result with
 * unenvelope11. Outcomes reach the listener through handleResponse with a success flag, while the
 * task's own result is null.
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

public class AmsAuthenticate extends AsyncTask<String, Void, String>
{
	WsdlManager listener;
	/**
	 * Each key becomes an element name inside AuthenticateWbid, so this HashMap's iteration order,
	 * not insertion order, sets the element order in the envelope.
	 */
	HashMap<String, String> Parm = new HashMap<String, String>();
	String consoleTicket, realm, consoleId, wbEmail, password, title, uniqueId;

	
	AmsAuthenticate(WsdlManager listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The consoleTicket argument is not stored, and the map gets a single space for it instead. An
	 * empty password is replaced by a backtick before storage, and a null password throws at
	 * isEmpty.
	 */
	void SetparamsData(String consoleTicket,String realm,String consoleId,String wbEmail,String password,String title,String uniqueId)
	{
		Parm.put("consoleTicket", " ");
		Parm.put("realm", realm);
		Parm.put("consoleId", consoleId);
		Parm.put("wbEmail", wbEmail);	
		if(password.isEmpty())
			password="`";
		Parm.put("password", password);
		Parm.put("title", title);
		Parm.put("uniqueId", uniqueId);
	}
	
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
		// If envelope11 fails it returns an empty string, and sendHTTPCallUsingBody then sends no
		// body.
		String soap = envelope11();
		String soapAction = "http://ns.service.example/SE/AMS/AuthenticateWbid";
		String serviceURL = "https://auth.service.example";
		serviceURL += "/cls/wbauthentication.asmx";

        
       
		sendHTTPCallUsingBody(soap, soapAction, serviceURL);

		return null;
	}

	/**
	 * Builds soap:Envelope > soap:Body > AuthenticateWbid with one text child per Parm entry, then
	 * serializes it through an identity transformer. Prefixes and xmlns are set as plain
	 * attributes because createElement is not namespace aware. Any parser or transformer error
	 * leaves the result empty.
	 */
	String envelope11() {
		String soapMessage = "";
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try {
			doc = dbFactory.newDocumentBuilder().newDocument();

			Element envelope = doc.createElement("soap:Envelope");
			doc.appendChild(envelope);
			envelope.setAttribute("xmlns:xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			envelope.setAttribute("xmlns:xsd", 
					"http://www.w3.org/2001/XMLSchema");
			envelope.setAttribute("xmlns:soap",
					"http://schemas.xmlsoap.org/soap/envelope/");

			Element body = doc.createElement("soap:Body");
			envelope.appendChild(body);
			Element method = doc.createElement("AuthenticateWbid");
			method.setAttribute("xmlns", "http://ns.service.example/SE/AMS");

			for (Map.Entry<String, String> entry : Parm.entrySet()) {
				Object key = entry.getKey();
				Object val = entry.getValue();

				Element elState = doc.createElement(key.toString());
				elState.appendChild(doc.createTextNode(val.toString()));
				method.appendChild(elState);

			}

			body.appendChild(method);

			try {
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer;
				transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				ByteArrayOutputStream buff = new ByteArrayOutputStream();
				transformer.transform(new DOMSource(doc), new StreamResult(buff));
				soapMessage = buff.toString();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		return soapMessage;
	}

	
	void sendHTTPCallUsingBody(String soapMessage,String soapAction,String serviceURL)
	{
		HttpURLConnection connection = null;
		InputStream inputStream;
		String response  = "";
		try {
			URL url = new URL(serviceURL);
			connection = (HttpURLConnection) url.openConnection();
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			// Encodes to bytes once so that Content-Length counts the bytes actually written
			// rather than characters.
			buff.write(soapMessage.getBytes("UTF-8"));
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type","text/xml; charset=utf-8");
			connection.setRequestProperty("Content-Length", String.valueOf(buff.size()));
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			connection.setRequestProperty("Host", url.getHost());
			connection.setRequestMethod("POST");
			// Connect and read each time out after 10 seconds, and a timeout surfaces as an
			// IOException that is reported as failure.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			
			connection.getRequestProperties();
			// An empty message skips the write entirely, so the request goes out with
			// Content-Length 0.
			if (soapMessage.length() > 0) {
				OutputStream os = connection.getOutputStream();
				os.write(buff.toByteArray());
				os.flush();
				os.close();
			}

			int status = connection.getResponseCode();
			connection.getResponseMessage();
			if (status == HttpURLConnection.HTTP_OK) {
				Log.i("Wbnet", "Downloader success");
				inputStream = connection.getInputStream();
				// unenvelope11 returns null on a parse error or an empty result, and that null is
				// reported as failure.
				response = unenvelope11(inputStream);
				listener.handleResponse(response, response != null);
			} else {
				// On a non-200 status, the error stream's body is passed on as the response text
				// with a false flag.
				byte[] Buffer = convertInputStreamToByteArray(connection.getErrorStream());
				response = new String(Buffer);
				listener.handleResponse(response, false);
				Log.i("Wbnet", "Downloader fail");
			}
			connection.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Connect, write and read errors report failure with whatever response held, which is
			// the empty string when the error occurs before any body was read.
			listener.handleResponse(response, false);
		} catch (IOException e) {
			e.printStackTrace();
			listener.handleResponse(response, false);
		}
	}

	/**
	 * Returns the text of the first child of the first AuthenticateWbidResult element, or null on
	 * parse or IO errors, or when that element is missing or empty.
	 */
	public String unenvelope11(InputStream stream )
	 {
		String statusCode = null;
		DocumentBuilderFactory dbFactory = null;
		dbFactory = DocumentBuilderFactory.newInstance();
		// refuse DTDs so the response cannot pull in external entities
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// If the parser rejects that feature, entity expansion is switched off as the
			// fallback.
			dbFactory.setExpandEntityReferences(false);
		}
		 try 
		    {
			 	Document doc = dbFactory.newDocumentBuilder().parse(stream);
		        org.w3c.dom.Element rootElement = doc.getDocumentElement();
				// The factory is not namespace aware, so the search matches the literal tag name
				// anywhere under the root, and a prefixed tag would not match. Only the first
				// match's first child is read, so a result split across several text nodes returns
				// just its first part.
				org.w3c.dom.Element xmlResult = (org.w3c.dom.Element) (rootElement.getElementsByTagName("AuthenticateWbidResult")).item(0);
	            if (xmlResult != null && xmlResult.getFirstChild() != null)
	            	statusCode = xmlResult.getFirstChild().getNodeValue();
		    } 
		 catch (ParserConfigurationException e1) 
		    {
		         e1.printStackTrace();
		    } 
		 catch (SAXException e) 
		    {
			    e.printStackTrace();
		    } 
		 catch (IOException e) 
		    {
			    e.printStackTrace();
		    }
		 
	     return statusCode;
	    }

	public void Success(String webBase64)
	{
		
	}
	
	public void Fail()
	{

	}

	protected void onPostExecute(Long result) 
	{
		
	}
}
