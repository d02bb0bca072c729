/*
 * Builds a model object from an answer and passes it to the wrapped callback. Failures pass
 * straight through. The static build method is shared with ModelListCallback.
 */
package ata.core.managers;

import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.clients.RemoteClient.FriendlyException;
import ata.core.util.ErrorMessage;

import org.json.JSONObject;

/**
 * Builds a model from an answer through the model class's constructor that takes a JSONObject.
 */
public class ModelCallback<T> implements Callback<JSONObject> {

	private final Callback<T> callback;
	private final Class<T> modelClass;

	public ModelCallback(Callback<T> callback, Class<T> modelClass) {
		this.callback = callback;
		this.modelClass = modelClass;
	}

	/**
	 * getConstructor finds only public constructors. A missing constructor, or any exception the
	 * constructor throws, becomes a FriendlyException with the invalid-response message, which the
	 * delegate turns into onFailure.
	 */
	static <T> T build(Class<T> modelClass, JSONObject json) throws FriendlyException {
		try {
			return modelClass.getConstructor(JSONObject.class).newInstance(json);
		} catch (Exception e) {
			throw new FriendlyException(ErrorMessage.INVALID_RESPONSE.getMessage(), e);
		}
	}

	@Override
	public void onSuccess(JSONObject result) throws FriendlyException {
		callback.onSuccess(build(modelClass, result));
	}

	@Override
	public void onFailure(Failure failure) {
		callback.onFailure(failure);
	}
}
