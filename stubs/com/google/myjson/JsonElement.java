/*
 * Stand-in for the repackaged JSON library the app imports as com.google.myjson:
 * a thin hand-on to Gson's JsonElement.
 */
package com.google.myjson;

public class JsonElement {

	final com.google.gson.JsonElement element;

	JsonElement(com.google.gson.JsonElement element) {
		this.element = element;
	}

	public JsonArray getAsJsonArray() {
		return new JsonArray(element.getAsJsonArray());
	}
}
