package com.obtelin.wbnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Engine;
import standin.GameServers;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class WBNetLoginTest
{
	private Session session;
	private String wbid;

	@Before
	public void launch()
	{
		session = new Session();
		// registerAccount returns the new wbid, which the tests compare with the controller's
		// wbId.
		wbid = GameServers.registerAccount("a@b.com", "secret1");
		GameServers.registerProfile(wbid, "Bob");
	}

	@Test
	public void registeredUserLogsInThroughTheDialog() throws Exception
	{
		session.controller.spawnLoginDialog("a@b.com");
		assertEquals("a@b.com", Session.text(R.id.LoginInputEmail));
		Session.type(R.id.LoginInputPassword, "secret1");
		Session.click(R.id.LoginNextButton);

		// engineGets runs the main looper until the engine gets this completion call, under the
		// exact name the controller sends.
		Until.engineGets("NativeCallback_WbLoginCompelete");
		assertTrue(session.controller.loggedIn());
		assertEquals(wbid, session.controller.wbId);
		assertEquals("Bob", session.controller.profileName);
		// a known account sends no opt-in: it goes from the WBID lookup straight to the profile
		assertEquals(List.of("AuthenticateWbid", "LookupWbid", "profile/get"), Session.services());
	}

	@Test
	public void wrongPasswordShowsLogInFailed() throws Exception
	{
		session.controller.spawnLoginDialog("a@b.com");
		Session.type(R.id.LoginInputPassword, "wrong1");
		Session.click(R.id.LoginNextButton);

		assertEquals(session.app.getString(R.string.logInFailed), Session.text(R.id.actionLabel));
		assertFalse(session.controller.loggedIn());
		// A failed authentication stops the chain before any lookup or profile request.
		assertEquals(List.of("AuthenticateWbid"), Session.services());
		Session.click(R.id.dlgok);
		Until.engineGets("NativeCallback_OnNativeDialogClosed");
	}

	@Test
	public void anEmptyResultIsNoTicket()
	{
		// An empty AuthenticateWbidResult element is parsed as no ticket at all, so the result is
		// null.
		assertNull(new AmsAuthenticate(null).unenvelope11(new ByteArrayInputStream(
				"<Envelope><AuthenticateWbidResponse><AuthenticateWbidResult/></AuthenticateWbidResponse></Envelope>".getBytes())));
	}

	@Test
	public void withoutNetworkTheMessageShowsInPlaceOfTheDialog() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; the controller shows the failure message
		// instead of the login dialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		session.controller.spawnLoginDialog("a@b.com");

		assertEquals(session.app.getString(R.string.logInFailed), Session.text(R.id.actionLabel));
		assertNull(Session.showing(R.id.LoginInputEmail));
		Session.click(R.id.dlgok);
		Until.engineGets("NativeCallback_OnNativeDialogClosed");
	}

	@Test
	public void autoLoginsSignInWithoutDialogsAndLogoutClearsTheIdentity() throws Exception
	{
		// These settings must be in place before autoLogin so the requests carry them.
		session.controller.setWBTitle("Injustice");
		session.controller.setWBRealm("WBID-test");
		session.controller.setWBPlatformId("p42");
		session.controller.autoLogin("a@b.com", "secret1");
		Until.engineGets("NativeCallback_WbLoginCompelete");
		assertTrue(session.controller.loggedIn());
		// the settings reach the requests: title and realm the AMS sign-in, the platform the profile's
		assertEquals("Injustice WBID-test p42", GameServers.requests().get(0).fields().get("title") + " "
				+ GameServers.requests().get(0).fields().get("realm") + " " + GameServers.requests().get(2).fields().get("platform"));

		// Logout resets the identity: wbId and profileName become empty strings and agoraGUID
		// becomes null.
		session.controller.logout();
		assertFalse(session.controller.loggedIn());
		assertEquals("", session.controller.wbId);
		assertNull(session.controller.agoraGUID);
		assertEquals("", session.controller.profileName);

		// Clearing Engine makes the next engineGets wait for a new completion rather than the
		// earlier one.
		Engine.clear();
		// Here the login starts from the WBID alone, with no password; it completes and loads the
		// profile without showing any dialog.
		assertTrue(session.controller.autoLoginWithWBID(wbid));
		Until.engineGets("NativeCallback_WbLoginCompelete");
		assertTrue(session.controller.loggedIn());
		assertEquals("Bob", session.controller.profileName);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void forgotPasswordSendsTheResetForThatEmailThenTheLoginSignsIn() throws Exception
	{
		session.controller.spawnLoginDialog("a@b.com");
		Session.click(R.id.LoginForgotPasswordLink);
		// The forgot-password link replaces the login dialog with the reset dialog, which is
		// prefilled with the same email.
		assertNull(Session.showing(R.id.LoginInputEmail));
		assertEquals("a@b.com", Session.text(R.id.ResetPasswordEmail));
		Session.click(R.id.ResetPasswordNextButton);

		// shown at once, before the main looper runs again and the answer may close it
		assertEquals(session.app.getString(R.string.popupTitle_sendingPasswordRequestEmail),
				((TextView) Session.showing(R.id.loadingProgressLabel)).getText().toString());
		// The loading dialog closes once the reset answer is handled.
		Until.holds(() -> Session.showing(R.id.loadingProgressLabel) == null);
		GameServers.Request reset = GameServers.requests().get(0);
		assertEquals("ResetPassword", reset.service());
		// The reset request carries the address under the field "wbEmail".
		assertEquals("a@b.com", reset.fields().get("wbEmail"));
		// the login dialog that shows again signs in
		Session.type(R.id.LoginInputPassword, "secret1");
		Session.click(R.id.LoginNextButton);
		Until.engineGets("NativeCallback_WbLoginCompelete");
	}
}
