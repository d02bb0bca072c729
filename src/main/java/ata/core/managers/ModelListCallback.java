/*
 * Builds a list of models from the answer's "array" and passes it to the wrapped callback as one
 * immutable list. Failures pass straight through, and each element is built with
 * ModelCallback.build.
 */
package ata.core.managers;

import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.clients.RemoteClient.FriendlyException;
import ata.core.util.ErrorMessage;

import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds models from a list answer: each element of its "array" is built as ModelCallback builds
 * one.
 */
public class ModelListCallback<T> implements Callback<JSONObject> {

	private final Callback<ImmutableList<T>> callback;
	private final Class<T> modelClass;

	public ModelListCallback(Callback<ImmutableList<T>> callback, Class<T> modelClass) {
		this.callback = callback;
		this.modelClass = modelClass;
	}

	@Override
	public void onSuccess(JSONObject result) throws FriendlyException {
		ImmutableList.Builder<T> models = ImmutableList.builder();
		try {
			// A missing "array" or an element that is not an object throws JSONException, which
			// becomes the invalid-response FriendlyException.
			JSONArray array = result.getJSONArray("array");
			for (int i = 0; i < array.length(); i++) {
				// One bad element fails the whole list; a FriendlyException from build is not
				// caught here and reaches the delegate.
				models.add(ModelCallback.build(modelClass, array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new FriendlyException(ErrorMessage.INVALID_RESPONSE.getMessage(), e);
		}
		// The callback runs only after every element has been built.
		callback.onSuccess(models.build());
	}

	@Override
	public void onFailure(Failure failure) {
		callback.onFailure(failure);
	}
}
