package ata.crayfish.casino.notifications;

import android.content.Context;
import android.content.Intent;

import ata.core.ATAApplication;

import itembox.crayfish.x.R;

import java.util.Date;

/**
 * What most pushed kinds share: the app's icon, the pushed message as the text, no destination of
 * their own, and a title from a string resource, filled with the user it names when it names one.
 */
abstract class BasicNotification extends PushNotification {
	private final int type;
	private final String prefString;
	private final int titleRes;
	private final String username;

	protected BasicNotification(String message, Date timestamp, String batchId,
			int type, String prefString, int titleRes, String username) {
		super(message, timestamp, batchId);
		this.type = type;
		this.prefString = prefString;
		this.titleRes = titleRes;
		this.username = username;
	}

	@Override
	public CharSequence getTitle() {
		return ATAApplication.sharedApplication.getString(titleRes, username);
	}

	@Override
	public CharSequence getMessage() {
		return message;
	}

	@Override
	public Intent getIntent(Context context) {
		return null;
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_notification;
	}

	@Override
	public String getPrefString() {
		return prefString;
	}

	@Override
	public int getType() {
		return type;
	}
}
