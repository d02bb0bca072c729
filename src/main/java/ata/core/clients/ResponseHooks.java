package ata.core.clients;

import ata.core.util.ErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registry is static, so hooks are shared by every client in the process until reset.
 */
public class ResponseHooks {

	//A collection of all currently active hooks.
	private static final Map<String, List<Hook>> allHooks = new HashMap<String, List<Hook>>();

	/**
	 * Any classes wishing to recieve a hook callback must implement this protocol.
	 *
	 */
	public static interface Hook {
		/**
		 * this method is invoked when the root response dict has a valid key for a requested hook.
		 * @param responseSection the value from the passed in root dictionary forthe registered key
		 */
		public void responseHookTriggered(JSONObject responseSection) throws JSONException, RemoteClient.FriendlyException;

		/**
		 * Used in the error message when a hook fails
		 * @return A string representation of the class implementing this protocol
		 */
		public String friendlyName();
	}

	/**
	 * Registers a hook for the give key. On a call to dispatch, if the root object passed in has
	 * the key value, the callback is invoked.
	 * @param key The dictionary key that should be check for on each response
	 * @param hook An interface that should send a callback if the key is applicable.
	 */
	public static void register(String key, Hook hook){
		List<Hook> hooks;
		// A key's list is created on its first registration. Duplicates are not filtered, so a
		// hook registered twice fires twice.
		if(allHooks.containsKey(key)){
			hooks = allHooks.get(key);
		} else {
			hooks = new ArrayList<ResponseHooks.Hook>();
			allHooks.put(key, hooks);
		}

		hooks.add(hook);
	}

	/**
	 * Goes through each registered key, checking if the root JSONObject has a value for it.
	 * If so, the registered callbacks are invoked.
	 * @param json the root response object
	 */
	public static void dispatch(JSONObject json) throws RemoteClient.FriendlyException{
	    for (Map.Entry<String, List<Hook>> entry : allHooks.entrySet()) {
			String key = entry.getKey();
	        // A key that is missing or holds JSON null triggers nothing.
	        if(json.has(key) && !json.isNull(key)){
	            List<Hook> value = entry.getValue();
	            for (Hook hook : value) {
	                try {
	                    // This is an exact class check, so arrays, strings and numbers all fall to
	                    // the branch that passes the whole root.
	                    if(json.get(key).getClass() != JSONObject.class){
							// non-object values: the whole response is passed
							hook.responseHookTriggered(json);
						} else{
	                        hook.responseHookTriggered(json.getJSONObject(key));
	                    }
	                } catch (JSONException e) {
	                    // The first JSONException stops dispatch, so later hooks and keys are not
	                    // run for this response.
	                    throw new RemoteClient.FriendlyException(ErrorMessage.INVALID_HOOK_RESPONSE.getMessage(hook.friendlyName()), e);
	                }
	            }
	        }
	    }
	}

	/**
	 * Clears out all of the currently registered hooks.
	 */
	public static void reset(){
		// After this every hook must register again before dispatch delivers anything.
		allHooks.clear();
	}
}
