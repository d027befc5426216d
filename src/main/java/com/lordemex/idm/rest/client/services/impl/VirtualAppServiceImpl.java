/*
 * Registers a virtual appliance. It posts the company id and subdomain as form data to the
 * register URI under the configured base URL, authenticates with HTTP Basic using the caller's
 * email and password, and parses the JSON reply into a registration DTO. The REST client and Gson
 * parser are static, so all instances share them.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.VirtualAppRegisterDTO;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.VirtualAppService;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

public class VirtualAppServiceImpl implements VirtualAppService {

    private static final Client restClient = ClientHelper.createClient();
    private static final Gson gson = new Gson();
    private final String baseURL;

    public VirtualAppServiceImpl(String baseUrl) {
        this.baseURL = baseUrl;
    }

    @Override
    public VirtualAppRegisterDTO registerVirtualAppliance(final String email, final String password, final String companyId, String subDomain) throws FluigIdentityException {
        // Each call builds its own executor from the supplied email and password, so instances
        // hold no credentials.
        final APIExecutor apiExecutor = new APIExecutor(email, password);
        // Both null and empty strings are rejected with a 400 status naming the missing field.
        if (email == null || email.isEmpty()) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "email not provided.", "email");
        }

        if (password == null || password.isEmpty()) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "password not provided.", "password");
        }

        WebResource webResource = restClient.resource(RestUrls.getVirtualAppRegisterBaseURI(baseURL));

        MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
        formData.add("companyId", companyId);
        formData.add("subDomain", subDomain);


        // Uses a Basic-auth call, not the credential-based executeCall, sending a form-encoded
        // body and accepting JSON.
        ClientResponse response = apiExecutor.executeHttpBasicCall("POST", webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);

        // The body is read as a raw string and then mapped by Gson.
        VirtualAppRegisterDTO registerDTO = gson.fromJson(response.getEntity(String.class), VirtualAppRegisterDTO.class);
        return registerDTO;
    }
}
