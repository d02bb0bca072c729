package ata.crayfish.casino.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import ata.crayfish.casino.LoginActivity;

import itembox.crayfish.x.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationUtils {
	final static String PREFERENCE = "ata.squid.kaw.notification";

	public static void generateNotification(Context context,
			PushNotification notification) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean mute = preferences.getBoolean("notices_mute", false);

		boolean disabled = false;
		if (notification.getPrefString() != null
				&& !preferences.getBoolean(notification.getPrefString(), true)) {
			disabled = true;
		}

		if (!mute && !disabled) {

			int icon = notification.getIconRes();
			long when = notification.timestamp.getTime();

			Intent launchIntent = new Intent(context, LoginActivity.class);
			Intent destination = notification.getIntent(context);
			if (destination != null) {
				launchIntent.putExtra("intent", destination);
			}
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent notifyIntent = new Intent(
					"ata.squid.CLEAR_THEN_START_ACTIVITY");
			notifyIntent.putExtra("intent", launchIntent);
			notifyIntent.putExtra("type", notification.getType());
			notifyIntent.putExtra("batch_id", notification.getBatchId());

			Intent deleteIntent = new Intent(
					NotificationIntentService.CLEAR_UNREAD);
			deleteIntent.putExtra("type", notification.getType());

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context, "default");
			notificationBuilder.setSmallIcon(icon);
			notificationBuilder.setContentTitle(notification.getTitle());
			notificationBuilder.setContentIntent(PendingIntent.getBroadcast(
					context, notification.getType(), notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT));
			notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(
					context, notification.getType(), deleteIntent,
					PendingIntent.FLAG_UPDATE_CURRENT));

			Notification builtNotification = notificationBuilder
					.build();
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			contentView.setTextViewText(R.id.tv_title, notification.getTitle());
			contentView.setTextViewText(R.id.tv_body, notification.getMessage());
			contentView.setTextViewText(R.id.tv_when, SimpleDateFormat
					.getTimeInstance(SimpleDateFormat.SHORT)
					.format(new Date(when)));
			builtNotification.contentView = contentView;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				builtNotification.bigContentView = contentView;
			}
			builtNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notification.getType(),
					builtNotification);
		}
	}

	public static int incrementUnreadCountForType(Context context, int type) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCE, 0);
		int newCount = preferences.getInt("type:" + type, 0) + 1;
		preferences.edit().putInt("type:" + type, newCount).commit();
		return newCount;
	}

	public static void clearUnreadCountForType(Context context, int type) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCE, 0);
		preferences.edit().putInt("type:" + type, 0).commit();
	}
}
