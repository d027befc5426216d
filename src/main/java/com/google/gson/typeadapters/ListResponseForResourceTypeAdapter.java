/*
 * Decodes a JSON list response in two passes: a plain Gson fills the ordinary fields of
 * ListResponse, then the "resources" member is decoded again through the caller's context, so
 * adapters registered there shape each element, and that list replaces the first pass's list.
 */
package com.google.gson.typeadapters;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.extension.Resource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListResponseForResourceTypeAdapter implements JsonDeserializer<ListResponse> {

    private final Gson gson = new Gson();

    @Override
    public ListResponse deserialize(JsonElement json, Type type,
                                    JsonDeserializationContext jdc) throws JsonParseException {

        ListResponse listResponse = gson.fromJson(json, ListResponse.class);

        JsonObject jsonObject = json.getAsJsonObject();

        // The context is used here instead of the private gson so that adapters registered for
        // Resource apply to each element.
        Resource[] resources = jdc.deserialize(jsonObject.get("resources"), Resource[].class);
        // A list with no results may leave the resources array out.
        List<Object> listObj = resources == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(resources));
        listResponse.setResources(listObj);

        return listResponse;
    }
}
