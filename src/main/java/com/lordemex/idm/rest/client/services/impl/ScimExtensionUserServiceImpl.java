/*
 * Wraps a company-scoped user REST API, presumably SCIM-style, in typed Java calls covering users,
 * favorites, entitlements, denied ACLs, recent resources and searches. Each method takes the same
 * path: it validates required ids, builds a Jersey WebResource from a URI that RestUrls derives
 * from the credentials' base URL, adds paging, filter and sort parameters, and hands the request
 * to APIExecutor.executeScimCall. It then reads the whole response body as a String and parses it
 * with the shared Gson into a FluigUser, a ListResponse or a map. Instances hold only the
 * credentials and their executor, while the HTTP client and Gson are static and shared by every
 * instance.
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
import com.lordemex.idm.common.extension.FluigUser;
import com.google.gson.typeadapters.ListResponseForResourceTypeAdapter;
import com.lordemex.idm.common.util.UserStatusEnum;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.ScimExtensionUserService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Keeps no state between calls beyond the objects built in the constructor, so each public method
 * is one independent HTTP round trip. A failed id check throws FluigIdentityException with the 400
 * status code and the parameter name before any request is sent.
 */
public class ScimExtensionUserServiceImpl implements ScimExtensionUserService {

    /**
     * Supplies the base URL for every URI built here, and the same object is passed to the
     * executor. It is final, so an instance is tied to one set of credentials for its whole life.
     */
    private final FluigIdentityCredentials credentials;
    /**
     * One Jersey Client is created when the class loads and is reused by every instance and every
     * call. This avoids building a new client per request, and each request starts from
     * restClient.resource with a full URI.
     */
    private static final Client restClient = ClientHelper.createClient();
    /**
     * ListResponse is registered with ListResponseForResourceTypeAdapter, so every list result parsed in
     * this class goes through that adapter instead of Gson's field reflection. The instance is
     * static and shared; a built Gson can be used from several threads.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(ListResponse.class, new ListResponseForResourceTypeAdapter()).create();

    /**
     * Built from the same credentials in the constructor. Every request here goes through its
     * executeScimCall, passing the HTTP method name, the target resource, an optional body, the
     * body's media type and the accepted media type.
     */
    private APIExecutor apiExecutor;

    /**
     * The executor is built after the credentials field is set, so both see the same object.
     * Nothing here checks for null credentials; a null would only surface once a method calls
     * credentials.getBaseUrl().
     */
    public ScimExtensionUserServiceImpl(FluigIdentityCredentials credentials) {
        this.credentials = credentials;
        this.apiExecutor = new APIExecutor(this.credentials);
    }

    /**
     * Lists users of one company, one page at a time. Only companyId is checked, because
     * startIndex and count are primitives and the other three parameters are optional.
     */
    @Override
    public ListResponse getScimUsersOfCompany(String companyId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        // Throwing here keeps a null id from reaching RestUrls and becoming part of a URI.
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }

