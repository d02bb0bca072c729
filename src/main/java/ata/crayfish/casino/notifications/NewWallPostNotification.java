package ata.crayfish.casino.notifications;

import android.content.Context;
import android.content.Intent;

import ata.crayfish.casino.MainActivity;

import itembox.crayfish.x.R;

import java.util.Date;

/**
 * Another user wrote on this user's wall; the text is the post, the tap opens the
 * main screen with the poster's id as the "user_id" extra.
 */
class NewWallPostNotification extends BasicNotification {
	private int posterId;
	private String post;

	protected NewWallPostNotification(String message, Date timestamp,
			int posterId, String posterUsername, String post) {
		super(message, timestamp, null, NEW_WALL_POST, NEW_WALL_POST_PREFS,
				R.string.notification_wall_post_title, posterUsername);
		this.posterId = posterId;
		this.post = post;
	}

	@Override
	public CharSequence getMessage() {
		return post;
	}

	@Override
	public Intent getIntent(Context context) {
		return new Intent(context, MainActivity.class).putExtra("user_id",
				this.posterId);
	}
}
