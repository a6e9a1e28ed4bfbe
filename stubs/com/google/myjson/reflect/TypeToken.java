/*
 * Stand-in for the repackaged JSON library the app imports as com.google.myjson:
 * captures the type argument of an anonymous subclass, as Gson's TypeToken does.
 */
package com.google.myjson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeToken<T> {

	public Type getType() {
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
