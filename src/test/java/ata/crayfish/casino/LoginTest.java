/*
 * Robolectric tests of login against a server that TestSupport.startServer brings up. They cover
 * the launcher activity logging in and forwarding its destination, the failure status and retry
 * button, the rules processLoginPacket applies to each packet, and how stopping and restarting the
 * main activity ends and renews the session. setUp only starts the server; tests that need a
 * session log in through LoginActivity or TestSupport.login. Asynchronous steps are awaited by
 * polling with waitFor.
 */
package ata.crayfish.casino;

import static ata.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ata.TestSupport;
import ata.core.ATAApplication;
import ata.core.accounts.AccountAuthenticator;
import ata.core.clients.RemoteClient;
import ata.core.clients.RemoteOAuthClient;
import ata.core.managers.LoginManager;
import ata.core.util.Utility;

import itembox.crayfish.x.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private CasinoApplication core;

	@Before
	public void setUp() throws Exception {
		core = TestSupport.startServer();
	}

	@Test
	public void launcherLogsInAndOpensMainScreenWithDestination() {
		// The destination carries action 4 and reaches LoginActivity in its "intent" extra; the
		// activity finishes once it has logged in and started it.
		Intent destination = new Intent(core, MainActivity.class).putExtra("action", 4);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(core, LoginActivity.class).putExtra("intent", destination)).setup().get();
		waitFor(login::isFinishing);

		// The destination opens on top of the main screen.
		Intent top = shadowOf(core).getNextStartedActivity();
		assertEquals(4, top.getIntExtra("action", 0));
		assertEquals(MainActivity.class.getName(), shadowOf(core).getNextStartedActivity().getComponent().getClassName());
		assertTrue(core.isLoggedIn());
		assertFalse(core.hasNoAccount());
		assertTrue(core.sessionClient instanceof RemoteOAuthClient);
		// A fresh account comes back with tech tree version "1" and 25000 points; Math.abs lets
		// the clock drift have either sign.
		assertEquals("1", core.techTree.getVersion());
		assertEquals(25000, core.currentUser.bankAccount.points);
		assertTrue(Math.abs(core.clockDrift) <= 2);

		// The next start logs in with the kept refresh token, to the same account.
		int userId = core.currentUser.id;
		// Restart drops the login, and LoginActivity is built with no extras this time, so it must
		// log in from the stored token alone.
		core.restart();
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(core::isLoggedIn);
		assertEquals(userId, core.currentUser.id);
	}

	@Test
	public void failedLoginShowsItsMessageAndRetries() {
		// Stores a refresh token the server does not know, so the login fails with the server's
		// message for an unknown account.
		AccountAuthenticator.updateRefreshToken(core, core.metaData.serverUrl(), "forgotten by the server");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View retry = login.findViewById(R.id.btn_retry);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("This account is not known. Please reinstall the app.",
				((TextView) login.findViewById(R.id.tv_status)).getText().toString());
		assertFalse(core.isLoggedIn());

		// Retrying hides the button and shows the logging-in text at once, before any answer comes
		// back.
		retry.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(core.getString(R.string.logging_in), ((TextView) login.findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void loginPacketRules() throws Exception {
		// A refresh token without an access token, or a tutorial, is a login without an account.
		core.processLoginPacket(new JSONObject().put("refresh_token", "r1"));
		assertTrue(core.hasNoAccount());
		assertFalse(core.isLoggedIn());
		assertNull(core.sessionClient);
		assertEquals("r1", AccountAuthenticator.refreshToken(core, core.metaData.serverUrl()));
		// Even with an access token present, tutorial set to true still counts as having no
		// account.
		core.processLoginPacket(new JSONObject().put("refresh_token", "r1").put("access_token", "a").put("tutorial", true));
		assertTrue(core.hasNoAccount());

		try {
			// An access token without a refresh token is refused with a FriendlyException that
			// carries the message shown to users.
			core.processLoginPacket(new JSONObject().put("access_token", "a"));
			fail();
		} catch (RemoteClient.FriendlyException e) {
			assertEquals("Unable to login. Please try again.", e.friendlyMessage);
		}

		// server_time sets the clock drift both conversions use.
		long local = Utility.getLocalTime();
		core.loginManager = new LoginManager(core.remoteClient, null);
		// A full packet with mac_key and a user object produces a logged-in account.
		core.processLoginPacket(new JSONObject().put("refresh_token", "r1").put("access_token", "a")
				.put("mac_key", "k").put("server_time", local - 10)
				.put("user", new JSONObject("{\"id\": 7, \"bank_account\": {\"points\": 3}, \"achievements\": []}")));
		assertFalse(core.hasNoAccount());
		// server_time is 10 behind local time, which gives a drift of 10, or 11 if the local clock
		// ticked over in between. Converting 1000 to server time and back must return 1000.
		assertTrue(core.clockDrift >= 10 && core.clockDrift <= 11);
		assertEquals(1000, core.getLocalTimeFromServerTime(core.getServerTimeFromLocalTime(1000)));
		assertEquals(7, core.currentUser.id);
	}

	@Test
	public void stoppingPausesAndRestartingLogsInAgain() throws Exception {
		TestSupport.login();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		RemoteClient oldSession = (RemoteClient) core.sessionClient;

		// Stopping the main activity shuts down the shared WORKERS executor and logs out.
		main.pause().stop();
		assertTrue(ATAApplication.WORKERS.isShutdown());
		assertFalse(core.isLoggedIn());

		// Coming back logs in again on a new session client and revives the executor.
		main.restart().start().resume();
		waitFor(core::isLoggedIn);
		assertFalse(ATAApplication.WORKERS.isShutdown());
		assertTrue(core.sessionClient != oldSession);

		// The server ended the old session at logout.
		TestSupport.Result<JSONObject> call = new TestSupport.Result<>();
		// A call made through the old client comes back as a ServerFailure with status 401.
		oldSession.performRemoteCall("game/push/acknowledge/", call);
		waitFor(call::done);
		assertEquals(401, ((RemoteClient.ServerFailure) call.failure).statusCode);
	}
}
