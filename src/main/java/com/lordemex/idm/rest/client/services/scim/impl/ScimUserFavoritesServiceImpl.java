/*
 * Lists a user's favorites across a company, either at the top level or beneath one parent
 * resource. Both methods start from the same base URL built from the credentials' base URL and the
 * company and user ids. The parent variant only appends Resources/{parentResourceId}, and both
 * then add the same paging, filter, sort and resourceTypes query parameters. Each sends a GET
 * through this instance's APIExecutor and decodes the body into a ListResponse with the shared
 * Gson. The client and Gson are static and shared across instances.
 */
package com.lordemex.idm.rest.client.services.scim.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.lordemex.idm.rest.client.services.scim.ScimUserFavoritesService;

import java.util.List;

import javax.ws.rs.core.MediaType;

public class ScimUserFavoritesServiceImpl implements ScimUserFavoritesService{

	private final FluigIdentityCredentials credentials;

	private static final Client restClient = ClientHelper.createClient();

	/**
	 * Registers the resource-type adapter for ListResponse so both list methods parse their
	 * replies through it instead of Gson's reflective default.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(ListResponse.class,
					new ListResponseForResourceTypeAdapter()).create();

	private APIExecutor apiExecutor;

	public ScimUserFavoritesServiceImpl(FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		this.apiExecutor = new APIExecutor(this.credentials);
	}
	
	@Override
	public ListResponse getFavorites(String companyId, String userId, 
			List<ScimResourceTypeEnum> resourcesTypes, int startIndex,
			int count, String filter, String sortBy)
					throws FluigIdentityException {

		// No companyId check is made here, unlike the per-app add and remove calls.
		WebResource webResource = restClient.resource(RestUrls
				.getScimNewUserFavsResourceBaseURI(this.credentials
						.getBaseUrl(), companyId, userId));
		webResource = webResource.queryParam("startIndex",
				Integer.toString(startIndex));
		// startIndex and count are always sent, while filter and sortBy are added only when
		// non-null.
		webResource = webResource.queryParam("count", Integer.toString(count));
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}
		// Builds a ";"-separated list with no trailing separator, so types X and Y give "X;Y". An
		// empty list sends an empty resourceTypes value, and a null list throws at size().
		String resourceTypes = "";
		for(int i = 0; i < resourcesTypes.size(); i++){
			resourceTypes += resourcesTypes.get(i).toString();
			if((i+1) != resourcesTypes.size()){
				resourceTypes += ";";
			}
		}
		webResource = webResource.queryParam("resourceTypes", resourceTypes);

		ClientResponse response = this.apiExecutor.executeCall("GET",
				webResource, null, null, MediaType.APPLICATION_JSON);

		String json = response
				.getEntity(String.class);

		ListResponse listResponse = gson.fromJson(json,
				ListResponse.class);
		return listResponse;
	}
	
	@Override
	public ListResponse getFavoritesFromParentResource(String companyId, String userId, String parentResourceId, 
			List<ScimResourceTypeEnum> resourcesTypes, int startIndex,
			int count, String filter, String sortBy)
					throws FluigIdentityException {

		WebResource webResource = restClient.resource(RestUrls
				.getScimNewUserFavsResourceBaseURI(this.credentials
						.getBaseUrl(), companyId, userId));
		
		// Each path() call appends one segment, giving base/Resources/{parentResourceId} before
		// the query parameters are added.
		webResource = webResource.path("Resources").path(parentResourceId);
		
		webResource = webResource.queryParam("startIndex",
				Integer.toString(startIndex));
		webResource = webResource.queryParam("count", Integer.toString(count));
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}
		// Same joining as getFavorites, so both calls encode resourceTypes identically.
		String resourceTypes = "";
		for(int i = 0; i < resourcesTypes.size(); i++){
			resourceTypes += resourcesTypes.get(i).toString();
			if((i+1) != resourcesTypes.size()){
				resourceTypes += ";";
			}
		}
		webResource = webResource.queryParam("resourceTypes", resourceTypes);

		ClientResponse response = this.apiExecutor.executeCall("GET",
				webResource, null, null, MediaType.APPLICATION_JSON);

		String json = response
				.getEntity(String.class);

		// The decoded ListResponse is returned as is, with no check on the response status here.
		ListResponse listResponse = gson.fromJson(json,
				ListResponse.class);
		return listResponse;
	}

}
