/*
 * Reads the three SCIM discovery documents, namely schemas, service provider configuration and
 * resource types, from the REST API. Each method builds its URI from the credentials' base URL,
 * issues a bodiless GET through the executor's SCIM call and parses the text body with Gson into
 * the matching entity class. The Jersey client and Gson are static and shared by all instances,
 * while each instance owns its executor.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.entity.ResourceType;
import com.lordemex.idm.common.entity.Schema;
import com.lordemex.idm.common.entity.ServiceProviderConfig;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.ScimCoreService;

/**
 * Implementation class for ScimCoreService to GET the services like Schemas, Resource Types and Service Provider Config using the FluigIdentity REST API
 */

public class ScimCoreServiceImpl implements ScimCoreService {

	/**
	 * Supplies the base URL for every URI and is handed to the executor at construction.
	 */
	private final FluigIdentityCredentials credentials;
	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new Gson();
	private APIExecutor apiExecutor;

	public ScimCoreServiceImpl(final FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		apiExecutor = new APIExecutor(this.credentials);
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimCoreService#getSchemas()
	 */
	@Override
	public Schema getSchemas() throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getScimSchemasBaseURI(credentials.getBaseUrl()));
		// The content type is null because no body is sent; JSON is the only accepted response
		// type.
		ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, "application/json");
		// The whole body maps to one Schema object, not to a list of schemas.
		Schema result = gson.fromJson(response.getEntity(String.class), Schema.class);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimCoreService#getServiceProviderConfig()
	 */
	@Override
	public ServiceProviderConfig getServiceProviderConfig() throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getScimServiceProviderBaseURI(credentials.getBaseUrl()));
		ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, "application/json");
		// Parsed with Gson's default reflective mapping into a single ServiceProviderConfig.
		ServiceProviderConfig result = gson.fromJson(response.getEntity(String.class), ServiceProviderConfig.class);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.lordemex.idm.rest.client.services.ScimCoreService#getResourceTypes()
	 */
	@Override
	public ResourceType getResourceTypes() throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getScimResourceTypeBaseURI(credentials.getBaseUrl()));
		ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, "application/json");
		// The response is read into one ResourceType, like the other two discovery calls.
		ResourceType result = gson.fromJson(response.getEntity(String.class), ResourceType.class);
		return result;
	}

}
