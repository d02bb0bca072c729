package ata.core.managers;

import android.os.Bundle;

import ata.core.ATAApplication;
import ata.core.accounts.AccountAuthenticator;
import ata.core.clients.Client;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.clients.RemoteClient.FriendlyException;
import ata.core.util.AbstractTechTree;
import ata.core.util.Utility;

import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * Logs in with the kept refresh token (a new account gets one from the server), logs out, and logs
 * in again when the app comes back.
 */
public class LoginManager {

	private final Client client;
	/**
	 * The tech tree that loads while the login request runs.
	 */
	protected final FutureTask<AbstractTechTree> techTreeTask;
	private Client sessionClient;

	public LoginManager(Client client, FutureTask<AbstractTechTree> techTreeTask) {
		this.client = client;
		this.techTreeTask = techTreeTask;
	}

	public void login(String facebookUserId, Bundle extras, String techTreeVersion, Callback<JSONObject> callback) {
		ATAApplication app = ATAApplication.sharedApplication;
		Bundle params = extras == null ? new Bundle() : new Bundle(extras);
		String refreshToken = AccountAuthenticator.refreshToken(app, app.metaData.serverUrl());
		if (refreshToken != null) {
			params.putString("refresh_token", refreshToken);
		}
		if (facebookUserId != null) {
			params.putString("facebook_user_id", facebookUserId);
		}
		params.putString("techtree_version", techTreeVersion);
		params.putInt("app_version", Utility.getAppVersion());
		params.putString("realm", app.metaData.realm());
		client.performRemoteCall("game/login/", params, callback);
	}

	/**
	 * The polling client is the polling connections' own; the login needs only the session client.
	 */
	public void setSessionClients(Client sessionClient, Client pollingClient) {
		this.sessionClient = sessionClient;
	}

	/**
	 * Ends the session on the server and drops its client.
	 */
	public void logout() {
		if (sessionClient != null) {
			sessionClient.performRemoteCall("game/logout/", null);
		}
		sessionClient = null;
	}

	/**
	 * Replaces a shut-down WORKERS pool, logs in again and sets up the new session.
	 */
	public void resumeConnection(String techTreeVersion, final Callback<Void> callback) {
		if (ATAApplication.WORKERS.isShutdown()) {
			ATAApplication.WORKERS = Executors.newScheduledThreadPool(3);
		}
		login(null, null, techTreeVersion, new Callback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data) throws FriendlyException {
				ATAApplication.sharedApplication.processLoginPacket(data);
				callback.onSuccess(null);
			}

			@Override
			public void onFailure(Failure failure) {
				callback.onFailure(failure);
			}
		});
	}
}
