/*
 * Stand-in for the repackaged JSON library the app imports as com.google.myjson:
 * a thin hand-on to Gson's JsonParser.
 */
package com.google.myjson;

public class JsonParser {

	public JsonElement parse(String json) {
		return new JsonElement(com.google.gson.JsonParser.parseString(json));
	}
}
