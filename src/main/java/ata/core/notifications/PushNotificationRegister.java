package ata.core.notifications;

import android.content.Context;

import ata.core.MetaData;
import ata.core.managers.PushNotificationManager;
import ata.stubs.PushService;

import java.util.concurrent.Executor;

/**
 * Gets this device's token from the push service, off the main thread, and registers it with the
 * server for the app's realm.
 */
public class PushNotificationRegister {

	private final Context context;
	private final PushNotificationManager manager;
	private final MetaData metaData;
	private final Executor executor;

	public PushNotificationRegister(Context context, PushNotificationManager manager, MetaData metaData, Executor executor) {
		this.context = context;
		this.manager = manager;
		this.metaData = metaData;
		this.executor = executor;
	}

	public void register() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				manager.registerDevice(PushService.getToken(context), metaData.realm());
			}
		});
	}
}
