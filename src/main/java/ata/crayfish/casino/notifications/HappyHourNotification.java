/*
 * Builds the happy hour push: the pushed message as text, no tap destination, and HAPPY_HOUR_PREFS
 * instead of OTHER_PREFS.
 */
package ata.crayfish.casino.notifications;

import itembox.crayfish.x.R;

import java.util.Date;

/**
 * A happy hour started.
 */
class HappyHourNotification extends BasicNotification {

	protected HappyHourNotification(String message, Date timestamp) {
		super(message, timestamp, null, HAPPY_HOUR, HAPPY_HOUR_PREFS,
				R.string.notification_happy_hour_title, null);
	}
}
