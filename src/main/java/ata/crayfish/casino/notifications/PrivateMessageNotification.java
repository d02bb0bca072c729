package ata.crayfish.casino.notifications;

import android.content.Context;
import android.content.Intent;

import ata.core.ATAApplication;
import ata.crayfish.casino.MainActivity;

import itembox.crayfish.x.R;

import java.util.Date;

class PrivateMessageNotification extends PushNotification {
	private String username;
	private String message;
	private int userId;

	protected PrivateMessageNotification(String username, int userId,
			String message) {
		super(message, new Date());
		this.username = username;
		this.message = message;
		this.userId = userId;
	}

	@Override
	public CharSequence getTitle() {
		return String.format(ATAApplication.sharedApplication
				.getString(R.string.notification_private_message_title),
				this.username);
	}

	@Override
	public CharSequence getMessage() {
		return message;
	}

	@Override
	public Intent getIntent(Context context) {
		Intent privateMessageIntent = new Intent(context, MainActivity.class);
		privateMessageIntent.putExtra("action", 4);
		privateMessageIntent.putExtra("user_id", this.userId);
		return privateMessageIntent;
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_notification;
	}

	@Override
	public String getPrefString() {
		return NEW_PRIVATE_MESSAGE_PREFS;
	}

	@Override
	public int getType() {
		return PrivateMessageNotification.PRIVATE_MESSAGE;
	}
}
