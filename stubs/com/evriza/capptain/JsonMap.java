// Stand-in for the Capptain SDK's JSON object (no registry serves that SDK), on the platform's
// org.json.
package com.evriza.capptain;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMap {

	private final JSONObject object;

	public JsonMap(String json) throws JsonParseException {
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

	/** Throws when the key is missing. */
	public String getString(String key) throws JsonParseException {
		try {
			return object.getString(key);
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

	/** Throws when the key is missing or not a number. */
	public int getInt(String key) throws JsonParseException {
		try {
			return object.getInt(key);
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}
}
