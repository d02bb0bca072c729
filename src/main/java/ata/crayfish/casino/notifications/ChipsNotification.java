package ata.crayfish.casino.notifications;

import itembox.crayfish.x.R;

import java.util.Date;

/**
 * Chips were added to this user's balance.
 */
class ChipsNotification extends BasicNotification {

	protected ChipsNotification(String message, Date timestamp) {
		super(message, timestamp, null, CHIPS_RECEIVED, OTHER_PREFS,
				R.string.notification_chips_title, null);
	}
}
