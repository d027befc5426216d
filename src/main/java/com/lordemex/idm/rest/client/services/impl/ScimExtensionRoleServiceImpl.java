/*
 * Client for role operations on a SCIM-style REST service, always scoped to one company. Each
 * public method checks its string ids, where null or empty raises a FluigIdentityException with
 * status 400. It then builds a WebResource from a RestUrls URI and the credentials' base URL, adds
 * any sub-path, query parameters or form fields, and hands the request to
 * APIExecutor.executeScimCall. The response body is read as a String and mapped by the shared
 * Gson. The Jersey client and Gson are static and shared by all instances, while the credentials
 * and executor belong to each instance.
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
import com.lordemex.idm.common.extension.Group;
import com.google.gson.typeadapters.ListResponseForResourceTypeAdapter;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.ScimExtensionRoleService;

import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

public class ScimExtensionRoleServiceImpl implements ScimExtensionRoleService {
	/**
	 * Supplies the base URL for every request URI and is also handed to the executor, so URL
	 * building and request execution use the same credentials object.
	 */
	private final FluigIdentityCredentials credentials;
	/**
	 * Created once when the class loads and reused by every instance and every call; methods only
	 * derive new WebResource objects from it.
	 */
	private static final Client restClient = ClientHelper.createClient();
	/**
	 * ListResponse is always parsed through ListResponseForResourceTypeAdapter. Group and Group[] use Gson's
	 * default reflective mapping.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(ListResponse.class,
					new ListResponseForResourceTypeAdapter()).create();
	/**
	 * Assigned only in the constructor; every public method sends its request through it.
	 */
	private APIExecutor apiExecutor;

	public ScimExtensionRoleServiceImpl(FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		apiExecutor = new APIExecutor(this.credentials);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#getRolesById
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public Group getRolesById(String roleId, String companyId)
			throws FluigIdentityException {
		Group result;
		// roleId is checked before companyId, so when both are missing the exception names roleId.
		// StringUtils-style blank checks are not used, so a whitespace-only id such as " " passes.
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// Same role URI as deleteRoleById; the HTTP method alone decides whether the role is read
		// or removed.
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId));
		// A GET has no request body, so entity and content type are null and only the accepted
		// type is given. No status check is made here before the body is parsed.
		ClientResponse response = this.apiExecutor.executeScimCall("GET",
				webResource, null, null, MediaType.APPLICATION_JSON);
		// Gson's reflective mapping fills a Group; an empty body makes Gson.fromJson return null
		// instead of throwing.
		result = gson
				.fromJson(response.getEntity(String.class), Group.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#deleteRoleById
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public Group deleteRoleById(String roleId, String companyId)
			throws FluigIdentityException {
		Group result;
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId));
		// DELETE on the role URI; whatever body comes back is still mapped to a Group, so an empty
		// reply yields null.
		ClientResponse response = this.apiExecutor.executeScimCall("DELETE",
				webResource, null, null, MediaType.APPLICATION_JSON);
		result = gson
				.fromJson(response.getEntity(String.class), Group.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#getCompanyRoles
	 * (java.lang.String, int, int, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public ListResponse getCompanyRoles(String companyId, int startIndex,
			int count, String filter, String sortBy, String sortOrder)
			throws FluigIdentityException {
		ListResponse result;
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// The company-wide role collection URI, shared by listing, bulk delete, POST and PUT, and
		// by searchScimRoles with "/.search" appended.
		WebResource webResource = restClient.resource(RestUrls
				.getACompanyRole(this.credentials.getBaseUrl(), companyId));
		// Jersey's queryParam returns a new WebResource, so each result must be reassigned or the
		// parameter is lost. startIndex and count are always sent, e.g. startIndex 1 and count 20
		// give ?startIndex=1&count=20, and zero or negative values go out unchanged.
		webResource = webResource.queryParam("startIndex",
				String.valueOf(startIndex));
		webResource = webResource.queryParam("count", String.valueOf(count));
		// Optional parameters are skipped only when null; an empty string is still sent as an
		// empty value.
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}
		if (sortOrder != null) {
			webResource = webResource.queryParam("sortOrder", sortOrder);
		}
		ClientResponse response = this.apiExecutor.executeScimCall("GET",
				webResource, null, null, MediaType.APPLICATION_JSON);
		// ListResponse goes through the registered ListResponseForResourceTypeAdapter rather than
		// reflective mapping.
		result = gson.fromJson(response.getEntity(String.class),
				ListResponse.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#deleteCompanyRoles
	 * (java.lang.String)
	 */
	@Override
	public ListResponse deleteCompanyRoles(String companyId)
			throws FluigIdentityException {
		ListResponse result;
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getACompanyRole(this.credentials.getBaseUrl(), companyId));
		// DELETE on the whole company role collection; the reply is parsed as a ListResponse, not
		// as a Group.
		ClientResponse response = this.apiExecutor.executeScimCall("DELETE",
				webResource, null, null, MediaType.APPLICATION_JSON);
		result = gson.fromJson(response.getEntity(String.class),
				ListResponse.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#postScimCompanyRoles
	 * (java.lang.String, com.lordemex.idm.common.extension.Group[])
	 */
	@Override
	public Group[] postScimCompanyRoles(String companyId, Group[] roles)
			throws FluigIdentityException {
		Group[] result;
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// A null roles array throws NullPointerException here instead of the 400 exception, and an
		// empty one gives 400. The individual Group elements are not checked.
		if (roles.length == 0) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roles not provided.", "roles");
		}
		// The Type tells Gson to build a Group[] from a JSON array reply.
		Type listType = new TypeToken<Group[]>() {
		}.getType();
		WebResource webResource = restClient.resource(RestUrls
				.getACompanyRole(this.credentials.getBaseUrl(), companyId));
		// The roles array is passed as the request entity with JSON as both content type and
		// accepted type; converting it to the wire format is left to the executor.
		ClientResponse response = this.apiExecutor.executeScimCall("POST",
				webResource, roles, MediaType.APPLICATION_JSON,
				MediaType.APPLICATION_JSON);
		result = gson.fromJson(response.getEntity(String.class), listType);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#putScimCompanyRoles
	 * (java.lang.String, com.lordemex.idm.common.extension.Group[])
	 */
	@Override
	public Group[] putScimCompanyRoles(String companyId, Group[] roles)
			throws FluigIdentityException {
		Group[] result;
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		if (roles.length == 0) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roles not provided.", "roles");
		}
		Type listType = new TypeToken<Group[]>() {
		}.getType();
		WebResource webResource = restClient.resource(RestUrls
				.getACompanyRole(this.credentials.getBaseUrl(), companyId));
		// Same checks, URI and parsing as postScimCompanyRoles; only the HTTP method differs.
		ClientResponse response = this.apiExecutor.executeScimCall("PUT",
				webResource, roles, MediaType.APPLICATION_JSON,
				MediaType.APPLICATION_JSON);
		result = gson.fromJson(response.getEntity(String.class), listType);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#getResourcesFromRole
	 * (java.lang.String, java.lang.String, int, int, java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public ListResponse getResourcesFromRole(String roleId, String companyId,
			int startIndex, int count, String filter, String sortBy,
			String sortOrder) throws FluigIdentityException {
		ListResponse result;
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// "/Entitlements" is appended to the role URI string before the resource is built, so the
		// query parameters added below follow the sub-path, e.g.
		// <roleURI>/Entitlements?startIndex=1&count=10.
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId)
				+ "/Entitlements");
		webResource = webResource.queryParam("startIndex",
				String.valueOf(startIndex));
		webResource = webResource.queryParam("count", String.valueOf(count));
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}
		if (sortOrder != null) {
			webResource = webResource.queryParam("sortOrder", sortOrder);
		}
		ClientResponse response = this.apiExecutor.executeScimCall("GET",
				webResource, null, null, MediaType.APPLICATION_JSON);
		// The listing is mapped through the ListResponse adapter, like the other paged reads.
		result = gson.fromJson(response.getEntity(String.class),
				ListResponse.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#removeResourcesFromRole
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public Group removeResourcesFromRole(String roleId, String companyId)
			throws FluigIdentityException {
		Group result;
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// DELETE on the entitlements sub-resource with no body; the reply is mapped as a Group.
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId)
				+ "/Entitlements");
		ClientResponse response = this.apiExecutor.executeScimCall("DELETE",
				webResource, null, null, MediaType.APPLICATION_JSON);
		result = gson
				.fromJson(response.getEntity(String.class), Group.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#assignResourcesToRole
	 * (java.lang.String, java.lang.String, java.lang.String[])
	 */
	@Override
	public Group assignResourcesToRole(String roleId, String companyId,
			String[] resources) throws FluigIdentityException {
		Group result;
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// As with roles, a null array throws NullPointerException and an empty one gives 400. Null
		// or empty strings inside the array are sent unchecked.
		if (resources.length == 0) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"resources not provided.", "resources");
		}
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId)
				+ "/Entitlements");
		// The string array is the JSON request entity, and the reply is read as the updated Group.
		ClientResponse response = this.apiExecutor.executeScimCall("POST",
				webResource, resources, MediaType.APPLICATION_JSON,
				MediaType.APPLICATION_JSON);
		result = gson
				.fromJson(response.getEntity(String.class), Group.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#getDeniedAclsFromRole
	 * (java.lang.String, java.lang.String, int, int, java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public ListResponse getDeniedAclsFromRole(String roleId, String companyId,
			int startIndex, int count, String filter, String sortBy,
			String sortOrder) throws FluigIdentityException {
		ListResponse result;
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// Same paged GET pattern as getResourcesFromRole, but on the "/DeniedAcls" sub-resource.
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId)
				+ "/DeniedAcls");
		webResource = webResource.queryParam("startIndex",
				String.valueOf(startIndex));
		webResource = webResource.queryParam("count", String.valueOf(count));
		if (filter != null) {
			webResource = webResource.queryParam("filter", filter);
		}
		if (sortBy != null) {
			webResource = webResource.queryParam("sortBy", sortBy);
		}
		if (sortOrder != null) {
			webResource = webResource.queryParam("sortOrder", sortOrder);
		}
		ClientResponse response = this.apiExecutor.executeScimCall("GET",
				webResource, null, null, MediaType.APPLICATION_JSON);
		result = gson.fromJson(response.getEntity(String.class),
				ListResponse.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#removeDeniedAclsFromRole
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public Group removeDeniedAclsFromRole(String roleId, String companyId)
			throws FluigIdentityException {
		Group result;
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId)
				+ "/DeniedAcls");
		// DELETE on the denied-ACL sub-resource, mirroring removeResourcesFromRole.
		ClientResponse response = this.apiExecutor.executeScimCall("DELETE",
				webResource, null, null, MediaType.APPLICATION_JSON);
		result = gson
				.fromJson(response.getEntity(String.class), Group.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#assignDeniedAclsToRole
	 * (java.lang.String, java.lang.String, java.lang.String[])
	 */
	@Override
	public Group assignDeniedAclsToRole(String roleId, String companyId,
			String[] resources) throws FluigIdentityException {
		Group result;
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		if (resources.length == 0) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"resources not provided.", "resources");
		}
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId)
				+ "/DeniedAcls");
		// POST adds to the denied ACLs, while updateDeniedAclsToRole sends the same body with PUT.
		ClientResponse response = this.apiExecutor.executeScimCall("POST",
				webResource, resources, MediaType.APPLICATION_JSON,
				MediaType.APPLICATION_JSON);
		result = gson
				.fromJson(response.getEntity(String.class), Group.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#updateDeniedAclsToRole
	 * (java.lang.String, java.lang.String, java.lang.String[])
	 */
	@Override
	public Group updateDeniedAclsToRole(String roleId, String companyId,
			String[] resources) throws FluigIdentityException {
		Group result;
		if (roleId == null || roleId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"roleId not provided.", "roleId");
		}
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		if (resources.length == 0) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"resources not provided.", "resources");
		}
		WebResource webResource = restClient.resource(RestUrls.getARoleURI(
				this.credentials.getBaseUrl(), roleId, companyId)
				+ "/DeniedAcls");
		// PUT with the same URI, validation and body as assignDeniedAclsToRole.
		ClientResponse response = this.apiExecutor.executeScimCall("PUT",
				webResource, resources, MediaType.APPLICATION_JSON,
				MediaType.APPLICATION_JSON);
		result = gson
				.fromJson(response.getEntity(String.class), Group.class);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lordemex.idm.rest.client.services.ScimExtensionRoleService#searchScimRoles
	 * (java.lang.String, int, int, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public ListResponse searchScimRoles(String companyId, int startIndex,
			int count, String filter, String sortBy, String sortOrder)
			throws FluigIdentityException {
		ListResponse result;
		if (companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(
					Response.Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// Search is a POST to the collection URI plus "/.search", not a GET with query parameters.
		WebResource webResource = restClient.resource(RestUrls
				.getACompanyRole(this.credentials.getBaseUrl(), companyId)
				+ "/.search");
		// Paging and filter values go in a form-encoded body instead of the query string. The same
		// rule holds: startIndex and count are always present, and the rest appear only when
		// non-null.
		MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
		formData.add("startIndex", Integer.toString(startIndex));
		formData.add("count", Integer.toString(count));
		if (filter != null) {
			formData.add("filter", filter);
		}
		if (sortBy != null) {
			formData.add("sortBy", sortBy);
		}
		if (sortOrder != null) {
			formData.add("sortOrder", sortOrder);
		}
		// The form map is sent as application/x-www-form-urlencoded, and the JSON reply is parsed
		// as a ListResponse.
		ClientResponse response = this.apiExecutor.executeScimCall("POST",
				webResource, formData,
				MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);
		result = gson.fromJson(response.getEntity(String.class),
				ListResponse.class);
		return result;
	}
}
