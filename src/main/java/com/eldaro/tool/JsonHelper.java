package com.eldaro.tool;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

	// The first object of the JSONArray that HttpThread hands over; null when there is none.
	public static JSONObject getJson(Object obj) {
		if (obj instanceof JSONArray) {
			// optJSONObject gives null for an empty array or a first item that isn't an object.
			return ((JSONArray) obj).optJSONObject(0);
		}
		return null;
	}
}
