/*
 * Reads a user's entitlements across applications: a filtered and sorted page of them, the ones
 * under a single parent resource, and the most accessed ones. Each method starts from the user
 * entitlements URI that RestUrls builds from the base URL and the company and user ids, then adds
 * path segments and query parameters. It issues a GET through the instance's APIExecutor and maps
 * the JSON reply into a ListResponse with the class-wide Gson. None of the three methods checks
 * companyId for null before the URI is built.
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
import com.lordemex.idm.rest.client.services.scim.ScimUserEntitlementsService;

import java.util.List;

import javax.ws.rs.core.MediaType;

public class ScimUserEntitlementsServiceImpl implements
		ScimUserEntitlementsService {

	private final FluigIdentityCredentials credentials;
	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(
			ListResponse.class, new ListResponseForResourceTypeAdapter()).create();
	private APIExecutor apiExecutor;

	public ScimUserEntitlementsServiceImpl(FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		apiExecutor = new APIExecutor(this.credentials);
	}

	/**
	 * Besides paging, this variant can send sortOrder and distinctBy. It always sends two
	 * semicolon-joined lists: resourceTypes, built from the enum values' toString(), and
	 * restrictionIds, built from the strings as given.
	 */
	@Override
	public ListResponse getEntitlements(String companyId, String userId,
			List<ScimResourceTypeEnum> resourcesTypes, List<String> restrictionIdsList,
			int startIndex, int count, String filter, String sortBy,
			String sortOrder, String distinctBy) throws FluigIdentityException {
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewUserEntitlementsResourceBaseURI(
						this.credentials.getBaseUrl(), companyId, userId));

		webResource = webResource.queryParam("startIndex", Integer.toString(startIndex));
		webResource = webResource.queryParam("count", Integer.toString(count));
		// Optional parameters are left out of the URI when null.
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}
		if (sortOrder != null) {
			webResource = webResource.queryParam("sortOrder", sortOrder);
		}
		if (distinctBy != null) {
			webResource = webResource.queryParam("distinctBy", distinctBy);
		}
		
		// Joins with no trailing separator: [A, B, C] becomes "A;B;C". The list must be non-null
		// because size() is called on it.
		String resourceTypes = "";
		for (int i = 0; i < resourcesTypes.size(); i++) {
			resourceTypes += resourcesTypes.get(i).toString();
			if ((i+1)!=resourcesTypes.size()) {
				resourceTypes += ";";
			}
		}

		webResource = webResource.queryParam("resourceTypes", resourceTypes);
		
		// Joined the same way as the types, so ["r1", "r2"] becomes "r1;r2". This list must also
		// be non-null.
		String restrictionIds = "";
		for (int i = 0; i < restrictionIdsList.size(); i++) {
			restrictionIds += restrictionIdsList.get(i);
			if ((i+1)!=restrictionIdsList.size()) {
				restrictionIds += ";";
			}
		}
		
		webResource = webResource.queryParam("restrictionIds", restrictionIds);
		
		System.out.println(" entitlements query == " + webResource.toString());

		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
		
		String json = response.getEntity(String.class);

		ListResponse listResponse = gson.fromJson(json,
				ListResponse.class);

		return listResponse;
	}

	/**
	 * Targets Resources/{parentResourceId} below the user's entitlements URI, with the path
	 * segments added before the query parameters. The paging and type parameters follow the rules
	 * of getEntitlements, without sortOrder, distinctBy and restrictionIds.
	 */
	@Override
	public ListResponse getEntitlementsFromParentResource(String companyId,
			String userId, String parentResourceId,
			List<ScimResourceTypeEnum> resourcesTypes, int startIndex,
			int count, String filter, String sortBy) throws FluigIdentityException {
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewUserEntitlementsResourceBaseURI(
						this.credentials.getBaseUrl(), companyId, userId));

		webResource = webResource.path("Resources").path(parentResourceId);
		webResource = webResource.queryParam("startIndex", Integer.toString(startIndex));
		webResource = webResource.queryParam("count", Integer.toString(count));
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}

		String resourceTypes = "";
		for (int i = 0; i < resourcesTypes.size(); i++) {
			resourceTypes += resourcesTypes.get(i).toString();
			if ((i+1)!=resourcesTypes.size()) {
				resourceTypes += ";";
			}
		}

		webResource = webResource.queryParam("resourceTypes", resourceTypes);

		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
		
		String json = response.getEntity(String.class);

		ListResponse listResponse = gson.fromJson(json,
				ListResponse.class);

		return listResponse;
	}

	/**
	 * Sends numberOfResources as the only query parameter in a GET to the Accessed sub-path, the
	 * same segment name that the per-app service POSTs accessed ids to.
	 */
	@Override
	public ListResponse getMostAccessedEntitlements(String companyId,
			String userId, int numberOfResources) throws FluigIdentityException {
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewUserEntitlementsResourceBaseURI(
						this.credentials.getBaseUrl(), companyId, userId));

		webResource = webResource.queryParam("numberOfResources", Integer.toString(numberOfResources));
		
		webResource = webResource.path("Accessed");
		
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
		
		String json = response.getEntity(String.class);

		ListResponse listResponse = gson.fromJson(json,
				ListResponse.class);

		return listResponse;
	}

}
