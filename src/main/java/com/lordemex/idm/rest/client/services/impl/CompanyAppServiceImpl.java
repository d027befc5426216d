/*
 * Client for the per-company application endpoints of the identity REST API. Most methods first
 * check their ids. Each then builds a URL with RestUrls from the credentials' base URL, adds a
 * sub-path or query parameter and sends the call through the APIExecutor. The reply body becomes a
 * raw string, a boolean or a Gson-parsed DTO. The Jersey client and Gson are static and shared by
 * every instance, while credentials and the executor are fixed in the constructor. Pending
 * operations get a second parse so that each item's data matches its own data type.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.FluigUser;
import com.lordemex.idm.common.extension.Resource;
import com.lordemex.idm.common.model.ApplicationDTO;
import com.lordemex.idm.common.model.PendingOperationsDTO;
import com.lordemex.idm.common.model.RACResourcesDTO;
import com.lordemex.idm.common.util.RACDataTypeEnum;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.CompanyAppService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.StringUtils;

public class CompanyAppServiceImpl implements CompanyAppService {

	private final FluigIdentityCredentials credentials;

	private static final Client restClient = ClientHelper.createClient();

	/**
	 * A plain Gson, unlike the one in BaseService, so no exclusion strategy or date pattern
	 * applies to parsing here.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Built from the credentials in the constructor and used for every request this instance
	 * sends.
	 */
	private APIExecutor apiExecutor;

	public CompanyAppServiceImpl(final FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		this.apiExecutor = new APIExecutor(this.credentials);
	}

	@Override
	public String getIDPMetadata(final String companyId, final String appId)
			throws FluigIdentityException {
		// Only null is rejected here; an empty companyId, or a null appId, still goes on to
		// RestUrls.
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyAppURI(this.credentials
						.getBaseUrl(), companyId, appId));
		// The metadata resource is one more path segment after the application URI.
		webResource = webResource.path("metadata");
		// Asks for XML, and the body is returned as a raw string without any parsing.
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_XML);
		String idpMetadata = response.getEntity(String.class);
		return idpMetadata;
	}

	@Override
	public List<ApplicationDTO> getAllApplications(final String companyId,
			final boolean isRACEnabled) throws FluigIdentityException {
		List<ApplicationDTO> apps = new ArrayList<ApplicationDTO>();
		Type listType = new TypeToken<ArrayList<ApplicationDTO>>() {
		}.getType();
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyAppsBaseURI(this.credentials
						.getBaseUrl(), companyId));
		// Sent as the literal text true or false, produced by String.valueOf.
		webResource = webResource.queryParam("rac-enabled", String
				.valueOf(isRACEnabled));
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		// The TypeToken keeps the generic element type so Gson builds ApplicationDTO objects; an
		// empty body yields null.
		apps = gson.fromJson(response.getEntity(String.class),
				listType);
		return apps;
	}

	@Override
	public ApplicationDTO getApplication(final String companyId,
			final String appId) throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyAppURI(this.credentials
						.getBaseUrl(), companyId, appId));
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		ApplicationDTO application = gson.fromJson(response.getEntity(String.class),
				ApplicationDTO.class);
		return application;
	}

	@Override
	public ApplicationDTO updateApplication(final String companyId,
			final String appId, ApplicationDTO application)
			throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// appId must not be null, and it must equal the DTO's id ignoring case. So appId 'App1'
		// with id 'app1' passes, while a different id is rejected before any request is sent.
		if (!appId.equalsIgnoreCase(application.getId())) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"application ids don't match with the arguments provided",
					"id");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyAppURI(this.credentials
						.getBaseUrl(), companyId, appId));
		// The whole DTO is PUT as JSON. The caller's object is not modified, and the returned DTO
		// is a new one parsed from the reply.
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.PUT,
				webResource, application, MediaType.APPLICATION_JSON,
				MediaType.APPLICATION_JSON);
		application = gson.fromJson(response.getEntity(String.class), ApplicationDTO.class);
		return application;
	}

	@Override
	public List<PendingOperationsDTO> getPendingOperationsForApplication(final String companyId, final String appId) throws FluigIdentityException {
		// isBlank rejects null, empty and whitespace-only ids, which is stricter than the
		// null-only check in the first four methods.
		if (StringUtils.isBlank(companyId) || StringUtils.isBlank(appId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId OR appId are not provided (null or empty).", "companyId OR appId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyAppURI(	this.credentials.getBaseUrl(),
									companyId,
									appId));
		webResource = webResource.path("pending-app-operations");
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		
		// The first parse cannot know the type of each item's data, since that comes from the
		// item's own dataType field, so the data is fixed up item by item below.
		Type listType = new TypeToken<List<PendingOperationsDTO>>() {}.getType();
		List<PendingOperationsDTO> returnedAppPendingOperationsList = gson.fromJson(response.getEntity(String.class),
				listType);
		
		//Getting objects properly casted from JSON data
		List<PendingOperationsDTO> appPendingOperationsList = new ArrayList<PendingOperationsDTO>();
		// Items keep the reply's order; each is updated in place and added to the new list once.
		for (PendingOperationsDTO pendingOp : returnedAppPendingOperationsList) {
			RACDataTypeEnum dataType = pendingOp.getDataType();
			
			// A data type with no case here, or one missing or unknown here (Gson leaves it null),
			// keeps its data as first parsed and is still added to the result.
			if (dataType == null) {
				appPendingOperationsList.add(pendingOp);
				continue;
			}
			switch (dataType) {
				case FLUIG_USER:
					// Round trip: the data is written back to JSON and read again as the class its
					// data type names, so a FLUIG_USER item ends up holding a FluigUser.
					FluigUser user = gson.fromJson(gson.toJson(pendingOp.getData()), FluigUser.class);
					pendingOp.setData(user);
					break;
				case USER_ID:
					// A USER_ID item ends up with its data as a plain String.
					String fluigUserId = gson.fromJson(gson.toJson(pendingOp.getData()), String.class);
					pendingOp.setData(fluigUserId);
					break;
				case RESOURCES_LIST:
					// The TypeToken keeps Resource as the element type. The result is held in a
					// raw List variable, which the RAC list case below reuses.
					Type resourceListType = new TypeToken<ArrayList<Resource>>() {}.getType();
					List resourcesList = gson.fromJson(gson.toJson(pendingOp.getData()), resourceListType);
					pendingOp.setData(resourcesList);
					break;
				case RAC_RESOURCES_DTO:
					RACResourcesDTO racResourcesDTO = gson.fromJson(gson.toJson(pendingOp.getData()), RACResourcesDTO.class);
					pendingOp.setData(racResourcesDTO);
					break;
				case RAC_RESOURCES_DTO_LIST:
					// Reuses both variables from the RESOURCES_LIST case, this time for a list of
					// RACResourcesDTO.
					resourceListType = new TypeToken<ArrayList<RACResourcesDTO>>() {}.getType();
					resourcesList = gson.fromJson(gson.toJson(pendingOp.getData()), resourceListType);
					pendingOp.setData(resourcesList);
					break;
			}
			
			appPendingOperationsList.add(pendingOp);
		}
		// Holds as many items as the parsed reply, in the same order.
		return appPendingOperationsList;
	}

	@Override
	public boolean clearPendingOperationsForApplication(final String companyId, final String appId, final List<String> operationIdList) throws FluigIdentityException {
		if (StringUtils.isBlank(companyId) || StringUtils.isBlank(appId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId OR appId are not provided (null or empty).", "companyId OR appId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyAppURI(	this.credentials.getBaseUrl(),
									companyId,
									appId));
		webResource = webResource.path("clear-app-operations");
		// POSTs the id list as a JSON body and asks for plain text back.
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.POST,
				webResource, operationIdList, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN);
		// parseBoolean is true only for 'true' in any letter case; any other body, including an
		// empty one, gives false.
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		return success;
	}

	@Override
	public List<String> getPendingUsersForApplication(final String companyId, final String appId) throws FluigIdentityException {
		if (StringUtils.isBlank(companyId) || StringUtils.isBlank(appId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId OR appId are not provided (null or empty).", "companyId OR appId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyAppURI(	this.credentials.getBaseUrl(),
									companyId,
									appId));
		// Same application URI with the pending-app-users segment; the reply is parsed as a JSON
		// array of strings.
		webResource = webResource.path("pending-app-users");
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		
		Type listType = new TypeToken<List<String>>() {}.getType();
		List<String> pendingAppUsersList = gson.fromJson(response.getEntity(String.class),
				listType);
		return pendingAppUsersList;
	}
}
