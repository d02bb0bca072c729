/*
 * Boots the app's clients and crash reporting in onCreate, then drives login. setupApplication
 * loads or builds the tech tree on a background thread while LoginManager logs in; on success it
 * waits for that tree, and processLoginPacket stores the refresh token and, for a full account,
 * builds the session client, managers, clock drift and push registration. Subclasses supply the
 * tech tree and its database.
 */
package ata.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import ata.core.accounts.AccountAuthenticator;
import ata.core.clients.Client;
import ata.core.clients.RemoteClient;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.clients.RemoteClient.FriendlyException;
import ata.core.clients.RemoteClient.Method;
import ata.core.clients.RemoteOAuthClient;
import ata.core.clients.ResponseHooks;
import ata.core.managers.AndroidStoreManager;
import ata.core.managers.LoginManager;
import ata.core.managers.PushNotificationManager;
import ata.core.notifications.PushNotificationRegister;
import ata.core.util.AbstractDbHelper;
import ata.core.util.AbstractTechTree;
import ata.core.util.ErrorMessage;
import ata.core.util.Utility;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ATAApplication extends Application {
	public static String TAG = ATAApplication.class.getSimpleName();
	public static ATAApplication sharedApplication;
	/**
	 * Shared pool of three threads; handed to push registration and shut down by pausePolling.
	 */
	public static ScheduledExecutorService WORKERS = Executors.newScheduledThreadPool(3);

	//config
	public MetaData metaData;
	
	//connections
	public Client remoteClient;
	public Client sessionClient;
	public Client mediaRemoteClient;
	
	//managers
	public PushNotificationManager pushNotificationManager;
	public LoginManager loginManager;
	public AndroidStoreManager androidStoreManager;
	
	public AbstractTechTree techTree;
	
	/**
	 * True once processLoginPacket has built a session for a full account; setupApplication
	 * returns early while it is set, and pausePolling, restart and setLoggedIn can clear it.
	 */
	private boolean loggedIn;
	
	private boolean wasLoggedIn;

	public Trace overallLoginTimeTrace;

	//client time measurement
	public long clockDrift;
	/**
	 * Set when the login packet has a refresh token but no access token, or sets the tutorial
	 * flag; no session client or managers are built then.
	 */
	private boolean noAccount = false;
	
	/**
	 * A single thread, so tech-tree reads or builds from separate setupApplication calls run one
	 * after another.
	 */
	private static ExecutorService techTreeWorker = Executors.newSingleThreadExecutor();
	
	@Override
	public void onCreate(){
		sharedApplication = this;

		overallLoginTimeTrace = FirebasePerformance.getInstance().newTrace("Overall Login time");
		overallLoginTimeTrace.start();

		metaData = new MetaData(this);
        remoteClient = new RemoteClient(metaData.serverUrl(), metaData.serverPort());
        mediaRemoteClient = new RemoteClient("http", metaData.mediaUrl(), 80, Method.GET);
        Fabric.with(this, new Crashlytics());
        Crashlytics.setString("realm",metaData.realm());
		super.onCreate();		
	}
	
	/**
	 * Returns true at once if already logged in; otherwise starts the tech-tree task and the login
	 * and returns false, with the result delivered later through callback.
	 */
	public synchronized boolean setupApplication(    
			String facebookUserId, 
			Bundle extras, 
			final RemoteClient.Callback<JSONObject> callback) 
	{
		if(loggedIn) {
			return true;
		}
		
		final Resources res = getResources();
		//check if TT cache exists
		final File techTreeFile = new File(getCacheDir(), "techtree-"+Utility.getAppVersion());
		
		String technologyVersion;
		
		// The cached tree and its stored version are reused only if this app version's cache file
		// exists and, when a database is in use, its file exists too.
		if ( techTreeFile.exists() 
				&& ( 	!metaData.useTechTreeDatabase() 
						|| AbstractDbHelper.internalDatabaseFileExists(getApplicationContext()) ))
		{
			SharedPreferences pref = getSharedPreferences("tech_tree_prefs", MODE_PRIVATE);
			technologyVersion = pref.getString("version-"+Utility.getAppVersion(), metaData.techtreeVersion());
		} else {
			AbstractDbHelper.deleteInternalDatabaseFile(getApplicationContext());
			technologyVersion = metaData.techtreeVersion();
		} 
			
		final String techTreeVersion = technologyVersion;

        // Read tech tree from file or create it in background
		final FutureTask<AbstractTechTree> techTreeTask = new FutureTask<AbstractTechTree>(new Callable<AbstractTechTree>() {
			@Override
			public AbstractTechTree call() throws FriendlyException {
				try {
					return setupTechTree(res, techTreeFile, techTreeVersion);
				} catch (Exception e) {
					//delete version info, and try next time again from scratch
					SharedPreferences pref = getSharedPreferences("tech_tree_prefs", MODE_PRIVATE);
					// With the stored versions cleared, the next attempt falls back to the
					// metadata version.
					pref.edit().clear().apply();
					
					if (e instanceof FriendlyException) {
						throw (FriendlyException) e;
					} else {
						throw new FriendlyException(ErrorMessage.TECH_TREE_READ.getMessage(), e);
					}
				}
			}
        });
		
		techTreeWorker.execute(techTreeTask);

		//make sure no old responses are piped back in
        ResponseHooks.reset();
	
		loginManager = new LoginManager(remoteClient, techTreeTask);
		// The login sends the version chosen above, which may be the cached one rather than the
		// metadata default.
		loginManager.login(facebookUserId, extras, technologyVersion  , new Callback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data)
					throws FriendlyException {
				// we need techTree at this point, so lets wait and fail if
				// something goes wrong
				try {
					// Blocks the callback's thread until the background task finishes; a
					// FriendlyException thrown there arrives wrapped in ExecutionException and is
					// rewrapped as a login-retry message.
					techTree = techTreeTask.get();
				} catch (InterruptedException e) {
					throw new FriendlyException(ErrorMessage.LOGIN_RETRY.getMessage(), e);
				} catch (ExecutionException e) {
					throw new FriendlyException(ErrorMessage.LOGIN_RETRY.getMessage(), e);
				}

				processLoginPacket(data);
				callback.onSuccess(data);
			}

			@Override
			public void onFailure(Failure failure) {
				Log.d(TAG, "login failed " + failure.friendlyMessage);
				callback.onFailure(failure);
			}
		} );
		return false;
	}
	
	/**
	 * The refresh token is required even for the no-account case: its absence fails with a retry
	 * message, and it is saved through AccountAuthenticator only when it differs from the stored
	 * one.
	 */
	public void processLoginPacket(JSONObject data) throws FriendlyException {
		String sessionToken;
		String macKey;

		try {
			final String refreshToken = data.getString("refresh_token");
			final String oldRefreshToken = AccountAuthenticator.refreshToken(ATAApplication.this, metaData.serverUrl());

			if (!refreshToken.equals(oldRefreshToken)) {
				AccountAuthenticator.updateRefreshToken(ATAApplication.this, metaData.serverUrl(), refreshToken);
			}

		} catch (JSONException e) {
			throw new FriendlyException("Unable to login. Please try again.", e);
		} catch (SecurityException e) {
			throw new FriendlyException("Please re-install application.", e);
		}

		// Grouped as (refresh token without access token) or tutorial flag, since && binds tighter
		// than ||.
		if ( data.has("refresh_token") && !data.has("access_token")
			|| data.optBoolean("tutorial") )
		{
			noAccount = true;
		} else {
			noAccount = false;

			// Loading access token and mac key. Failing here should be fatal. //
			try {
				sessionToken 	 = data.getString("access_token");
				macKey        	 = data.getString("mac_key");
			} catch (JSONException e) {
				throw new FriendlyException(ErrorMessage.LOAD_GAME_SESSION.getMessage(), e);
			}
			
			// Setup the session client and managers
			sessionClient = setupSessionClient(
					metaData.serverUrl(),
					metaData.serverPort(),
					sessionToken,
					macKey);
			setupManagers(sessionClient);
			
			//compute client/server time drift
			try{
				if (data.has("server_time")) {
					// Drift is local minus server time: local 1000 and server 990 give 10, so
					// getServerTimeFromLocalTime(1005) returns 995.
					this.clockDrift = Utility.getLocalTime() - data.getLong("server_time");
				}
			}catch(JSONException e){
				throw new FriendlyException("temporary error", e);
			}
			
			new PushNotificationRegister(ATAApplication.this, pushNotificationManager, metaData, WORKERS).register();
			// Set only after every session step above succeeded, so a failure leaves loggedIn
			// false and a later setupApplication tries again.
			loggedIn = true;
			wasLoggedIn = true;
		}
	}

	protected Client setupSessionClient(String serverUrl, int serverPort, String accessToken, String macKey) {
		return new RemoteOAuthClient(serverUrl, serverPort, accessToken, macKey);
	}

	/**
	 * The one session client fills both of LoginManager's session slots, and the push manager is
	 * rebuilt on it.
	 */
	protected void setupManagers(Client sessionClient) {
		this.loginManager.setSessionClients(sessionClient, sessionClient);

		this.pushNotificationManager=new PushNotificationManager(sessionClient);
	}

	protected abstract AbstractDbHelper createTechTreeDb() throws FriendlyException;

	protected abstract AbstractTechTree createTechTree(Resources res) throws FriendlyException;

	/**
	 * technologyVersion must parse as an integer or Integer.valueOf throws before any file is
	 * read.
	 */
	public AbstractTechTree setupTechTree(Resources res, File techTreeFile, String technologyVersion) 
			throws FriendlyException
	{
		final int techTreeDbVersion = Integer.valueOf(technologyVersion);
		final AbstractTechTree techTree;
		final AbstractDbHelper techTreeDb;

		if (metaData.useTechTreeDatabase()) {
			techTreeDb = createTechTreeDb();
		} else {
			techTreeDb = null;
		}

		if (techTreeFile.exists()) {
			ObjectInputStream biStream = null;
			FileInputStream fiStream = null;
			try {
				fiStream = new FileInputStream(techTreeFile);
				BufferedInputStream buStream = new BufferedInputStream(fiStream);
				biStream = new ObjectInputStream(buStream);

				techTree = (AbstractTechTree) biStream.readObject();
			} catch (Exception e) {
				// Deleting the unreadable cache makes the next attempt rebuild the tree from
				// resources.
				techTreeFile.delete();
				throw new FriendlyException(ErrorMessage.CACHE.getMessage(), e);
			} finally {
				if (biStream != null) {
					try {biStream.close();} catch (IOException e) {}
				} else if (fiStream != null) {
					// The object stream was never made, as when the file's header is not one.
					try {fiStream.close();} catch (IOException e) {}
				}
			} // try.. catch
		} else {
			
			techTree = createTechTree(res);
		}
        
		if (techTree == null) {
			//invalidate whole cache and try again, if there is an error
			techTreeFile.delete();
			throw new FriendlyException(ErrorMessage.CACHE.getMessage());
		} 
		
		
		// techTreeDb was created under the same check above, so it is non-null here if
		// useTechTreeDatabase answers as it did then.
		if (metaData.useTechTreeDatabase() ) {
			Crashlytics.setString("cachedTechDbTreeVersion",String.valueOf(techTreeDb.getVersion()));
			//is current database version up-to-date?
			if (techTreeDbVersion > techTreeDb.getVersion()) {
				//no, invalidate whole cache and try again
				techTree.removeCachedTechtreeFiles();
				throw new FriendlyException("Tech tree db version lagged behind!");
			}
		}
		 
		return techTree;
	}

	/**
	 * shutdownNow stops the shared static pool, interrupting running tasks and dropping queued
	 * ones, before logging out.
	 */
	public synchronized void pausePolling() {
		WORKERS.shutdownNow();
		loginManager.logout();
		loggedIn = false;
	}
	
	public void onRestart(final Callback<Void> callback) {
        resumeConnection(callback);
	}

	/**
	 * Fails at once if setupApplication never ran; otherwise resumes with the loaded tree's
	 * version, or the metadata version if no tree was loaded.
	 */
	private void resumeConnection(final Callback<Void> callback) {
		if(loginManager == null) {
			callback.onFailure(new Failure("Setup failed. Restart info."));
			return;
		}
		if(techTree != null) {
			loginManager.resumeConnection(techTree.getVersion(), callback);
		} else {
			loginManager.resumeConnection(metaData.techtreeVersion(), callback);
		}
	}
	
	public synchronized boolean isLoggedIn() {
		return loggedIn;
	}
	
	/**
	 * Returns whether logged in before, e.g., if client connection was sucessfully
	 * initalized previously.
	 */
	public boolean wasLoggedIn() {
		return wasLoggedIn;
	}
	
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;	
	}
	
	public void restart() {
		loggedIn = false;
		wasLoggedIn = false;
	}
	
	public synchronized boolean hasNoAccount() {
		return noAccount;
	}	
	
	public long getServerTimeFromLocalTime(long localTime) {
		return localTime - clockDrift;
	}
	
	public long getLocalTimeFromServerTime(long serverTime) {
		return serverTime + clockDrift;
	}
	
	/**
	 * Local time shifted by the drift, as in getServerTimeFromLocalTime, then cast to int.
	 */
	public int getCurrentServerTime() {
		return (int) (Utility.getLocalTime() - clockDrift);
	}

}
