package ata.crayfish.casino.notifications;

import android.content.Context;
import android.content.Intent;

import ata.crayfish.casino.MainActivity;

import itembox.crayfish.x.R;

import java.util.Date;

/**
 * Another user became this user's friend; the tap opens the main screen
 * with that user's id as the "user_id" extra.
 */
class NewFriendNotification extends BasicNotification {
	private int friendId;

	protected NewFriendNotification(String message, Date timestamp, int friendId,
			String friendUsername) {
		super(message, timestamp, null, NEW_FRIEND, NEW_FRIEND_PREFS,
				R.string.notification_friend_title, friendUsername);
		this.friendId = friendId;
	}

	@Override
	public Intent getIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("user_id",
				this.friendId);
	}
}
