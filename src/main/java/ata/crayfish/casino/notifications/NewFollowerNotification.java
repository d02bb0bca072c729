package ata.crayfish.casino.notifications;

import android.content.Context;
import android.content.Intent;

import ata.crayfish.casino.MainActivity;

import itembox.crayfish.x.R;

import java.util.Date;

/**
 * Another user started following this user; the tap opens the main screen
 * with that user's id as the "user_id" extra.
 */
class NewFollowerNotification extends BasicNotification {
	private int followerId;

	protected NewFollowerNotification(String message, Date timestamp, int followerId,
			String followerUsername) {
		super(message, timestamp, null, NEW_FOLLOWER, NEW_FOLLOWER_PREFS,
				R.string.notification_follower_title, followerUsername);
		this.followerId = followerId;
	}

	@Override
	public Intent getIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("user_id",
				this.followerId);
	}
}
