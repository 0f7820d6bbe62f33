package com.obtelin.wbnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServers;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class WBNetCreateAccountTest
{
	private Session session;

	@Before
	public void launch()
	{
		session = new Session();
		GameServers.registerAccount("a@b.com", "secret1");
	}

	/**
	 * Types the same address into both email fields, so the confirmation matches, then moves to
	 * the next step.
	 */
	private static void enterEmail(String email) throws Exception
	{
		Session.type(R.id.CreateAccountEmailInputEmail, email);
		Session.type(R.id.CreateAccountConfirmEmail, email);
		Session.click(R.id.CreateAccountEmailNextButton);
	}

	@Test
	public void registerLinkCreatesTheAccountAndAsksForADisplayName() throws Exception
	{
		session.controller.spawnLoginDialog("a@b.com");
		Session.click(R.id.RegisterLink);
		// The warning shown after the register link names the email the login dialog was opened
		// with.
		assertTrue(Session.text(R.id.CreateAccountWarningText).contains("a@b.com"));
		Session.click(R.id.CreateAccountWarningNextButton);
		enterEmail("new@b.com");

		Session.click(R.id.agreeToTermsCheckBoxButton);
		// The account created below is stored with optIn "OptOut" because of this click.
		Session.click(R.id.receiveCheckBoxButton);  // no newsletter
		Session.click(R.id.CreateAccountProNextButton);
		Session.type(R.id.CreateAccountInputPassword, "secret2");
		Session.type(R.id.CreateAccountConfirmPassword, "secret2");
		Session.click(R.id.CreateAccountPasswordNextButton);
		((DatePicker) Session.view(R.id.datePicker1)).updateDate(1990, Calendar.JANUARY, 1);
		Session.click(R.id.CreateAccountDateNextButton);
		// Before creating the account, the warning repeats the email and password that were
		// entered.
		assertEquals("Email: new@b.com\nPassword: secret2", Session.text(R.id.CreateAccountWarningText));
		Session.click(R.id.CreateAccountWarningNextButton);

		Session.view(R.id.enterdisplaynameTextField);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, session.controller.age);
		// The first AuthenticateWbid fails for the new email; the account is then created, signed
		// in, looked up and opted out, and a profile is created after none is found.
		assertEquals(List.of("AuthenticateWbid", "CreateAccount", "AuthenticateWbid", "LookupWbid", "SetOptIn",
				"profile/get", "profile/create"), Session.services());
		GameServers.Account account = GameServers.accounts().stream().filter(a -> a.email().equals("new@b.com")).findFirst().get();
		assertEquals("secret2", account.password());
		assertEquals("OptOut", account.optIn());
		GameServers.Profile profile = GameServers.profiles().stream().filter(p -> p.wbid().equals(account.wbid())).findFirst().get();
		assertEquals(profile.guid(), session.controller.agoraGUID);
		// The profile starts with an empty name until the display-name prompt is answered.
		assertEquals("", profile.name());
	}

	@Test
	public void anEmailInUseShowsAlreadyInUse() throws Exception
	{
		session.controller.spawnLoginDialog("");
		Session.click(R.id.RegisterLink);
		enterEmail("a@b.com");

		assertEquals(session.app.getString(R.string.popupMessage_emailAlreadyInUse), Session.text(R.id.actionLabel));
		// The in-use check stops the flow after the first request, so CreateAccount is never sent.
		assertEquals(List.of("AuthenticateWbid"), Session.services());
		Session.click(R.id.dlgok);
		// Closing the message must tell the engine that the native dialog closed.
		Until.engineGets("NativeCallback_OnNativeDialogClosed");
	}

	@Test
	public void aRejectedAccountShowsLogInFailed() throws Exception
	{
		session.controller.WS_State = WBNetController.WS_AMS_CREATING_ACCOUNT;
		session.controller.onAcceptClickedWithViewemail("a@b.com", "secret9");

		assertEquals(session.app.getString(R.string.logInFailed), Session.text(R.id.actionLabel));
		// The loading dialog is gone once the failure message shows.
		assertNull(Session.showing(R.id.loadingProgressLabel));
		assertEquals(List.of("CreateAccount"), Session.services());
	}

	@Test
	public void anOptInWithoutNetworkStillEndsTheLogin() throws Exception
	{
		GameServers.stop();
		session.controller.wbId = "w1";
		// The opt-in request cannot reach the stopped servers, yet the flow still ends with the
		// log-in-failed message.
		session.controller.mWsdlManager.amsSetOptIn("WBID", "Injustice", "u1", "a@b.com", "ticket", true);

		assertEquals(session.app.getString(R.string.logInFailed), Session.text(R.id.actionLabel));
	}

	@Test
	public void cancelOnTheEmailStepEndsTheScreens() throws Exception
	{
		session.controller.spawnLoginDialog("");
		Session.click(R.id.RegisterLink);
		Session.click(R.id.CreateAccountEmailCancel);

		Until.engineGets("NativeCallback_OnNativeDialogClosed");
		// After the engine is told the dialog closed, no email step is showing.
		assertNull(Session.showing(R.id.CreateAccountEmailInputEmail));
	}

	@Test
	public void gdprAsksForExplicitConsentsAndHandsThemToTheActivity() throws Exception
	{
		// With GDPR on, the newsletter box starts unchecked, so both consents need an explicit
		// tick.
		session.app.JavaCallback_SetGDPREnabled(true);
		session.controller.CreateAccountTOS();
		assertFalse(((CheckBox) Session.view(R.id.receiveCheckBoxButton)).isChecked());
		Session.click(R.id.agreeToTermsCheckBoxButton);
		Session.click(R.id.receiveCheckBoxButton);
		Session.click(R.id.CreateAccountProNextButton);

		Session.view(R.id.CreateAccountInputPassword);
		// Once the password step shows, both consents have been handed to the activity and the
		// newsletter opt-in is set.
		assertTrue(session.app.mGDPRShareEmail);
		assertTrue(session.app.mGDPRReceiveEmail);
		assertTrue(session.controller.OptInNewsletter);
	}
}
