package ata.crayfish.casino.notifications;

import itembox.crayfish.x.R;

import java.util.Date;

/**
 * A jackpot was hit; it comes without a time, so it is dated on arrival.
 */
class JackpotNotification extends BasicNotification {

	protected JackpotNotification(String message) {
		super(message, new Date(), null, JACKPOT, OTHER_PREFS,
				R.string.notification_jackpot_title, null);
	}
}
