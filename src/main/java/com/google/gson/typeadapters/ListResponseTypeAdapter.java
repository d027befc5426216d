/*
 * Answers every request it is registered for with a Resource decoded by a private Gson without
 * custom adapters, whatever Type the caller asked for.
 */
package com.google.gson.typeadapters;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.lordemex.idm.common.extension.Resource;

import java.lang.reflect.Type;

public class ListResponseTypeAdapter implements JsonDeserializer<Object>{

	private final Gson gson = new Gson();
    @Override
    public Object deserialize(JsonElement json, Type type,
                                    JsonDeserializationContext jdc) throws JsonParseException {

		// The type argument and the context are both ignored.
		return gson.fromJson(json, Resource.class);
    }
}
