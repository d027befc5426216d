/*
 * Manages SCIM extension resources for a company's application over the REST API: reading and
 * deleting single resources, deleting, creating and replacing resources in bulk, listing and
 * autocompleting menus, and searching entitlements. Every method first rejects null or empty
 * required ids with a 400-coded FluigIdentityException, then builds a URI from the credentials'
 * base URL, sends it through the executor's SCIM call and parses the text body with the static
 * Gson. Single-resource calls address a resource by id and company, while the others use the
 * application resources URI, sometimes with a suffix such as /Menus. ListResponse bodies go
 * through the registered type adapter; the rest use Gson's default mapping.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.Resource;
import com.google.gson.typeadapters.ListResponseForResourceTypeAdapter;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.ScimExtensionResourceService;

import java.lang.reflect.Type;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Implementation to interact with methods related to the Resources that can be
 * provisioned and managed by SCIM.
 */
public class ScimExtensionResourceServiceImpl implements ScimExtensionResourceService {

	/**
	 * Read for the base URL on each call and used once to build the executor.
	 */
	private final FluigIdentityCredentials credentials;

	/**
	 * Static, so one Jersey client serves all instances of this class.
	 */
	private static final Client restClient = ClientHelper.createClient();
	/**
	 * Registering ListResponseForResourceTypeAdapter routes every fromJson(..., ListResponse.class) in this
	 * class through it. Resource, arrays and Map use default mapping.
	 */
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(ListResponse.class, new ListResponseForResourceTypeAdapter()).create();
	private APIExecutor apiExecutor;

