/*
 * Sends an NTFS permission change for one company to the REST API and reports whether the server
 * answered true. The credentials given to the constructor supply the base URL for the request URI
 * and also build the APIExecutor that performs the call. The Jersey client is static, so every
 * instance shares it.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.dto.NtfsPermissionDto;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.exception.SmartSyncException;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.NtfsService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Implementation to change the permissions for NTFS using the FluigIdentity REST API
 */

public class NtfsServiceImpl implements NtfsService {

	/**
	 * Read for the base URL on every call, and used once at construction to build the executor.
	 */
	private final FluigIdentityCredentials credentials;
	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new Gson();
	private APIExecutor apiExecutor;
	
	public NtfsServiceImpl(final FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		apiExecutor =  new APIExecutor(this.credentials);
	}
	
	@Override
	public boolean changePermission(final UserCompanyAccountDTO loggedInUser, final NtfsPermissionDto ntfsPermissionDto)
			throws InterruptedException, ExecutionException, TimeoutException, FluigIdentityException, SmartSyncException {
		String result;
		
		// The logged-in user's company id selects the target company in the URI, and that user's
		// id becomes the loggedInUserId query parameter, so loggedInUser must be non-null.
		WebResource webResource = restClient.resource(RestUrls.getChangeNtfsPermissionURI(credentials.getBaseUrl(), loggedInUser.getCompanyId()));
		webResource = webResource.queryParam("loggedInUserId", loggedInUser.getId());
		
		// The permission DTO itself is handed over as the POST body, declared as JSON in both
		// directions.
		ClientResponse response = apiExecutor.executeCall("POST", webResource, ntfsPermissionDto, "application/json", "application/json");
	
		result = response.getEntity(String.class);
		// Boolean.parseBoolean yields true only for the text true in any letter case; any other
		// body, including an empty or null one, gives false.
		return Boolean.parseBoolean(result);
	}

}
