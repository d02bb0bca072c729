/*
 * Robolectric tests of push and local notifications. A message map is pushed through
 * ata.stubs.PushService to the app's token, the main looper is idled so the app handles it, and
 * the notification is read back from the shadow NotificationManager under its type, which serves
 * as its id. Unread counts per type are kept in NotificationUtils.PREFERENCE under "type:" plus
 * the type, while the default shared preferences hold the switches and mute that stop posting.
 * Tapping or dismissing a notification goes through NotificationIntentService, which runService
 * runs by hand on the intent the receiver started.
 */
package ata.crayfish.casino.notifications;

import static ata.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import ata.TestSupport;
import ata.core.accounts.AccountAuthenticator;
import ata.crayfish.casino.CasinoApplication;
import ata.crayfish.casino.LoginActivity;
import ata.crayfish.casino.MainActivity;
import ata.stubs.PushService;

import itembox.crayfish.x.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	/**
	 * JUnit makes a new instance for each test, so these fields read the application and
	 * notification manager Robolectric set up for that test.
	 */
	private final CasinoApplication core = CasinoApplication.sharedApplication;
	private final ShadowNotificationManager posted = shadowOf(
			(NotificationManager) core.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void pushedMessagesPostTheirNotifications() {
		// Type 1 is a private message; it posts under PRIVATE_MESSAGE and counts one unread.
		push("type", "1", "sender_id", "7", "sender_username", "Ann", "message_body", "Hi there");
		assertShows(PushNotification.PRIVATE_MESSAGE, "Ann sent you a message", "Hi there");
		assertEquals(1, unread(PushNotification.PRIVATE_MESSAGE));

		// Type 13 is a gift; its timestamp sets the time shown in tv_when.
		push("type", "13", "sender_username", "Bob", "item_name", "Lucky clover", "timestamp", "2026-08-01 12:30:00");
		assertShows(PushNotification.ITEM_RECEIVED, "Bob sent you a gift", "Lucky clover");
		assertTrue(text(posted.getNotification(PushNotification.ITEM_RECEIVED), R.id.tv_when).startsWith("12:30"));

		// A local notification takes the same path.
		NotificationUtils.generateNotification(core, PushNotification.getLocalNotification("Chips refilled", "Come back and play"));
		assertShows(PushNotification.REGEN, "Chips refilled", "Come back and play");
	}

	@Test
	public void mutedOrSwitchedOffKindsPostNothing() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(core);
		// With happy hour switched off, type 18 posts nothing, while type 10, chips received,
		// still posts.
		settings.edit().putBoolean(PushNotification.HAPPY_HOUR_PREFS, false).commit();
		push("type", "18", "message", "Double chips for an hour");
		assertNull(posted.getNotification(PushNotification.HAPPY_HOUR));
		push("type", "10", "message", "Ann sent you 500 chips");
		assertShows(PushNotification.CHIPS_RECEIVED, "Chips received", "Ann sent you 500 chips");
		settings.edit().putBoolean(PushNotification.NEW_PRIVATE_MESSAGE_PREFS, false).commit();
		push("type", "1", "sender_id", "7", "sender_username", "Ann", "message_body", "Hi there");
		assertNull(posted.getNotification(PushNotification.PRIVATE_MESSAGE));

		// notices_mute stops the follower notification from posting, yet the unread count is still
		// raised.
		settings.edit().putBoolean("notices_mute", true).commit();
		push("type", "3", "follower_id", "8", "follower_username", "Cy", "message", "Cy follows you");
		assertNull(posted.getNotification(PushNotification.NEW_FOLLOWER));
		assertEquals(1, unread(PushNotification.NEW_FOLLOWER));
	}

	@Test
	public void tapOpensTheDestinationThroughLoginAndAcknowledgesTheBatch() throws Exception {
		TestSupport.login();
		Intent destination = new Intent(core, MainActivity.class).putExtra("action", 7);
		// With no type field the message posts under MESSAGE; intent_uri carries the destination
		// as an intent URI, and batch_id is what the server later acknowledges.
		push("batch_id", "42", "message", "Free chips inside", "intent_uri", destination.toUri(Intent.URI_INTENT_SCHEME));
		// Sending the content intent makes the receiver start NotificationIntentService, whose
		// work runService then performs.
		posted.getNotification(PushNotification.MESSAGE).contentIntent.send();
		runService();

		assertEquals(0, unread(PushNotification.MESSAGE));
		// The tap resets the unread count and opens LoginActivity, which holds the destination in
		// its "intent" extra.
		Intent login = shadowOf(core).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Intent opened = login.getParcelableExtra("intent");
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(7, opened.getIntExtra("action", 0));
		// The acknowledgement is asynchronous, so the server's copy of the user is polled until it
		// records batch 42.
		waitFor(() -> serverUser().optInt("acknowledged_batches") == 42);
	}

	@Test
	public void deleteClearsTheUnreadCount() throws Exception {
		push("type", "0", "friend_id", "9", "friend_username", "Dee", "message", "Dee accepted");
		assertEquals(1, unread(PushNotification.NEW_FRIEND));
		// Dismissing takes the same service path as a tap and clears the count.
		posted.getNotification(PushNotification.NEW_FRIEND).deleteIntent.send();
		runService();
		assertEquals(0, unread(PushNotification.NEW_FRIEND));
	}

	/** Pushes a message through the push service stand-in and lets the app take it. */
	private void push(String... fields) {
		// fields are key, value pairs; an odd count makes fields[i + 1] run past the end and
		// throw.
		Map<String, String> message = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			message.put(fields[i], fields[i + 1]);
		}
		// push must report delivery; idling the main looper then lets the app handle the message.
		assertTrue(PushService.push(PushService.getToken(core), message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the work the receiver handed to NotificationIntentService. */
	private void runService() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent work = shadowOf(core).getNextStartedService();
		// Creating the service does not run its work, so onHandleIntent is called directly with
		// the started intent.
		Robolectric.buildService(NotificationIntentService.class, work).create().get().onHandleIntent(work);
	}

	private int unread(int type) {
		return core.getSharedPreferences(NotificationUtils.PREFERENCE, 0).getInt("type:" + type, 0);
	}

	private void assertShows(int type, String title, String body) {
		Notification notification = posted.getNotification(type);
		// The title must appear both in the notification extras and in the custom content view.
		assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(title, text(notification, R.id.tv_title));
		assertEquals(body, text(notification, R.id.tv_body));
	}

	private String text(Notification notification, int id) {
		// Inflates the notification's RemoteViews so its TextViews can be read.
		View content = notification.contentView.apply(core, null);
		return ((TextView) content.findViewById(id)).getText().toString();
	}

	/** The user as the server keeps it, from a new login packet. */
	private JSONObject serverUser() {
		Bundle params = new Bundle();
		// Logs in again with the stored refresh token, and the login packet returns the server's
		// current copy of the user.
		params.putString("refresh_token", AccountAuthenticator.refreshToken(core, core.metaData.serverUrl()));
		TestSupport.Result<JSONObject> packet = new TestSupport.Result<JSONObject>();
		core.remoteClient.performRemoteCall("game/login/", params, packet);
		waitFor(packet::done);
		return packet.value.optJSONObject("user");
	}
}
