/*
 * Declares asynchronous remote calls addressed by a path that hand either a parsed JSON object or
 * a raw input stream to a callback, with overloads that let the caller leave out request
 * properties or parameters.
 */
package ata.core.clients;

import android.os.Bundle;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public interface Client
{
	public void performRemoteCall(final String path, final Bundle parameters, final Map<String, String> requestProperties, final RemoteClient.Callback<JSONObject> callback);
	
	public void performRemoteCall(final String path, final Bundle parameters, final RemoteClient.Callback<JSONObject> callback);
	
	public void performRemoteCall(final String path, final RemoteClient.Callback<JSONObject> callback);
	
	/**
	 * The binary variants deliver the response as an InputStream instead of JSON.
	 */
	public void performBinaryRemoteCall(final String path, final RemoteClient.Callback<InputStream> callback);
	
	public void performBinaryRemoteCall(final String path, final Bundle parameters, final RemoteClient.Callback<InputStream> callback);

	public void performBinaryRemoteCall(final String path, final Bundle parameters, final Map<String, String> requestProperties, final RemoteClient.Callback<InputStream> callback);
}
