/*
 * Client for one user's entitlements within a single application: granting and removing resource
 * entitlements, listing them page by page, and recording which ones were accessed. Every method
 * starts from the per-app user entitlements URI that RestUrls builds from the base URL and the
 * company, application and user ids. The request then goes through the instance's APIExecutor, and
 * the JSON reply is mapped by the class-wide Gson. Grant and remove share one body shape, a map of
 * string lists, and differ only in the extra "remove" segment.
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
import com.lordemex.idm.rest.client.services.scim.ScimUserEntitlementsPerAppService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

public class ScimUserEntitlementsPerAppServiceImpl implements
		ScimUserEntitlementsPerAppService {

	private final FluigIdentityCredentials credentials;
	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(
			ListResponse.class, new ListResponseForResourceTypeAdapter()).create();
	private APIExecutor apiExecutor;

	public ScimUserEntitlementsPerAppServiceImpl(
			FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		apiExecutor = new APIExecutor(this.credentials);
	}

	/**
	 * POSTs straight to the user's per-app entitlements URI with no sub-path. The body always
	 * holds "resourceIds", and holds "path" and "modelRestriction" only when those lists are
	 * non-null and non-empty. For example, modelRestriction = null sends just the ids and the
	 * path.
	 */
	@Override
	public Map<String, Boolean> addEntitlements(String companyId,
			String appId, String userId, List<String> resourceIds, List<String> linkagePath,
			List<String> modelRestriction) throws FluigIdentityException {
		
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		
		Map<String,List<String>> postData = new HashMap<String,List<String>>();
		postData.put("resourceIds", resourceIds);
		if (linkagePath != null && !linkagePath.isEmpty())
			postData.put("path", linkagePath);
		if (modelRestriction != null && !modelRestriction.isEmpty())
			postData.put("modelRestriction", modelRestriction);
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewUserEntitlementsResourcePerAppBaseURI(
						this.credentials.getBaseUrl(), companyId, appId, userId));

		ClientResponse response = apiExecutor.executeCall("POST", webResource, postData, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

		// The TypeToken keeps the Boolean value type through erasure, so the map values are parsed
		// as Boolean.
		Type mapType = new TypeToken<HashMap<String,Boolean>>(){}.getType();
		
		Map<String,Boolean> results = gson.fromJson(response.getEntity(String.class), mapType);

		return results;
	}

	/**
	 * Builds exactly the same body as addEntitlements and targets the same URI with a trailing
	 * "remove" segment.
	 */
	@Override
	public Map<String, Boolean> removeEntitlements(String companyId,
			String appId, String userId, List<String> resourceIds, List<String> linkagePath,
			List<String> modelRestriction) throws FluigIdentityException {
		
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		
		Map<String,List<String>> postData = new HashMap<String,List<String>>();
		postData.put("resourceIds", resourceIds);
		if (linkagePath != null && !linkagePath.isEmpty())
			postData.put("path", linkagePath);
		if (modelRestriction != null && !modelRestriction.isEmpty())
			postData.put("modelRestriction", modelRestriction);
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewUserEntitlementsResourcePerAppBaseURI(
						this.credentials.getBaseUrl(), companyId, appId, userId));

		webResource = webResource.path("remove");
		
		ClientResponse response = apiExecutor.executeCall("POST", webResource, postData, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

		Type mapType = new TypeToken<HashMap<String,Boolean>>(){}.getType();
		
		Map<String,Boolean> results = gson.fromJson(response.getEntity(String.class), mapType);

		return results;
	}

	/**
	 * Uses the same paging scheme as the application resource listing: startIndex and count are
	 * always sent, filter and sortBy only when non-null. This method makes no null check on
	 * companyId.
	 */
	@Override
	public ListResponse getEntitlements(String companyId, String appId,
			String userId, List<ScimResourceTypeEnum> resourcesTypes,
			int startIndex, int count, String filter, String sortBy)
			throws FluigIdentityException {

		WebResource webResource = restClient
				.resource(RestUrls.getScimNewUserEntitlementsResourcePerAppBaseURI(
						this.credentials.getBaseUrl(), companyId, appId, userId));

		webResource = webResource.queryParam("startIndex", Integer.toString(startIndex));
		webResource = webResource.queryParam("count", Integer.toString(count));
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}

		String resourceTypes = "";
		// Semicolon join with no trailing separator, so [A, B] becomes "A;B"; each element
		// contributes its toString().
		for (int i = 0; i < resourcesTypes.size(); i++) {
			resourceTypes += resourcesTypes.get(i).toString();
			if ((i+1)!=resourcesTypes.size()) {
				resourceTypes += ";";
			}
		}
		
		System.out.println("RESOURCE TYPES: " + resourceTypes);

		webResource = webResource.queryParam("resourceTypes", resourceTypes);

		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null,
				MediaType.APPLICATION_JSON);

		String json = response.getEntity(String.class);

		ListResponse listResponse = gson.fromJson(json,
				ListResponse.class);

		return listResponse;
	}

	/**
	 * The parameters arrive as companyId, userId, appId but go to the URI builder as companyId,
	 * appId, userId, the same order the other methods use. The id list is the JSON body, and
	 * numberOfResources is a query parameter on the Accessed sub-path.
	 */
	@Override
	public boolean markEntitlementsAsAccessed(String companyId, String userId,
			String appId, List<String> resourceIds, int numberOfResources)
			throws FluigIdentityException {
		
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewUserEntitlementsResourcePerAppBaseURI(
						this.credentials.getBaseUrl(), companyId, appId, userId));

		webResource = webResource.queryParam("numberOfResources", Integer.toString(numberOfResources));
		
		webResource = webResource.path("Accessed");
		
		ClientResponse response = apiExecutor.executeCall("POST", webResource, resourceIds, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

		// The reply body is read as plain text rather than mapped as JSON. Boolean.parseBoolean
		// returns true only for "true" in any letter case, so any other body yields false.
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));

		return success;
	}

}
