/*
 * Stand-in for the repackaged JSON library the app imports as com.google.myjson:
 * a thin hand-on to Gson (com.google.code.gson), with the members the app calls.
 */
package com.google.myjson;

import java.lang.reflect.Type;

public class Gson {

	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	public <T> T fromJson(JsonElement json, Type typeOfT) {
		return gson.fromJson(json.element, typeOfT);
	}
}
