package ata.crayfish.casino.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ata.stubs.PushService;

/**
 * Takes a pushed message (counted unread and posted as a notification) and the two broadcasts
 * the notification sends: a tap clears the unread count and opens its intent, a delete clears
 * the unread count, both carried out by NotificationIntentService.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
	static final String CLEAR_THEN_START_ACTIVITY = "ata.squid.CLEAR_THEN_START_ACTIVITY";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushService.RECEIVE.equals(action)) {
			PushNotification notification = PushNotification.fromIntent(intent);
			notification.unreadCount = NotificationUtils
					.incrementUnreadCountForType(context, notification.getType());
			NotificationUtils.generateNotification(context, notification);
		} else if (CLEAR_THEN_START_ACTIVITY.equals(action)) {
			NotificationUtils.clearUnreadCountForType(context,
					intent.getIntExtra("type", 0));
			NotificationIntentService.runIntentInService(context, new Intent(
					intent).setAction(NotificationIntentService.START_INTENT));
		} else if (NotificationIntentService.CLEAR_UNREAD.equals(action)) {
			NotificationIntentService.runIntentInService(context,
					new Intent(intent));
		}
	}
}
