/*
 * Maps any JSON requested as BaseDTO to a UserLiteDTO, decoded by a private Gson without custom
 * adapters.
 */
package com.google.gson.typeadapters;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.lordemex.idm.common.model.BaseDTO;
import com.lordemex.idm.common.model.UserLiteDTO;

import java.lang.reflect.Type;

public class UserLiteTypeAdapter implements JsonDeserializer<BaseDTO>{

	private final Gson gson = new Gson();
	
	@Override
	public BaseDTO deserialize(JsonElement json, Type type,
			JsonDeserializationContext jdc) throws JsonParseException {
		
		// The requested Type is ignored, so no subclass other than UserLiteDTO ever comes out of
		// this adapter.
		return gson.fromJson(json, UserLiteDTO.class);
	}

}
