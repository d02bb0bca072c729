package ata.crayfish.casino.notifications;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class PushNotification {

	public static final int PRIVATE_MESSAGE = 1;
	public static final int NEW_FRIEND = 0;
	public static final int NEW_WALL_POST = 2;
	public static final int NEW_FOLLOWER = 3;
	public static final int CHIPS_RECEIVED = 10;
	public static final int ITEM_RECEIVED = 13;
	public static final int JACKPOT = 14;
	public static final int HAPPY_HOUR = 18;
	public static final int REGEN = 30;
	public static final int MESSAGE = 31;

	public static final String HAPPY_HOUR_PREFS = "happy_hour_notification";
	public static final String NEW_FOLLOWER_PREFS = "new_follower_notification";
	public static final String NEW_FRIEND_PREFS = "new_friend_notification";
	public static final String NEW_WALL_POST_PREFS = "new_wall_post_notification";
	public static final String NEW_PRIVATE_MESSAGE_PREFS = "new_private_message_notification";
	public static final String OTHER_PREFS = "other_notification";

	public static final int ACKNOWLEDGEMENT_TYPE = 1;

	public int unreadCount;

	protected final String message;
	protected final Date timestamp;
	protected final String batchId;

	public static PushNotification fromMap(Map<String, String> params) {
		int type = MESSAGE;
		try {
			type = Integer.parseInt(params.get("type"));
		} catch (Exception e) {
		}

		String message = params.get("message");
		String dateString = params.get("timestamp");
		Date timestamp;
		if (dateString != null) {
			try {
				timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(dateString);
			} catch (ParseException e) {
				timestamp = new Date();
			}
		} else {
			timestamp = new Date();
		}

		switch (type) {
		case PRIVATE_MESSAGE:
			String privateMessageSenderUsername = params.get("sender_username");
			String privateMessageMessageBody = params.get("message_body");
			int privateMessageSenderId = Integer.parseInt(params
					.get("sender_id"));
			return new PrivateMessageNotification(privateMessageSenderUsername,
					privateMessageSenderId, privateMessageMessageBody);
		case ITEM_RECEIVED:
			String itemSenderUsername = params.get("sender_username");
			String itemName = params.get("item_name");
			return new GiftNotification(itemSenderUsername, itemName, timestamp);
		case NEW_WALL_POST:
			int posterId = Integer.parseInt(params.get("poster_id"));
			String posterUsername = params.get("poster_username");
			String post = params.get("post");
			return new NewWallPostNotification(message, timestamp, posterId,
					posterUsername, post);
		case NEW_FOLLOWER:
			int followerId = Integer.parseInt(params.get("follower_id"));
			String followerUsername = params.get("follower_username");
			return new NewFollowerNotification(message, timestamp, followerId,
					followerUsername);
		case NEW_FRIEND:
			int friendId = Integer.parseInt(params.get("friend_id"));
			String friendUsername = params.get("friend_username");
			return new NewFriendNotification(message, timestamp, friendId,
					friendUsername);
		case CHIPS_RECEIVED:
			return new ChipsNotification(message, timestamp);
		case JACKPOT:
			return new JackpotNotification(message);
		case HAPPY_HOUR:
			return new HappyHourNotification(message, timestamp);
		default:
			String batchId = params.get("batch_id");
			String intentUri = params.get("intent_uri");
			return new MessageNotification(message, timestamp, batchId,
					intentUri);
		}
	}

	public static PushNotification fromIntent(Intent intent) {
		Map<String, String> params = new HashMap<String, String>();

		for (String key : intent.getExtras().keySet()) {
			params.put(key, intent.getStringExtra(key));
		}

		return fromMap(params);
	}

	public static PushNotification getLocalNotification(String title,
			String message) {
		return new RegenNotification(title, message);
	}

	protected PushNotification(String message, Date timestamp) {
		this.message = message;
		this.timestamp = timestamp;
		this.batchId = null;
	}

	protected PushNotification(String message, Date timestamp, String batchId) {
		this.message = message;
		this.timestamp = timestamp;
		this.batchId = batchId;
	}

	private PushNotification() {
		this.message = null;
		this.timestamp = null;
		this.batchId = null;
	}

	public String getBatchId() {
		return batchId;
	}

	public abstract int getType();

	public abstract CharSequence getTitle();

	public abstract CharSequence getMessage();

	public abstract Intent getIntent(Context context);

	public abstract int getIconRes();

	public abstract String getPrefString();
}
