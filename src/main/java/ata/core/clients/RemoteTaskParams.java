/*
 * Holds one queued remote request: its path, form-encoded body, headers and the callback for its
 * JSON result.
 */
package ata.core.clients;

import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;

class RemoteTaskParams {
	public String path;
	public UrlEncodedFormEntity entity;
	public Map<String, String> headers;
	public RemoteClient.Callback<JSONObject> callback;
}
