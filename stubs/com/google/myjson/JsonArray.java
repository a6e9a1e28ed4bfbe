/*
 * Stand-in for the repackaged JSON library the app imports as com.google.myjson:
 * a thin hand-on to Gson's JsonArray.
 */
package com.google.myjson;

public class JsonArray extends JsonElement {

	JsonArray(com.google.gson.JsonArray array) {
		super(array);
	}

	public JsonElement get(int i) {
		return new JsonElement(((com.google.gson.JsonArray) element).get(i));
	}
}
