package com.obtelin.wbnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.GameServers;
import standin.Until;

@RunWith(RobolectricTestRunner.class)
public class WBNetProfileTest
{
	private Session session;
	private String wbid;

	@Before
	public void launch()
	{
		session = new Session();
		wbid = GameServers.registerAccount("a@b.com", "secret1");
	}

	/** Logs in with an account that has no profile yet: one is made, and the display name is asked for. */
	private void loginToTheNameDialog() throws Exception
	{
		session.controller.spawnLoginDialog("a@b.com");
		Session.type(R.id.LoginInputPassword, "secret1");
		Session.click(R.id.LoginNextButton);
		// The label shows the instructions on the first prompt and the invalid prompt after a name
		// is refused locally.
		assertEquals(session.app.getString(R.string.createAccountDisplayName_instructionsLabel), Session.text(R.id.EnterDisplayNameLabel));
	}

	private void enterName(String name) throws Exception
	{
		Session.type(R.id.enterdisplaynameTextField, name);
		Session.click(R.id.CreateEnterDisplayName);
	}

	@Test
	public void validDisplayNameCompletesTheLogin() throws Exception
	{
		loginToTheNameDialog();
		enterName("Bob 1");

		Until.engineGets("NativeCallback_WbLoginCompelete");
		assertTrue(session.controller.loggedIn());
		// The only profile on the servers is the one made at login, now holding the entered name.
		assertEquals("Bob 1", GameServers.profiles().get(0).name());
	}

	@Test
	public void nameWithABraceReopensTheDialogMarkedInvalid() throws Exception
	{
		loginToTheNameDialog();
		// The brace is refused before any request, so no profile/update is sent.
		enterName("Bob{1}");

		assertEquals(session.app.getString(R.string.createAccountDisplayName_invalidPrompt), Session.text(R.id.EnterDisplayNameLabel));
		assertFalse(Session.services().contains("profile/update"));
	}

	@Test
	public void refusedUpdateAsksAgain() throws Exception
	{
		// Another account's profile already holds "Bob", so the servers refuse the update with
		// that name.
		GameServers.registerProfile(GameServers.registerAccount("c@d.com", "secret3"), "Bob");
		loginToTheNameDialog();
		enterName("Bob");

		// The test waits for both the refused update and the dialog showing again, since either
		// may happen first.
		Until.holds(() -> Session.services().contains("profile/update") && Session.showing(R.id.enterdisplaynameTextField) != null);
		assertEquals(session.app.getString(R.string.createAccountDisplayName_instructionsLabel), Session.text(R.id.EnterDisplayNameLabel));
		// After the refusal the name is not kept and the login is not completed.
		assertEquals("", session.controller.profileName);
		assertTrue(Engine.calls("NativeCallback_WbLoginCompelete").isEmpty());
	}

	@Test
	public void membersAreStoredAndReadAfterLogin() throws Exception
	{
		GameServers.registerProfile(wbid, "Bob");
		session.controller.autoLogin("a@b.com", "secret1");
		Until.engineGets("NativeCallback_WbLoginCompelete");

		HashMap<String, Object> stats = new HashMap<String, Object>();
		stats.put("wins", 3);
		// true means the update was sent; its outcome reaches the engine later as a callback with
		// [true].
		assertTrue(session.controller.hydraUpdateMemberHashTable("stats", stats));
		assertEquals("[true]", Until.engineGets("NativeCallback_WbhydraUpdateMembersComplete").args.toString());
		assertTrue(session.controller.hydraGetMembers(new ArrayList<String>(List.of("stats", "gear"))));
		// Of the two members asked for, only "stats" was stored, so only it comes back, as JSON
		// text; "gear" is left out.
		assertEquals("[true, {\"stats\":{\"wins\":3}}]", Until.engineGets("NativeCallback_WbhydraGetMembersComplete").args.toString());
	}

	@Test
	public void membersNeedALogin()
	{
		// Without a login, both calls return false and send no request.
		assertFalse(session.controller.hydraUpdateMemberHashTable("stats", new HashMap<String, Object>()));
		assertFalse(session.controller.hydraGetMembers(new ArrayList<String>(List.of("stats"))));
		assertTrue(Session.services().isEmpty());
	}
}
