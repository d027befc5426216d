/*
 * Wraps the SCIM application-resources REST endpoints: listing, creating (singly or in a batch),
 * reading, updating, deleting, linking and unlinking the resources of one company application,
 * plus a server ping and a sync-progress query. Each method builds a Jersey WebResource from the
 * credentials' base URL and a RestUrls URI, then appends path segments or query parameters. It
 * hands the request to the instance's APIExecutor with the HTTP verb, the body and the media
 * types. The JSON reply is read as a String and mapped into the return type by the class-wide
 * Gson. Every method except the listing and the ping rejects a null companyId before any request
 * is built.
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
import com.lordemex.idm.common.extension.Resource;
import com.lordemex.idm.common.model.ServerStatusDTO;
import com.lordemex.idm.common.model.SyncProgressDTO;
import com.google.gson.typeadapters.ListResponseForResourceTypeAdapter;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.scim.ScimResourcesService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

public class ScimResourcesServiceImpl implements ScimResourcesService {

	/**
	 * Supplies the base URL for every URI built in this class, and is handed to the APIExecutor at
	 * construction.
	 */
	private final FluigIdentityCredentials credentials;
	/**
	 * Static fields, so every instance shares one Jersey client and one Gson. This Gson reads
	 * ListResponse through the registered ListResponseForResourceTypeAdapter.
	 */
	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(
			ListResponse.class, new ListResponseForResourceTypeAdapter()).create();
	/**
	 * Built once per instance from the same credentials; every request in this class goes through
	 * its executeCall.
	 */
	private APIExecutor apiExecutor;
	

	public ScimResourcesServiceImpl(FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		apiExecutor = new APIExecutor(this.credentials);
	}

	/**
	 * Lists an application's resources one page at a time. startIndex and count are always sent,
	 * filter and sortBy only when non-null, and the requested types are joined into one
	 * resourceTypes value. A null companyId is not rejected here; it goes straight into the URI
	 * builder.
	 */
	@Override
	public ListResponse getApplicationResources(String companyId,
			String appId, List<ScimResourceTypeEnum> resourcesTypes,
			int startIndex, int count, String filter, String sortBy)
			throws FluigIdentityException {

		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));

		// Jersey's WebResource returns a new instance from queryParam and path, so each result
		// must be reassigned or the added parameter is lost.
		webResource = webResource.queryParam("startIndex", Integer.toString(startIndex));
		webResource = webResource.queryParam("count", Integer.toString(count));
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}

		// Joins the type list with semicolons and no trailing separator, using each element's
		// toString(). For example, [A, B, C] gives "A;B;C", and a one-element list gives just that
		// element.
		String resourceTypes = "";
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

		// Parsing with ListResponse.class means the registered ListResponseForResourceTypeAdapter
		// does the mapping, rather than Gson's reflective default.
		ListResponse listResponse = gson.fromJson(json,
				ListResponse.class);

		return listResponse;
	}

	/**
	 * Stamps the company and application ids onto the caller's resource object itself and then
	 * POSTs it. The method returns a new Resource parsed from the reply, not the argument.
	 */
	@Override
	public Resource createApplicationResource(String companyId, String appId,
			Resource resource) throws FluigIdentityException {

		// The check runs before the ids are set, so a missing companyId leaves the passed resource
		// unchanged and sends nothing.
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		resource.setCompanyId(companyId);
		resource.setApplicationId(appId);

		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));

		ClientResponse response = apiExecutor.executeCall("POST", webResource, resource, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		resource = gson.fromJson(response.getEntity(String.class), Resource.class);
		
		return resource;
	}

	/**
	 * Follows the same flow as the single create: every list element gets both ids, and the whole
	 * list goes to the Batch sub-path in one POST. The reply is parsed into a fresh list that
	 * replaces the argument.
	 */
	@Override
	public List<Resource> createApplicationResourcesInBulk(String companyId,
			String appId, List<Resource> resources)
			throws FluigIdentityException {

		// The anonymous TypeToken subclass keeps the List<Resource> element type that erasure
		// would drop, so Gson builds Resource elements rather than generic maps.
		Type listType = new TypeToken<List<Resource>>(){}.getType();
		
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		for (Resource resource : resources) {
			resource.setCompanyId(companyId);
			resource.setApplicationId(appId);
		}

		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));

		webResource = webResource.path("Batch");
		
		ClientResponse response = apiExecutor.executeCall("POST", webResource, resources, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

		resources = gson.fromJson(response.getEntity(String.class), listType);

		return resources;
	}

	/**
	 * PUTs the whole resource, after stamping the company and application ids onto it, to the base
	 * URI plus resourceId. It returns the server's version parsed from the reply.
	 */
	@Override
	public Resource updateApplicationResource(String companyId, String appId,
			String resourceId, Resource resource)
			throws FluigIdentityException {

		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		resource.setCompanyId(companyId);
		resource.setApplicationId(appId);
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));
		
		webResource = webResource.path(resourceId);
		
		ClientResponse response = apiExecutor.executeCall("PUT", webResource, resource, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

		resource = gson.fromJson(response.getEntity(String.class), Resource.class);

		return resource;

	}

	/**
	 * Sends a DELETE with no body to the base URI plus resourceId. The Boolean under the "result"
	 * key of the JSON reply is unboxed into the primitive return value, so the reply must carry
	 * that key.
	 */
	@Override
	public boolean deleteApplicationResource(String companyId, String appId,
			String resourceId) throws FluigIdentityException {

		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));
		
		webResource = webResource.path(resourceId);
		
		ClientResponse response = apiExecutor.executeCall("DELETE", webResource, null, null, MediaType.APPLICATION_JSON);

		// Typed as HashMap<String,Boolean> through a TypeToken, so the values come back as Boolean
		// rather than Gson's untyped default.
		Type mapType = new TypeToken<HashMap<String,Boolean>>(){}.getType();
		
		Map<String,Boolean> results = gson.fromJson(response.getEntity(String.class), mapType);

		return results.get("result");

	}

	/**
	 * Reads one resource by id with a body-less GET that accepts only JSON.
	 */
	@Override
	public Resource getApplicationResource(String companyId, String appId,
			String resourceId) throws FluigIdentityException {

		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));
		
		webResource = webResource.path(resourceId);
		
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);

		Resource resource = gson.fromJson(response.getEntity(String.class), Resource.class);

		return resource;
	}

	/**
	 * POSTs to the base URI plus resourceId/link with a map body. The "resourceIds" entry is
	 * always present, while "path" and "modelRestriction" are added only when those lists are
	 * non-null and non-empty. The reply is returned as the parsed map of String to Boolean.
	 */
	@Override
	public Map<String,Boolean> linkApplicationResources(String companyId, String appId,
			String resourceId, List<String> linkToResourceIds, List<String> linkagePath, List<String> modelRestriction)
			throws FluigIdentityException {

		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));
		
		webResource = webResource.path(resourceId);
		
		webResource = webResource.path("link");
		
		Map<String,List<String>> postData = new HashMap<String,List<String>>();
		
		postData.put("resourceIds", linkToResourceIds);
		
		// A null list and an empty list are treated alike and leave the key out. For example,
		// linkagePath = [] with modelRestriction = null sends only resourceIds.
		if (linkagePath != null && !linkagePath.isEmpty())
			postData.put("path", linkagePath);
		if (modelRestriction != null && !modelRestriction.isEmpty())
			postData.put("modelRestriction", modelRestriction);
		
		ClientResponse response = apiExecutor.executeCall("POST", webResource, postData, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

		Type mapType = new TypeToken<HashMap<String,Boolean>>(){}.getType();
		
		Map<String,Boolean> results = gson.fromJson(response.getEntity(String.class), mapType);
		
		return results;
	}

	/**
	 * Mirrors linkApplicationResources with the same body rules; only the last path segment
	 * differs, "unlink" instead of "link".
	 */
	@Override
	public Map<String,Boolean> unlinkApplicationResources(String companyId,
			String appId, String resourceId, List<String> linkToResourceIds,
			List<String> linkagePath, List<String> modelRestriction)
			throws FluigIdentityException {

		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));
		
		webResource = webResource.path(resourceId);
		
		webResource = webResource.path("unlink");
		
		Map<String,List<String>> postData = new HashMap<String,List<String>>();
		
		postData.put("resourceIds", linkToResourceIds);

		if (linkagePath != null && !linkagePath.isEmpty())
			postData.put("path", linkagePath);
		if (modelRestriction != null && !modelRestriction.isEmpty())
			postData.put("modelRestriction", modelRestriction);
		
		ClientResponse response = apiExecutor.executeCall("POST", webResource, postData, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

		Type mapType = new TypeToken<HashMap<String,Boolean>>(){}.getType();
		
		Map<String,Boolean> results = gson.fromJson(response.getEntity(String.class), mapType);
		
		return results;

	}

	/**
	 * Needs no company or application. The URI comes from the extensions base URI rather than the
	 * application-resources one, and the reply is parsed into ServerStatusDTO.
	 */
	@Override
	public ServerStatusDTO checkRemoteServerStatus() throws FluigIdentityException {

		WebResource webResource = restClient.resource(RestUrls
				.getScimNewExtensionsBaseURI(credentials.getBaseUrl()));

		// Resource to get the server status
		webResource = webResource.path("ping");
		
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);

		ServerStatusDTO status = gson.fromJson(response.getEntity(String.class), ServerStatusDTO.class);

		return status;
	}

	/**
	 * GETs the syncProgress sub-path of the application's resources URI and parses the reply into
	 * SyncProgressDTO.
	 */
	@Override
	public SyncProgressDTO getApplicationSyncProgress(String companyId, String appId)
			throws FluigIdentityException {

		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}
		WebResource webResource = restClient
				.resource(RestUrls.getScimNewAppResourcesBaseURI(
						this.credentials.getBaseUrl(), companyId, appId));
		
		webResource = webResource.path("syncProgress");
		
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);

		SyncProgressDTO syncProgress = gson.fromJson(response.getEntity(String.class), SyncProgressDTO.class);

		return syncProgress;
	}

}
