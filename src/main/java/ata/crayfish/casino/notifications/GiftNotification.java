package ata.crayfish.casino.notifications;

import itembox.crayfish.x.R;

import java.util.Date;

/**
 * Another user sent this user an item; the text is the item's name.
 */
class GiftNotification extends BasicNotification {

	protected GiftNotification(String username, String itemName, Date timestamp) {
		super(itemName, timestamp, null, ITEM_RECEIVED, OTHER_PREFS,
				R.string.notification_gift_title, username);
	}
}
