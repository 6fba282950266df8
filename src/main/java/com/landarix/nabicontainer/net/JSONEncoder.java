package com.landarix.nabicontainer.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a request on the platform's org.json. Values go out as given: a String
 * stays a string, even when it looks like a number, and another JSONEncoder becomes a nested
 * object, even when it is empty. A null value leaves the key out.
 */
public class JSONEncoder {

	private final JSONObject json = new JSONObject();

	public void put(String key, Object value) {
		try {
			json.put(key, value instanceof JSONEncoder ? ((JSONEncoder) value).json : value);
		} catch (JSONException e) {
			// org.json throws only for a null key or a non-finite number.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The JSON text that is sent as the request body.
	 */
	public String encode() {
		return json.toString();
	}
}
