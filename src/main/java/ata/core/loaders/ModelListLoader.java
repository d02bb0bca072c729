/*
 * Loads a list of models rather than one. It reuses ModelLoader's caching and single-call logic
 * and only swaps in a callback that reads the answer's "array" and builds each element.
 */
package ata.core.loaders;

import android.content.Context;
import android.os.Bundle;

import ata.core.clients.Client;
import ata.core.clients.RemoteClient.Callback;
import ata.core.managers.ModelListCallback;

import com.google.common.collect.ImmutableList;

import org.json.JSONObject;

/**
 * Loads a list of models from a server call, built by ModelListCallback.
 */
public class ModelListLoader<T> extends ModelLoader<ImmutableList<T>> {

	/**
	 * The raw cast lets the element class go where ModelLoader expects the list's class, so
	 * modelClass holds the element type.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public ModelListLoader(Context context, Client client, String path, Bundle args, Class<T> modelClass) {
		super(context, client, path, args, (Class) modelClass);
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	Callback<JSONObject> modelCallback(Callback<ImmutableList<T>> callback) {
		// ModelListCallback builds each element from modelClass, which is why that field keeps the
		// element class.
		return new ModelListCallback(callback, modelClass);
	}
}
