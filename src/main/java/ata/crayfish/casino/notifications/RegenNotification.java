package ata.crayfish.casino.notifications;

import android.content.Context;
import android.content.Intent;

import itembox.crayfish.x.R;

import java.util.Date;

class RegenNotification extends PushNotification {
	private String title;
	private String message;

	protected RegenNotification(String title, String message) {
		super(title, new Date());
		this.title = title;
		this.message = message;
		this.unreadCount = 1;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public CharSequence getMessage() {
		return message;
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_notification;
	}

	@Override
	public Intent getIntent(Context context) {
		return null;
	}

	@Override
	public String getPrefString() {
		return OTHER_PREFS;
	}

	@Override
	public int getType() {
		return PushNotification.REGEN;
	}
}
