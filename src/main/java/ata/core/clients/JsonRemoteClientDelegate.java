/*
 * Turns an HTTP response body into a JSONObject and decides whether the call succeeded. JSON
 * objects are used as they are, while strings, arrays, booleans and integers are wrapped under a
 * fixed key, and null becomes an empty object. A result counts as success only for status 200 with
 * no "exception" key. Successful results go through the response hooks before the callback sees
 * them, and every other outcome becomes a FailureResult.
 */
package ata.core.clients;

import android.content.Context;
import android.util.Log;

import ata.core.util.DebugLog;
import ata.core.util.ErrorMessage;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class JsonRemoteClientDelegate extends RemoteClientDelegate<JSONObject>
{
	/**
	 * Size of each log chunk in characters, used only when the debug log tag is loggable.
	 */
	protected static final int DEBUG_LOG_MAX_LENGTH = 4000;

	private final class JsonSuccessResult extends SuccessResult {
		JsonSuccessResult(JSONObject result){
			super(result);
		}
		
		@Override
		public void passToCallback()
		{
			try {
				// Hooks run before the callback. If one throws, the callback gets only onFailure.
				ResponseHooks.dispatch(result);
			} catch (RemoteClient.FriendlyException e) {
				if(callback != null){
					callback.onFailure(e.makeFailure());
				}
				return;
			}
			
			super.passToCallback();
		}
	}

	public JsonRemoteClientDelegate(Context context, RemoteClient.Callback<JSONObject> callback, RemoteClient remote){
		super(context, callback, remote);
	}

    @Override
    protected Result processResponse(final HttpResponse response) throws IOException
    {
        JSONObject json;
        // Trimming lets the first-character switch below work even when the body begins with
        // whitespace.
        final String result = EntityUtils.toString(response.getEntity()).trim();

        if (Log.isLoggable("Squid_DebugLog", Log.DEBUG))
		{
        	DebugLog.v(RemoteClient.TAG, "Result is: ");
			// Log the response in chunks so long responses are not truncated
			for (int i = 0; i < Math.ceil(result.length() / (float) DEBUG_LOG_MAX_LENGTH); i++)
			{
				DebugLog.v(RemoteClient.TAG, result.substring(i * DEBUG_LOG_MAX_LENGTH, Math.min((i + 1) * DEBUG_LOG_MAX_LENGTH, result.length())));
			}
		}

        try
        {
            if (result.equals(""))
            {
                throw new Exception("Got empty response");
            }

            // The value type is picked by the first character only. The rest is parsed (object,
            // array, number) or not checked at all (booleans, null).
            switch (result.charAt(0))
            {
                case '{':
                    json = new JSONObject(result);

                    // A body carrying an "exception" key is a server failure even when the status
                    // is 200, and it carries the status code along.
                    if(json.has("exception")){
                    	return new FailureResult(new RemoteClient.ServerFailure(
                    			json.getString("exception"), 
                    			json, 
                    			response.getStatusLine().getStatusCode()));
                    }

                    break;
                case '"':
                    // The raw text is stored as it came, with its surrounding quotes still in it.
                    json = new JSONObject().put("string", result);
                    break;
                case '[':
                    json = new JSONObject().put("array", new JSONArray(result));
                    break;
                case 'f':
                    json = new JSONObject().put("boolean", false);
                    break;
                case 't':
                    json = new JSONObject().put("boolean", true);
                    break;
                case 'n':
                    json = new JSONObject();
                    break;
                default:
                    try
                    {
                        // Long.decode also accepts a sign and hex or octal forms, so "0x1F" gives
                        // 31. A decimal such as "1.5" throws and becomes an invalid-response
                        // failure.
                        json = new JSONObject().put("int", Long.decode(result));
                    }
                    catch (final NumberFormatException e)
                    {
                    	DebugLog.e(RemoteClient.TAG, e.getLocalizedMessage(), e);
                    	return new FailureResult(ErrorMessage.INVALID_RESPONSE.getMessage(), e);
                    }
            }
        }
        catch (final Exception e)
        {
            DebugLog.e(RemoteClient.TAG, e.getLocalizedMessage(), e);
            return new FailureResult(ErrorMessage.INVALID_RESPONSE.getMessage(), e);
        }

        if (response.getStatusLine().getStatusCode() == 200){
        	return new JsonSuccessResult(json);
        }
        
        // A parsable body with a status other than 200 is still a failure, and it carries both the
        // raw text and the parsed JSON.
        return new FailureResult(new RemoteClient.ServerFailure(result, json, response.getStatusLine().getStatusCode()));
    }
}
