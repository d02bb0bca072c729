/*
 * Sends two fire-and-forget calls to the server. The callback is null, so neither the caller nor
 * the user learns of any failure.
 */
package ata.core.managers;

import android.os.Bundle;

import ata.core.clients.Client;

/**
 * Tells the server where to push to, and which pushed batches the user has opened.
 */
public class PushNotificationManager {

	private final Client client;

	public PushNotificationManager(Client client) {
		this.client = client;
	}

	public void registerDevice(String token, String realm) {
		Bundle params = new Bundle();
		params.putString("token", token);
		params.putString("realm", realm);
		// The platform is always sent as "android", together with the token and realm given.
		params.putString("platform", "android");
		client.performRemoteCall("game/push/register_device/", params, null);
	}

	public void acknowledge(int batchId, int acknowledgementType) {
		Bundle params = new Bundle();
		params.putInt("batch_id", batchId);
		params.putInt("acknowledgement_type", acknowledgementType);
		client.performRemoteCall("game/push/acknowledge/", params, null);
	}
}
