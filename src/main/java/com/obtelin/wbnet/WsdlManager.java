package com.obtelin.wbnet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

/**
 * The AMS (WB ID account) calls. Each call starts one of the Ams* tasks, which answers through
 * handleResponse on its background thread; the answer goes on to the controller's matching
 * *Complete method. The calls run one after another along the controller's chain, so one pending
 * call is remembered at a time. The consoleId of every request is the account's email.
 */
public class WsdlManager {

	/** SOAP faults of the account service (the text of its faultstring). */
	static final String FAULT_ACCOUNT_NOT_FOUND = "AccountNotFound";
	static final String FAULT_INVALID_PASSWORD = "InvalidPassword";

	private static final int CALL_NONE = 0;
	private static final int CALL_AUTHENTICATE = 1;
	private static final int CALL_CHECK_EMAIL = 2;
	private static final int CALL_CREATE_ACCOUNT = 3;
	private static final int CALL_LOOKUP_WBID = 4;
	private static final int CALL_SET_OPT_IN = 5;

	WBNetController delegate;

	private int pendingCall = CALL_NONE;
	private String pendingEmail, pendingRealm, pendingTitle;

	public void initWithDelegate(WBNetController delegate) {
		this.delegate = delegate;
	}

	/**
	 * While the controller checks an email address (WS_AMS_AUTHENTICATING_EMAIL), this is the
	 * check: it signs in with no password, and the fault tells whether AMS knows the address.
	 */
	public void amsAuthenticate(String realm, String title, String uniqueId, String email, String password) {
		pendingCall = delegate.WS_State == WBNetController.WS_AMS_AUTHENTICATING_EMAIL ? CALL_CHECK_EMAIL : CALL_AUTHENTICATE;
		pendingEmail = email;
		AmsAuthenticate task = new AmsAuthenticate(this);
		task.SetparamsData(" ", realm, email, email, password, title, uniqueId);
		task.execute();
	}

	public void amsGetSubscriptionInformation(String realm, String title, String uniqueId, String email, String ticket) {
		pendingCall = CALL_LOOKUP_WBID;
		pendingRealm = realm;
		pendingTitle = title;
		AmsLookupWBID task = new AmsLookupWBID(this);
		task.SetparamsData(ticket, realm, email, title, uniqueId, title, uniqueId);
		task.execute();
	}

	public void amsSetOptIn(String realm, String title, String uniqueId, String email, String ticket, boolean optIn) {
		pendingCall = CALL_SET_OPT_IN;
		AmsSetOptIn task = new AmsSetOptIn(this);
		task.SetparamsData(realm, title, email, title, uniqueId, ticket, optIn);
		task.execute();
	}

	/** The twelve extra account fields are passed on as the task's param6 to param17. */
	public void amsCreateAccount(String realm, String title, String uniqueId, String email, String password,
			String p6, String p7, String p8, String p9, String p10, String p11,
			String p12, String p13, String p14, String p15, String p16, String p17) {
		pendingCall = CALL_CREATE_ACCOUNT;
		AmsCreateAccount task = new AmsCreateAccount(this);
		task.SetparamsData(realm, title, uniqueId, email, password, "", p6, p7, p8, p9, p10, p11,
				p12, p13, p14, p15, p16, p17, email);
		task.execute();
	}

	/** Asks AMS to send the account's owner a password-reset email. */
	public void amsResetPassword(String realm, String title, String uniqueId, String email) {
		new ResetPasswordRequest(this).execute(realm, title, uniqueId, email);
	}

	/** The answer of the pending Ams* task: the parsed result, or the failure body. */
	void handleResponse(Object response, boolean success) {
		int call = pendingCall;
		pendingCall = CALL_NONE;
		String text = response instanceof String ? (String) response : "";
		switch (call) {
		case CALL_AUTHENTICATE:
			delegate.authenticationComplete(success && text.length() > 0, text);
			break;
		case CALL_CHECK_EMAIL:
			if (success || text.contains(FAULT_INVALID_PASSWORD)) {
				delegate.emailAuthentication_State = WBNetController.emailAuthenticationSucess;
			} else if (text.contains(FAULT_ACCOUNT_NOT_FOUND)) {
				delegate.emailAuthentication_State = WBNetController.emailAuthenticationFail;
			} else {
				delegate.emailAuthentication_State = WBNetController.timeout;
			}
			delegate.emailAuthenticationComplete(success, pendingEmail);
			break;
		case CALL_CREATE_ACCOUNT:
			delegate.createAccountComplete(success);
			break;
		case CALL_LOOKUP_WBID:
			if (success && text.length() > 0) {
				delegate.getSubscriptionInformationComplete(true, pendingRealm, pendingTitle, text);
			} else {
				delegate.getSubscriptionInformationComplete(false, "", "", "");
			}
			break;
		case CALL_SET_OPT_IN:
			delegate.setOptInComplete(success);
			break;
		default:
			Log.i("Wbnet", "AMS answer with no call pending");
		}
	}

	/**
	 * The ResetPassword SOAP request. Its result (ResetPasswordResult "true" when a reset email
	 * was sent) goes to the controller's resetPasswordComplete.
	 */
	static class ResetPasswordRequest extends AsyncTask<String, Void, Void> {

		WsdlManager listener;

		ResetPasswordRequest(WsdlManager listener) {
			this.listener = listener;
		}

		/** args: realm, title, uniqueId, email. */
		@Override
		protected Void doInBackground(String... args) {
			String soap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
					+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<ResetPassword xmlns=\"http://www.accounts.example/SE/AMS\">"
					+ "<realm>" + xml(args[0]) + "</realm><title>" + xml(args[1]) + "</title>"
					+ "<uniqueId>" + xml(args[2]) + "</uniqueId><wbEmail>" + xml(args[3]) + "</wbEmail>"
					+ "</ResetPassword></soap:Body></soap:Envelope>";
			boolean sent = false;
			try {
				HttpsURLConnection urlc = (HttpsURLConnection) new URL(
						"https://cls.accounts.example/cls/wbaccountmanagement.asmx").openConnection();
				urlc.setRequestProperty("SOAPAction", "http://www.accounts.example/SE/AMS/ResetPassword");
				urlc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				urlc.setRequestMethod("POST");
				urlc.setDoOutput(true);
				urlc.setConnectTimeout(10000);
				urlc.setReadTimeout(10000);
				OutputStream out = urlc.getOutputStream();
				out.write(soap.getBytes("UTF-8"));
				out.close();
				if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					sent = "true".equals(result(urlc.getInputStream()));
				}
			} catch (Exception e) {
				Log.i("Wbnet", "AMS ResetPassword failed: " + e);
			}
			listener.delegate.resetPasswordComplete(sent);
			return null;
		}

		private static String result(InputStream stream) throws Exception {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// refuse DTDs, as AmsAuthenticate does
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			Node node = factory.newDocumentBuilder().parse(stream)
					.getElementsByTagName("ResetPasswordResult").item(0);
			return node == null ? null : node.getTextContent();
		}

		private static String xml(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}
}
