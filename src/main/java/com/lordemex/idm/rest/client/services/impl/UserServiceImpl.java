package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.UserAccountDTO;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.UserService;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Client for user lookups and credential checks, all against the users base URI built from the
 * credentials' base URL. Every request goes through the one APIExecutor built from those same
 * credentials.
 */
public class UserServiceImpl implements UserService {

    private final FluigIdentityCredentials credentials;

    /**
     * The Jersey client and the Gson instance are static, so every UserServiceImpl in the JVM
     * shares them. Only the credentials and the executor belong to each instance.
     */
    private static final Client restClient = ClientHelper.createClient();
    private static final Gson gson = new Gson();
    private final APIExecutor apiExecutor;

    public UserServiceImpl(FluigIdentityCredentials credentials) {
        this.credentials = credentials;
        this.apiExecutor = new APIExecutor(this.credentials);
    }

    /**
     * Returns a user by his/her ID.
     *
     * @param userId
     *              The user ID (username).
     *
     * @return The user which matches the given userId.
     */
    @Override
    public UserAccountDTO getUserById(String userId) throws FluigIdentityException {
        // Only null is rejected here. An empty userId is not checked and still reaches the
        // request.
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        WebResource webResource = restClient.resource(RestUrls.getUsersBaseURI(credentials.getBaseUrl()));
        // The userId is appended as one path segment after the users base URI.
        webResource = webResource.path(userId);
        ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);

        // Gson returns null for an empty body, so callers can get null back instead of an
        // exception.
        UserAccountDTO ua = gson.fromJson(response.getEntity(String.class), UserAccountDTO.class);

        return ua;
    }

    /**
     * Returns a user by his/her e-mail.
     *
     * @param email
     *              The user e-mail.
     *
     * @return The user which matches the given e-mail.
     */
    @Override
    public UserAccountDTO getUserByEmail(String email) throws FluigIdentityException {
        if (email == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "email not provided.", "email");
        }

        WebResource webResource = restClient.resource(RestUrls.getUsersBaseURI(credentials.getBaseUrl()));
        // The literal "email" segment must come before the address so the request hits the e-mail
        // lookup and not the ID lookup.
        webResource = webResource.path("email").path(email);
        ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);

        UserAccountDTO ua = gson.fromJson(response.getEntity(String.class), UserAccountDTO.class);

        return ua;
    }

    /**
     * Validates user's credentials for a given company.
     *
     * If the given credentials are valid, then it returns an {@link UserAccountDTO}.
     *
     * @param email
     *              The user e-mail.
     *
     * @param password
     *              The user's password.
     *
     * @param companySubdomain
     *          The company sub domain, sent as a form parameter, to authenticate with.
     *
     * @return The user which matches the given e-mail.
     */
    @Override
    public UserAccountDTO validateUser(String email, String password, String companySubdomain) throws FluigIdentityException {
        // Only email is checked. A null password or companySubdomain is still added to the form as
        // given.
        if (email == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "email not provided.", "email");
        }

        WebResource webResource = restClient.resource(RestUrls.getUsersBaseURI(credentials.getBaseUrl()));
        webResource = webResource.path("validate");

        // The credentials travel in a URL-encoded POST body rather than in the path, unlike the
        // two lookups above.
        MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
        formData.add("email", email);
        formData.add("password", password);
        formData.add("sub_domain", companySubdomain);

        ClientResponse response = apiExecutor.executeCall("POST", webResource,  formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);

        UserAccountDTO ua = gson.fromJson(response.getEntity(String.class), UserAccountDTO.class);

        return ua;
    }

    /**
     * Validates user's credentials for mobile access.
     *
     * @param email
     *              The user e-mail.
     *
     * @param password
     *              The user's password.
     *
     *
     * @return The plain text response (OTP).
     */
    @Override
    public String validateUserForMobile(String email, String password) throws FluigIdentityException {
        if (email == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "email not provided.", "email");
        }

        WebResource webResource = restClient.resource(RestUrls.getUsersBaseURI(credentials.getBaseUrl()));
        // This uses a separate "mobile/validate" path, and no sub_domain is sent with it.
        webResource = webResource.path("mobile").path("validate");

        MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
        formData.add("email", email);
        formData.add("password", password);

        // The call accepts TEXT_PLAIN, so the body is returned as a raw string with no Gson
        // parsing.
        ClientResponse response = apiExecutor.executeCall("POST", webResource,  formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.TEXT_PLAIN);

        String otp = response.getEntity(String.class);
        return otp;
    }


}
