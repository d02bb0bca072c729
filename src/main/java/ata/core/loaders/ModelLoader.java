/*
 * Makes one server call through client and keeps the result for later starts. onStartLoading
 * either delivers the kept result or starts a call. onForceLoad sends the call with a callback
 * made by modelCallback, and finish stores and delivers the outcome. Subclasses change only how
 * the answer is parsed.
 */
package ata.core.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import ata.core.clients.Client;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.managers.ModelCallback;
import ata.core.util.DebugLog;

import org.json.JSONObject;

/**
 * Loads one model from a server call, built by ModelCallback. The call is made once; a started loader gets the kept result again.
 */
public class ModelLoader<T> extends Loader<LoadingResult<T>> {

	private static final String TAG = ModelLoader.class.getSimpleName();

	private final Client client;
	private final String path;
	private final Bundle args;
	final Class<?> modelClass;

	private LoadingResult<T> result;
	/**
	 * Set while a call is pending, so a second start does not send a duplicate call.
	 */
	private boolean loading;

	public ModelLoader(Context context, Client client, String path, Bundle args, Class<T> modelClass) {
		super(context);
		this.client = client;
		this.path = path;
		this.args = args;
		this.modelClass = modelClass;
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		} else if (!loading) {
			forceLoad();
		}
	}

	@Override
	protected void onForceLoad() {
		// Set before the call, since the client may answer on another pass of the main looper.
		loading = true;
		client.performRemoteCall(path, args, modelCallback(new Callback<T>() {
			@Override
			public void onSuccess(T data) {
				finish(new LoadingResult<T>(true, data));
			}

			@Override
			public void onFailure(Failure failure) {
				// A failure is logged and delivered as isSuccessful false with null data, so
				// callers check the flag before using data.
				DebugLog.e(TAG, path + " failed: " + failure.reason);
				finish(new LoadingResult<T>(false, null));
			}
		}));
	}

	private void finish(LoadingResult<T> loaded) {
		loading = false;
		result = loaded;
		deliverResult(loaded);
	}

	@Override
	protected void onReset() {
		// Only the kept result is cleared; a call still pending will store its result when it
		// finishes.
		result = null;
	}

	/**
	 * Turns the call's answer into what this loader delivers.
	 */
	@SuppressWarnings("unchecked")
	Callback<JSONObject> modelCallback(Callback<T> callback) {
		return new ModelCallback<T>(callback, (Class<T>) modelClass);
	}
}
