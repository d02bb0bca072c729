package ata.crayfish.casino.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import ata.crayfish.casino.CasinoApplication;

public class NotificationIntentService extends IntentService {
	public final static String START_INTENT = "ata.squid.START_INTENT";
	public final static String CLEAR_UNREAD = "ata.squid.CLEAR_UNREAD";

	private final static String WAKELOCK_KEY = "NotificationIntentService";
	private static PowerManager.WakeLock mWakeLock;

	public NotificationIntentService() {
		super(NotificationIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (intent.getAction().equals(CLEAR_UNREAD)) {
				int notificationType = intent.getIntExtra("type", 0);
				NotificationUtils.clearUnreadCountForType(
						getApplicationContext(), notificationType);
			} else if (intent.getAction().equals(START_INTENT)) {
				startActivity((Intent) intent.getParcelableExtra("intent"));
				String batchId = intent.getStringExtra("batch_id");
				if (batchId != null) {
					CasinoApplication.sharedApplication.pushNotificationManager
							.acknowledge(Integer.parseInt(batchId),
									PushNotification.ACKNOWLEDGEMENT_TYPE);
				}
			}
		} finally {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}
	}

	static void runIntentInService(Context context, Intent intent) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					WAKELOCK_KEY);
		}
		mWakeLock.acquire();
		intent.setClassName(context,
				NotificationIntentService.class.getCanonicalName());
		context.startService(intent);
	}
}