        WebResource webResource = restClient.resource(RestUrls.getScimUsersCompaniesURI(credentials.getBaseUrl(), companyId));
        // Jersey's WebResource.queryParam returns a new WebResource instead of changing the
        // receiver, so each result must be assigned back, or the parameter is lost. With
        // startIndex 1 and count 10 and no optional values, the request carries only
        // startIndex=1&count=10.
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        // A null filter, sortBy or sortOrder leaves that parameter out of the query entirely. An
        // empty string is not null, so it is still sent as an empty value.
        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        // A GET sends no body, so both the entity and its content type are null. The last argument
        // asks for a JSON reply.
        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        // The body is read fully as a String and then parsed, so the registered ListResponse
        // adapter does the parsing. Gson returns null for an empty body, and this method then
        // returns that null.
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Creates one user under the company by POSTing the FluigUser as JSON and parsing the user the
     * server returns. The user object itself is not checked here.
     */
    @Override
    public FluigUser createScimUsersInCompany(String companyId, FluigUser user, boolean inviteIfExists) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }

        WebResource webResource = restClient.resource(RestUrls.getScimUsersCompaniesURI(credentials.getBaseUrl(), companyId));
        // The boolean is sent as the text true or false under the query name invited, although the
        // Java parameter is named inviteIfExists.
        webResource = webResource.queryParam("invited", String.valueOf(inviteIfExists));

        // The FluigUser is the request entity with JSON content type; how it is serialized is left
        // to the executor.
        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, user, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;
    }

    /**
     * Sends a list of users in one POST and gets back the users grouped by status.
     */
    @Override
    public Map<UserStatusEnum, List<FluigUser>> createScimUsersInCompanyBatch(String companyId, List<FluigUser> users) throws FluigIdentityException {
        Map<UserStatusEnum, List<FluigUser>> results = new HashMap<>();
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }

        WebResource webResource = restClient.resource(RestUrls.getScimUsersCompaniesURI(credentials.getBaseUrl(), companyId));
        // path appends a segment to the company users URI, so the request goes to that URI
        // followed by /batch. Like queryParam, it returns a new resource that must be assigned
        // back.
        webResource = webResource.path("batch");

        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, users, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        // A TypeToken is needed because Map.class alone loses the generic arguments. With it, Gson
        // reads each key as a UserStatusEnum constant and each value as a List of FluigUser,
        // instead of falling back to raw maps.
        Type mapType = new TypeToken<Map<UserStatusEnum, List<FluigUser>>>() { } .getType();
        // This replaces the empty HashMap made at the start of the method, so the caller gets
        // whatever map Gson builds, or null for an empty body.
        results = gson.fromJson(response.getEntity(String.class), mapType);

        return results;
    }

    /**
     * Sends the user with PUT to the same company users URI that create uses, with no user id in
     * the path. Any identification of the target user has to come from the body.
     */
    @Override
    public FluigUser putScimUserOfCompany(String companyId, FluigUser user) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }

        WebResource webResource = restClient.resource(RestUrls.getScimUsersCompaniesURI(credentials.getBaseUrl(), companyId));

        ClientResponse response = apiExecutor.executeScimCall("PUT", webResource, user, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;

    }

    /**
     * Deletes one user and parses the response body as a FluigUser. companyId is checked before
     * userId, so when both are null the error names companyId.
     */
    @Override
    public FluigUser deleteScimUsersInCompany(String userId, String companyId) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        // Unlike the collection URI used by create and put, this URI includes the user id. It is
        // shared with getScimUsersById and with the suffixed user paths further down.
        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));

        ClientResponse response = apiExecutor.executeScimCall("DELETE", webResource, null, null, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;
    }

    /**
     * Fetches one user by id within a company. It uses the same URI as the delete above, with GET
     * and no body.
     */
    @Override
    public FluigUser getScimUsersById(String userId, String companyId) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;

    }

    /**
     * Lists a user's favorites, with the same paging, filter and sort handling as the company user
     * list, under a user-specific favorites URI.
     */
    @Override
    public ListResponse getScimFavoritesForUser(String userId, String companyId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        // The favorites URI here is also the target of the favorites delete, post and put below;
        // only the HTTP method differs.
        WebResource webResource = restClient.resource(RestUrls.getFavoritesForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse listResponse = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return listResponse;

    }

    /**
     * Issues DELETE on the whole favorites collection with no body, unlike
     * deleteOneScimFavoritesFromUser, which adds a resource id to the path.
     */
    @Override
    public FluigUser deleteScimFavoritesFromUser(String userId, String companyId) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        WebResource webResource = restClient.resource(RestUrls.getFavoritesForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));

        ClientResponse response = apiExecutor.executeScimCall("DELETE", webResource, null, null, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;
    }

    /**
     * Sends a list of resource ids as the request body to the favorites URI. userId is checked
     * before companyId here, the reverse of the read methods.
     */
    @Override
    public FluigUser postScimFavorites(String userId, String companyId, String[] resources) throws FluigIdentityException {
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        // An empty array is rejected with 400 before any request. A null array is not tested, so
        // reading length throws NullPointerException before the request is built.
        if (resources.length == 0) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resources not provided.", "resources");
        }

        WebResource webResource = restClient.resource(RestUrls.getFavoritesForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));

        // The String array goes to the executor as the entity with JSON content type. The response
        // is parsed as a FluigUser, not as a list of favorites.
        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, resources, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;

    }

    /**
     * Same checks and URI as postScimFavorites, but sent with PUT. What PUT changes compared with
     * POST is decided by the server.
     */
    @Override
    public FluigUser putScimFavorites(String userId, String companyId, String[] resources) throws FluigIdentityException {
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (resources.length == 0) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resources not provided.", "resources");
        }

        WebResource webResource = restClient.resource(RestUrls.getFavoritesForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));

        ClientResponse response = apiExecutor.executeScimCall("PUT", webResource, resources, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;

    }

    /**
     * Removes a single favorite. All three ids are required, and the resource id becomes the last
     * part of the URI that RestUrls builds.
     */
    @Override
    public FluigUser deleteOneScimFavoritesFromUser(String userId, String companyId, String resourceId) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (resourceId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resourceId not provided.", "resourceId");
        }

        // This URI is built from four values, where the other favorites calls use three, so it
        // names one favorite and not the collection.
        WebResource webResource = restClient.resource(RestUrls.getAFavoriteForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId, resourceId));

        ClientResponse response = apiExecutor.executeScimCall("DELETE", webResource, null, null, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;
    }

    /**
     * Lists a user's entitlements with the standard paging and optional filter and sort
     * parameters, and parses the reply with the ListResponse adapter.
     */
    @Override
    public ListResponse getEntitlementsForUser(String userId, String companyId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        // The entitlements URI is reused by remove, assign, update and the entitlement search,
        // which adds /.search to it.
        WebResource webResource = restClient.resource(RestUrls.getEntitlementsForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse listResponse = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return listResponse;

    }

    /**
     * Issues DELETE with no body on the user's entitlements collection and parses the reply as a
     * FluigUser.
     */
    @Override
    public FluigUser removeEntitlementsFromUser(String userId, String companyId) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        WebResource webResource = restClient.resource(RestUrls.getEntitlementsForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));

        ClientResponse response = apiExecutor.executeScimCall("DELETE", webResource, null, null, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;
    }

    /**
     * POSTs the resource ids to the entitlements URI. Validation follows the favorites methods:
     * userId, then companyId, then a non-empty array.
     */
    @Override
    public FluigUser assignResourcesToUser(String userId, String companyId, String[] resources) throws FluigIdentityException {
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (resources.length == 0) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resources not provided.", "resources");
        }

        WebResource webResource = restClient.resource(RestUrls.getEntitlementsForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));

        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, resources, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;

    }

    /**
     * Same URI, checks and body as assignResourcesToUser, but with PUT. Both return the server's
     * reply parsed as a FluigUser.
     */
    @Override
    public FluigUser updateUserEntitlements(String userId, String companyId, String[] resources) throws FluigIdentityException {
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (resources.length == 0) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resources not provided.", "resources");
        }

        WebResource webResource = restClient.resource(RestUrls.getEntitlementsForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId));

        ClientResponse response = apiExecutor.executeScimCall("PUT", webResource, resources, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;

    }

    /**
     * Lists a user's menu entitlements for one application. appId is required here and is passed
     * to RestUrls as the fourth value of the URI.
     */
    @Override
    public ListResponse getUserMenuEntitlementsPerApplication(String userId, String companyId, String appId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (appId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
        }

        // The autocomplete method for menus below builds on this same URI.
        WebResource webResource = restClient.resource(RestUrls.getMenuEntitlementsForApplicationForUserInCompanyURI(credentials.getBaseUrl(), companyId, userId, appId));
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Mirrors the menu variant above with RestUrls' indicator URI builder. The checks, query
     * parameters and ListResponse parsing are the same.
     */
    @Override
    public ListResponse getUserIndicatorEntitlementsPerApplication(String userId, String companyId, String appId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (appId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
        }

        WebResource webResource = restClient.resource(RestUrls.getIndicatorEntitlementsForApplicationForUserInCompanyURI(credentials.getBaseUrl(), companyId, userId, appId));
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Same parameters as the menu entitlement list, but the reply is read as a flat JSON object
     * into a Map instead of a ListResponse.
     */
    @Override
    public Map<String, String> getUserMenuEntitlementsPerApplicationAutoComplete(String userId, String companyId, String appId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (appId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
        }

        // The RestUrls result is joined to /Autocomplete by string concatenation, so the suffix is
        // added as text after whatever that builder returns, and resource() parses the combined
        // string.
        WebResource webResource = restClient.resource(RestUrls.getMenuEntitlementsForApplicationForUserInCompanyURI(credentials.getBaseUrl(), companyId, userId, appId) + "/Autocomplete");
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        // Passing the raw Map.class means Gson picks each value's Java type from the JSON itself.
        // The declared Map<String, String> is not checked when the map is built.
        Map<String, String> result = gson.fromJson(response.getEntity(String.class), Map.class);
        return result;
    }

    /**
     * Indicator version of the autocomplete above: the same /Autocomplete suffix and the same
     * raw-Map parsing, on the indicator URI.
     */
    @Override
    public Map<String, String> getUserIndicatorEntitlementsPerApplicationAutoComplete(String userId, String companyId, String appId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (appId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
        }

        WebResource webResource = restClient.resource(RestUrls.getIndicatorEntitlementsForApplicationForUserInCompanyURI(credentials.getBaseUrl(), companyId, userId, appId) + "/Autocomplete");
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        Map<String, String> result = gson.fromJson(response.getEntity(String.class), Map.class);
        return result;
    }

    /**
     * Lists a user's entitlements under a parent resource, filtered by resource type. Only
     * companyId and userId are checked; appId, resourceId and resourceType go straight to the
     * RestUrls builder.
     */
    @Override
    public ListResponse getUserEntitlementsWhichAreChildrenOfResourceByType(String userId, String companyId, String appId, String resourceId, String resourceType, String regexFieldName, String regexPattern, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        WebResource webResource = restClient.resource(RestUrls.getUserEntitlementsWhichAreChildrenOfResourceByTypeURI(credentials.getBaseUrl(), companyId, userId, appId, resourceId, resourceType));

        // The regex parameters are sent only as a pair. Both must be non-null and non-empty, so
        // regexFieldName "name" with regexPattern "" sends neither. The null tests come first so
        // isEmpty is never called on null.
        if (regexFieldName != null && regexPattern != null && !regexFieldName.isEmpty() && !regexPattern.isEmpty()) {
            webResource = webResource.queryParam("regexField", regexFieldName);
            webResource = webResource.queryParam("regexPattern", regexPattern);
        }

        // These are added after the optional regex pair, so when both are present the query starts
        // with regexField and regexPattern, followed by startIndex and count.
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Fetches the most recent access record for one resource of a user. All three ids are
     * required, and there are no paging parameters, although the reply is still parsed as a
     * ListResponse.
     */
    @Override
    public ListResponse getMostRecentAccessedResourceForUser(String userId, String companyId, String resourceId) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (resourceId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resourceId not provided.", "resourceId");
        }

        // The resource id is part of the path built by RestUrls, not a query parameter.
        WebResource webResource = restClient.resource(RestUrls.getAResourceForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId, resourceId));

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Lists a user's recently accessed resources with no paging or filtering. Only the two ids are
     * needed.
     */
    @Override
    public ListResponse getUserRecentResources(String userId, String companyId) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        // The single-user URI plus /MostRecentAccessedResources. This suffix exists only here,
        // while the denied-ACL methods share the /DeniedAcls suffix.
        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/MostRecentAccessedResources");

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Lists a user's denied ACLs, one page at a time, with the usual optional filter and sort
     * parameters.
     */
    @Override
    public ListResponse getDeniedAclsFromUser(String userId, String companyId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        // /DeniedAcls is added to the single-user URI by concatenation, and the remove, assign and
        // update methods below target the same address.
        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/DeniedAcls");
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Issues DELETE with no body on the user's /DeniedAcls address and parses the reply as a
     * FluigUser.
     */
    @Override
    public FluigUser removeDeniedAclsFromUser(String userId, String companyId) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/DeniedAcls");

        ClientResponse response = apiExecutor.executeScimCall("DELETE", webResource, null, null, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;
    }

    /**
     * POSTs the resource ids to /DeniedAcls. A null array fails on the length check with
     * NullPointerException; an empty one fails with 400.
     */
    @Override
    public FluigUser assignDeniedAclsToUser(String userId, String companyId, String[] resources) throws FluigIdentityException {
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (resources.length == 0) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resources not provided.", "resources");
        }

        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/DeniedAcls");

        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, resources, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;
    }

    /**
     * PUT counterpart of assignDeniedAclsToUser, with the same checks, address and body.
     */
    @Override
    public FluigUser updateUserDeniedAcls(String userId, String companyId, String[] resources) throws FluigIdentityException {
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (resources.length == 0) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "resources not provided.", "resources");
        }

        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/DeniedAcls");

        ClientResponse response = apiExecutor.executeScimCall("PUT", webResource, resources, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
        FluigUser result = gson.fromJson(response.getEntity(String.class), FluigUser.class);
        return result;
    }


    /**
     * Searches company users by POSTing the paging, filter and sort values as a form to a /.search
     * address instead of sending them in the query string.
     */
    @Override
    public ListResponse searchScimUsers(String companyId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }

        // /.search is joined to the company users URI as text, so the request goes to that
        // collection's search address.
        WebResource webResource = restClient.resource(RestUrls.getScimUsersCompaniesURI(credentials.getBaseUrl(), companyId) + "/.search");

        // Jersey's MultivaluedMapImpl holds the form fields. It is used as a raw type, so add
        // takes plain Object arguments. A null optional value is simply not added, just as the GET
        // methods leave it out of the query.
        MultivaluedMap formData = new MultivaluedMapImpl();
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

        // The form goes to the executor with form-urlencoded content type while still asking for
        // JSON back, and the reply is parsed with the ListResponse adapter.
        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Posts a form-encoded search to the user's favorites URI plus "/.search".
     */
    @Override
    public ListResponse searchScimUserFavorites(String userId, String companyId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        // Both ids are required, and companyId is checked first, as in the read methods.
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        WebResource webResource = restClient.resource(RestUrls.getFavoritesForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/.search");

        MultivaluedMap formData = new MultivaluedMapImpl();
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

        // Uses the same form-encoded POST and ListResponse parsing as searchScimUsers.
        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Form-based search over a user's entitlements. The four common fields go in the body, and the
     * target is the entitlements URI plus /.search.
     */
    @Override
    public ListResponse searchScimUserEntitlements(String userId, String companyId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        WebResource webResource = restClient.resource(RestUrls.getEntitlementsForScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/.search");

        MultivaluedMap formData = new MultivaluedMapImpl();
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

        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Form-based search over a user's roles. Its address is built from the single-user URI, not
     * from a dedicated RestUrls method.
     */
    @Override
    public ListResponse searchScimUserRoles(String userId, String companyId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }

        // /Roles/.search is joined as text, so the search goes to that address under the
        // single-user URI.
        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/Roles/.search");

        MultivaluedMap formData = new MultivaluedMapImpl();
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

        ClientResponse response = apiExecutor.executeScimCall("POST", webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Lists a user's denied ACLs within one application. appId is required because it is added to
     * the path after /DeniedAcls/Applications/.
     */
    @Override
    public ListResponse getUserDeniedAclsPerApplication(String userId, String companyId, String appId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (appId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
        }

        // appId is joined into the path as plain text, with no encoding step here.
        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/DeniedAcls/Applications/" + appId);
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        ListResponse result = gson.fromJson(response.getEntity(String.class), ListResponse.class);
        return result;
    }

    /**
     * Same address as getUserDeniedAclsPerApplication plus /Autocomplete. The return type is a raw
     * Map, so callers get no generic type information.
     */
    @Override
    public Map getUserDeniedAclsPerApplicationAutoComplete(String userId, String companyId, String appId, int startIndex, int count, String filter, String sortBy, String sortOrder) throws FluigIdentityException {
        if (companyId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
        }
        if (userId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
        }
        if (appId == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "appId not provided.", "appId");
        }

        WebResource webResource = restClient.resource(RestUrls.getAScimUserInCompanyURI(credentials.getBaseUrl(), companyId, userId) + "/DeniedAcls/Applications/" + appId + "/Autocomplete");
        webResource = webResource.queryParam("startIndex", String.valueOf(startIndex))
                .queryParam("count", String.valueOf(count));

        if (filter != null) {
            webResource = webResource.queryParam("filter", filter);
        }
        if (sortBy != null) {
            webResource = webResource.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            webResource = webResource.queryParam("sortOrder", sortOrder);
        }

        ClientResponse response = apiExecutor.executeScimCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
        // Parsed with the raw Map.class, like the other two autocomplete methods, and assigned to
        // a Map<String, String> variable before being returned as a raw Map.
        Map<String, String> result = gson.fromJson(response.getEntity(String.class), Map.class);
        return result;
    }

}
