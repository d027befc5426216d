/*
 * Adds, removes and lists one user's favorite resources within a single application of a company.
 * Each method builds its base URL from the credentials' base URL plus the company, app and user
 * ids, sends the request through this instance's APIExecutor, and parses the JSON body with the
 * class-wide Gson. The Jersey client and Gson are static, so every instance shares them, while the
 * credentials and executor are fixed per instance at construction. Add and remove both POST the id
 * list and return a string-to-boolean map, and listing uses GET with paging and filter parameters.
 */
package com.lordemex.idm.rest.client.services.scim.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.google.gson.typeadapters.ListResponseForResourceTypeAdapter;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.scim.ScimUserFavoritesPerAppService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ScimUserFavoritesPerAppServiceImpl implements
		ScimUserFavoritesPerAppService {

	private final FluigIdentityCredentials credentials;

	/**
	 * Static, so the Jersey client is built once when the class loads and reused by every instance
	 * and every call.
	 */
	private static final Client restClient = ClientHelper.createClient();

	/**
	 * ListResponse is parsed through ListResponseForResourceTypeAdapter instead of Gson's reflective
	 * default, which getFavorites depends on.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(ListResponse.class,
					new ListResponseForResourceTypeAdapter()).create();

	/**
	 * Created from the same credentials object this instance holds, and each of the three methods
	 * sends its request through it.
	 */
	private APIExecutor apiExecutor;

	public ScimUserFavoritesPerAppServiceImpl(FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		this.apiExecutor = new APIExecutor(this.credentials);
	}

	@Override
	public Map<String, Boolean> addFavorites(String companyId, String appId,
			String userId, List<String> resourceIds)
					throws FluigIdentityException {

		// Only companyId is checked here, so a null appId or userId is passed on to the URL
		// builder unchanged; the exception carries status 400 and names the missing field.
		if (companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}

		WebResource webResource = restClient.resource(RestUrls
				.getScimNewUserFavsResourcePerAppBaseURI(this.credentials
						.getBaseUrl(), companyId, appId, userId));

		// The resourceIds list itself is the request body, serialized as JSON, and a JSON reply is
		// requested.
		ClientResponse response = this.apiExecutor.executeCall("POST",
				webResource, resourceIds, MediaType.APPLICATION_JSON,
				MediaType.APPLICATION_JSON);

		// The anonymous TypeToken subclass keeps the generic type at runtime, so Gson decodes
		// values as Boolean rather than untyped objects.
		Type mapType = new TypeToken<HashMap<String, Boolean>>() {
		}.getType();

		Map<String, Boolean> results = gson.fromJson(
				response.getEntity(String.class), mapType);

		return results;
	}

	@Override
	public Map<String, Boolean> removeFavorites(String companyId, String appId, String userId,
			List<String> resourceIds) throws FluigIdentityException {

		if (companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}

		WebResource webResource = restClient.resource(RestUrls
				.getScimNewUserFavsResourcePerAppBaseURI(this.credentials
						.getBaseUrl(), companyId, appId, userId));

		// Same base URL as addFavorites with a "remove" segment appended, and the request is still
		// a POST, so this path alone is what makes it a removal.
		webResource = webResource.path("remove");

		ClientResponse response = this.apiExecutor.executeCall("POST",
				webResource, resourceIds, MediaType.APPLICATION_JSON,
				MediaType.APPLICATION_JSON);

		Type mapType = new TypeToken<HashMap<String, Boolean>>() {
		}.getType();

		Map<String, Boolean> results = gson.fromJson(
				response.getEntity(String.class), mapType);

		return results;
	}

	@Override
	public ListResponse getFavorites(String companyId, String appId, String userId, 
			List<ScimResourceTypeEnum> resourcesTypes, int startIndex,
			int count, String filter, String sortBy)
					throws FluigIdentityException {

		WebResource webResource = restClient.resource(RestUrls
				.getScimNewUserFavsResourcePerAppBaseURI(this.credentials
						.getBaseUrl(), companyId, appId, userId));
		// startIndex and count are always sent, even when zero or negative, while filter and
		// sortBy are added only when non-null.
		webResource = webResource.queryParam("startIndex",
				Integer.toString(startIndex));
		webResource = webResource.queryParam("count", Integer.toString(count));
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}
		// Joins the types' toString values with ";" and no trailing separator, so types X and Y
		// give "X;Y" and a single type gives "X". An empty list still sends resourceTypes as an
		// empty string, and a null list fails at size().
		String resourceTypes = "";
		for(int i = 0; i < resourcesTypes.size(); i++){
			resourceTypes += resourcesTypes.get(i).toString();
			if((i+1) != resourcesTypes.size()){
				resourceTypes += ";";
			}
		}
		System.out.println("RESOURCE TYPES: " + resourceTypes);
		webResource = webResource.queryParam("resourceTypes", resourceTypes);

		ClientResponse response = this.apiExecutor.executeCall("GET",
				webResource, null, null, MediaType.APPLICATION_JSON);

		String json = response
				.getEntity(String.class);

		// Goes through the registered ListResponseForResourceTypeAdapter because
		// ListResponse.class matches its registration exactly.
		ListResponse listResponse = gson.fromJson(json,
				ListResponse.class);
		return listResponse;
	}
}
