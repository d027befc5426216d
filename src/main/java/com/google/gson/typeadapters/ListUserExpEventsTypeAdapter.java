/*
 * Decodes ListUserExpEvents with a private Gson that has no custom adapters, so nested fields use
 * Gson's default reflection.
 */
package com.google.gson.typeadapters;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.lordemex.idm.common.extension.ListUserExpEvents;

import java.lang.reflect.Type;

public class ListUserExpEventsTypeAdapter implements JsonDeserializer<ListUserExpEvents> {

	private final Gson gson = new Gson();

	@Override
	public ListUserExpEvents deserialize(JsonElement json, Type type,
			JsonDeserializationContext jdc) throws JsonParseException {

		// Passing this type back through the context would re-enter this adapter when it is
		// registered for that type.
		return gson.fromJson(json, ListUserExpEvents.class);
	}

}