	public ScimExtensionResourceServiceImpl(final FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		this.apiExecutor = new APIExecutor(this.credentials);
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimExtensionResourceService#getCompanyResourcesById(java.lang.String, java.lang.String)
	 */
	@Override
	public Resource getCompanyResourcesById(final String resourceId, final String companyId) throws FluigIdentityException {
		// Checks run in order, so when both ids are missing the error names resourceId only.
		if (resourceId == null || resourceId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resourceId not provided.", "resourceId");
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");

		// Both ids go into the URI of one resource; no request body is sent.
		WebResource webResource = restClient.resource(RestUrls.getAResourceURI(credentials.getBaseUrl(), resourceId, companyId));
		ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, "application/json");
		// Default Gson mapping applies here, since the registered adapter covers ListResponse
		// only.
		Resource result = gson.fromJson(response.getEntity(String.class), Resource.class);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimExtensionResourceService#deleteCompanyResourceById(java.lang.String, java.lang.String)
	 */
	@Override
	public Resource deleteCompanyResourceById(final String resourceId, final String companyId) throws FluigIdentityException {
		if (resourceId == null || resourceId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resourceId not provided.", "resourceId");
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");

		WebResource webResource = restClient.resource(RestUrls.getAResourceURI(credentials.getBaseUrl(), resourceId, companyId));
		// The DELETE still expects a JSON reply, which is parsed as a single Resource.
		ClientResponse response = apiExecutor.executeScimCall("DELETE", webResource, null, null, "application/json");
		Resource result = gson.fromJson(response.getEntity(String.class), Resource.class);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimExtensionResourceService#deleteResourcesFromCompany(java.lang.String, java.lang.String)
	 */
	@Override
	public ListResponse deleteResourcesFromCompany(final String appId, final String companyId) throws FluigIdentityException {
		// Here appId is required instead of resourceId because the DELETE goes to the application
		// resources URI rather than to one resource.
		if (appId == null || appId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");

		WebResource webResource = restClient.resource(RestUrls.getApplicationResourcesURI(credentials.getBaseUrl(), appId, companyId));
		ClientResponse response = apiExecutor.executeScimCall("DELETE", webResource, null, null, "application/json");
		// The body is read as a ListResponse, so Gson routes it through
		// ListResponseForResourceTypeAdapter.
		ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimExtensionResourceService#getCompanyResources(java.lang.String, java.lang.String)
	 */
	@Override
	public ListResponse getCompanyResources(final String appId, final String companyId) throws FluigIdentityException {
		if (appId == null || appId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");

		// The /Menus suffix is appended to the application resources URI string before it is
		// resolved, so this GET reads the menus path under that application.
		WebResource webResource = restClient.resource(RestUrls.getApplicationResourcesURI(credentials.getBaseUrl(), appId, companyId) + "/Menus");
		ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, "application/json");
		ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimExtensionResourceService#postResources(java.lang.String, java.lang.String, com.lordemex.idm.common.extension.Resource[])
	 */
	@Override
	public Resource[] postResources(final String appId, final String companyId, final Resource[] resources) throws FluigIdentityException {
		if (appId == null || appId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		// An empty array is rejected as well as null, so a request always carries at least one
		// resource.
		if (resources == null || resources.length == 0)
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resources not provided.", "resources");

		// The TypeToken lets Gson build a Resource array from a JSON array reply; it is recreated
		// on each call.
		Type listType = new TypeToken<Resource[]>() {
		}.getType();

		WebResource webResource = restClient.resource(RestUrls.getApplicationResourcesURI(credentials.getBaseUrl(), appId, companyId));
		// The array itself is the POST body, declared as JSON.
		ClientResponse response = apiExecutor.executeScimCall("POST", webResource, resources, "application/json", "application/json");
		Resource[] result = gson.fromJson(response.getEntity(String.class), listType);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimExtensionResourceService#putResources(java.lang.String, java.lang.String, com.lordemex.idm.common.extension.Resource[])
	 */
	@Override
	public Resource[] putResources(final String appId, final String companyId, final Resource[] resources) throws FluigIdentityException {
		if (appId == null || appId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		if (resources == null || resources.length == 0)
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resources not provided.", "resources");

		Type listType = new TypeToken<Resource[]>() {
		}.getType();
		WebResource webResource = restClient.resource(RestUrls.getApplicationResourcesURI(credentials.getBaseUrl(), appId, companyId));
		// Same URI, validation and parsing as postResources; only the HTTP verb is PUT.
		ClientResponse response = apiExecutor.executeScimCall("PUT", webResource, resources, "application/json", "application/json");
		Resource[] result = gson.fromJson(response.getEntity(String.class), listType);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimExtensionResourceService#getResourcesAutoComplete(java.lang.String, java.lang.String, int, int, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Map getResourcesAutoComplete(final String appId, final String companyId, final int startIndex, final int count, final String filter,
			final String sortBy, final String sortOrder) throws FluigIdentityException {
		if (appId == null || appId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");

		// Autocomplete sits under the same /Menus path that getCompanyResources reads.
		WebResource webResource = restClient.resource(RestUrls.getApplicationResourcesURI(credentials.getBaseUrl(), appId, companyId) + "/Menus/Autocomplete");
		// startIndex and count are primitives, so they are always sent; for example startIndex 1
		// and count 10 add startIndex=1 and count=10.
		webResource = webResource.queryParam("startIndex", String.valueOf(startIndex));
		webResource = webResource.queryParam("count", String.valueOf(count));
		// The filter and sort options are added only when non-null, so an empty string is still
		// sent as an empty value.
		if (filter != null)
			webResource = webResource.queryParam("filter", filter);
		if (sortBy != null)
			webResource = webResource.queryParam("sortBy", sortBy);
		if (sortOrder != null)
			webResource = webResource.queryParam("sortOrder", sortOrder);
		ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, "application/json");
		// Parsed with Map.class, so Gson's default map mapping applies rather than any
		// ListResponse handling.
		Map<String, String> result = gson.fromJson(response.getEntity(String.class), Map.class);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimExtensionResourceService#searchScimEntitlements(java.lang.String, java.lang.String, int, int, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ListResponse searchScimEntitlements(final String appId, final String companyId, final int startIndex, final int count, final String filter,
			final String sortBy, final String sortOrder) throws FluigIdentityException {
		if (appId == null || appId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");

		// The search is a POST to /.search with its options in a form-encoded body rather than in
		// the query string used by autocomplete.
		WebResource webResource = restClient.resource(RestUrls.getApplicationResourcesURI(credentials.getBaseUrl(), appId, companyId) + "/.search");
		// A raw MultivaluedMap from Jersey's implementation; each key receives one value here.
		MultivaluedMap formData = new MultivaluedMapImpl();
		formData.add("startIndex", Integer.toString(startIndex));
		formData.add("count", Integer.toString(count));
		// As with autocomplete, null options are left out of the form entirely.
		if (filter != null)
			formData.add("filter", filter);
		if (sortBy != null)
			formData.add("sortBy", sortBy);
		if (sortOrder != null)
			formData.add("sortOrder", sortOrder);
		// The form content type matches the MultivaluedMap body, while the reply is still
		// requested as JSON.
		ClientResponse response = apiExecutor.executeScimCall("POST", webResource, formData, "application/x-www-form-urlencoded", "application/json");
		// The result passes through the registered ListResponse adapter.
		ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
		return result;
	}

}
