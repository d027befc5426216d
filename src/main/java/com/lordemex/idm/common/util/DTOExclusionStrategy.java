package com.lordemex.idm.common.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Keeps to the data of a DTO: fields that hold a class object are skipped, since Gson can't write
 * or read them.
 */
public class DTOExclusionStrategy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes field) {
		return false;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return Class.class.equals(clazz);
	}
}
