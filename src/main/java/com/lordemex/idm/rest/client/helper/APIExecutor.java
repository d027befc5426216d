/*
 * Sends REST calls through Jersey, authenticated in one of two modes chosen by the constructor:
 * the access token held by a credentials object, or an HTTP Basic value built from a user and
 * password. The three public execute methods build an Authorization header and pass it to
 * doMethodCall. doMethodCall maps the method name to a private helper, and the helpers serialize
 * bodies through getBodyEntity. executeCall retries up to ten times when the server reports an
 * expired access token, refreshing the token as it goes. executeScimCall and executeHttpBasicCall
 * make a single attempt. Responses that are not accepted as success become FluigIdentityException.
 */
package com.lordemex.idm.rest.client.helper;

import com.google.gson.Gson;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.Base64;
import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.exception.FluigIdentityError;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class APIExecutor {

    private final FluigIdentityCredentials credentials;
    private final String httpBasicAuthorization;
    private static final Gson gson = new Gson();
    /**
     * Only this error's message is used, as the substring that marks an expired-token reply in
     * executeCall.
     */
    private final FluigIdentityError accessTokenError = new FluigIdentityError(Response.Status.UNAUTHORIZED.getStatusCode(), "access token expired", null);

    /**
     * For executeCall and executeScimCall, which read the credentials' access token on every call,
     * so the credentials must already hold one.
     */
    public APIExecutor(FluigIdentityCredentials credentials) {
        this.credentials = credentials;
        this.httpBasicAuthorization = null;
    }

    /**
     * Credentials stay null here, so only executeHttpBasicCall can be used; the other execute
     * methods dereference them.
     */
    public APIExecutor(String user, String password) {
        this.credentials = null;
        // The Base64 of "user:password" is used as is for the header value; for example, user "a"
        // and password "b" give "a:b", which encodes to "YTpi".
        this.httpBasicAuthorization = new String(Base64.encode(user + ":" + password));
    }

    /**
     * Only status 200 counts as success; a 201, for instance, is treated as an error.
     */
    public ClientResponse executeHttpBasicCall(String httpMethod, WebResource webResource, Object entity, String requestType, String responseAccept) throws FluigIdentityException {
        WebResource.Builder webResourceBuilder = webResource.header("Authorization", this.httpBasicAuthorization);
        ClientResponse response = doMethodCall(httpMethod, webResourceBuilder, responseAccept, entity, requestType);
        if (response == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Method not supported: " + httpMethod, "HTTPMethod: " + httpMethod);
        }
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            String responseString = response.getEntity(String.class);
            System.out.println("RESPONSE CODE: " + response.getStatus());
            System.out.println("RESPONSE: " + responseString);
            // Statuses above 500 get a fixed message. Other errors, including 500 itself, carry
            // the response body as the message.
            if (response.getStatus() > 500) {
                throw new FluigIdentityException(response.getStatus(), "No response from remote server", "server unavailable");
            } else {
                throw new FluigIdentityException(response.getStatus(), responseString, "");
            }
        } else {
            return response;
        }
    }

    /**
     * Method names match case-insensitively. Any other name, such as "PATCH", leaves the response
     * null, and each caller turns that into a 400 exception.
     */
    public ClientResponse doMethodCall(String httpMethod, WebResource.Builder webResourceBuilder, String responseAccept, Object entity, String requestType) throws FluigIdentityException {
        ClientResponse response = null;
        if (httpMethod.equalsIgnoreCase("GET")) {
            response = doGet(webResourceBuilder, responseAccept);
        } else if (httpMethod.equalsIgnoreCase("POST")) {
            response = doPost(webResourceBuilder, entity, requestType, responseAccept);
        } else if (httpMethod.equalsIgnoreCase("PUT")) {
            response = doPut(webResourceBuilder, entity, requestType, responseAccept);
        } else if (httpMethod.equalsIgnoreCase("DELETE")) {
            response = doDelete(webResourceBuilder, responseAccept);
        }

        return response;
    }

    /**
     * Attempts are counted only after an expired-token error. The first two attempts refresh the
     * token only if it is already marked expired. From the third attempt on (count 2 and up), the
     * token is refreshed before every request. After ten expired-token errors the loop ends and a
     * 500 is thrown.
     */
    public ClientResponse executeCall(String httpMethod, WebResource webResource, Object entity, String requestType, String responseAccept) throws FluigIdentityException {
        int numberOfTries = 0;
        while (numberOfTries < 10) {
            if (credentials.getAccessToken().isExpired()) {
                this.credentials.refreshToken();
            }
            if (numberOfTries > 1) {
                // refresh the token to see if token refreshing fixes the
                // token expiration issue
                this.credentials.refreshToken();
            }

            // The access token string itself is the header value.
            WebResource.Builder webResourceBuilder = webResource.header("Authorization",
                    this.credentials.getAccessToken().getAccessToken());
            ClientResponse response = doMethodCall(httpMethod, webResourceBuilder, responseAccept, entity, requestType);
            if (response == null) {
                throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Method not supported: " + httpMethod, "HTTPMethod: " + httpMethod);
            }
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                return response;
            } else {
                String responseString = response.getEntity(String.class);
                System.out.println("RESPONSE CODE: " + response.getStatus());
                System.out.println("RESPONSE: " + responseString);
                if (response.getStatus() > 500) {
                    throw new FluigIdentityException(response.getStatus(), "No response from remote server", "server unavailable");
                } else {
                    // A body that is not valid JSON makes Gson throw JsonSyntaxException, which is
                    // not caught here and reaches the caller unchanged.
                    FluigIdentityError error = gson.fromJson(responseString, FluigIdentityError.class);
                    if (error == null) {
                        throw new FluigIdentityException(response.getStatus(), "Empty response from remote server", "");
                    }
                    // The error code tested is the one in the JSON body, not the HTTP status. Only
                    // a 401 or 404 whose message contains "access token expired" leads to a retry;
                    // every other error is thrown at once.
                    if ((error.getErrorCode() == Response.Status.UNAUTHORIZED.getStatusCode() || error.getErrorCode() == Response.Status.NOT_FOUND.getStatusCode()) && error.getErrorMessage() != null && error.getErrorMessage().contains(this.accessTokenError.getErrorMessage())) {
                        ++numberOfTries;
                        System.out.println(error.toString());
                        System.out.println("Seems like access token expired. Let's try it one more time (max tries are going to be 10). Try number: " + numberOfTries);
                    } else {
                        throw new FluigIdentityException(error.getErrorCode(), error.getErrorMessage(), error.getPossibleResponsibleField());
                    }
                }
            }
        }
        throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "System error occured", "Tried getting access token for atleast 10 times but didn't work ! :(");
    }

    /**
     * Makes one attempt, refreshing first only if the token is marked expired; both 200 and 201
     * count as success.
     */
    public ClientResponse executeScimCall(String httpMethod, WebResource webResource, Object entity, String requestType, String responseAccept) throws FluigIdentityException {

        if (this.credentials.getAccessToken().isExpired()) {
            this.credentials.refreshToken();
        }

        WebResource.Builder webResourceBuilder = webResource.header("Authorization",
                this.credentials.getAccessToken().getAccessToken());
        ClientResponse response = doMethodCall(httpMethod, webResourceBuilder, responseAccept, entity, requestType);
        if (response == null) {
            throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Method not supported: " + httpMethod, "HTTPMethod: " + httpMethod);
        }
        if (response.getStatus() != Response.Status.OK.getStatusCode() && response.getStatus() != Response.Status.CREATED.getStatusCode()) {
            int errorCode = response.getStatus();
            ListResponse listResponse = gson.fromJson(response.getEntity(String.class), ListResponse.class);
            if (listResponse == null) {
                throw new FluigIdentityException(errorCode, "Empty response from remote server", "");
            }
            // The error message from the list response fills both the message and the
            // responsible-field slot of the exception.
            throw new FluigIdentityException(errorCode, listResponse.getErrorMessage(), listResponse.getErrorMessage());
        }
        return response;
    }

    /**
     * A null entity sends a POST with no body, but the content type is still set; doPut follows
     * the same pattern.
     */
    private ClientResponse doPost(WebResource.Builder webResourceBuilder, Object entity, String requestType, String responseAccept) throws FluigIdentityException {
        ClientResponse response;
        if (entity == null) {
            response = webResourceBuilder.type(requestType).accept(responseAccept).post(ClientResponse.class);
        } else {
            response = webResourceBuilder.type(requestType).accept(responseAccept).post(ClientResponse.class, this.getBodyEntity(entity, requestType));
        }

        return response;
    }

    /**
     * GET and DELETE send no body and set only the accepted response type.
     */
    private ClientResponse doGet(WebResource.Builder webResourceBuilder, String responseAccept) throws FluigIdentityException {

        ClientResponse response = webResourceBuilder.accept(responseAccept).get(ClientResponse.class);

        return response;
    }

    private ClientResponse doPut(WebResource.Builder webResourceBuilder, Object entity, String requestType, String responseAccept) throws FluigIdentityException {
        ClientResponse response;
        if (entity == null) {
            response = webResourceBuilder.type(requestType).accept(responseAccept).put(ClientResponse.class);
        } else {
            response = webResourceBuilder.type(requestType).accept(responseAccept).put(ClientResponse.class, this.getBodyEntity(entity, requestType));
        }

        return response;
    }

    /**
     * Serializes to JSON unless the request type is text/plain or form-urlencoded
     * (case-insensitive) or the entity is already a String. A String passed with a JSON type is
     * therefore sent unchanged instead of being quoted a second time. A form entity is passed as
     * is for Jersey to encode.
     */
    private Object getBodyEntity(Object entity, String requestType) {
        Object finalEntity = null;
        if (!requestType.equalsIgnoreCase(MediaType.TEXT_PLAIN) && !requestType.equalsIgnoreCase(MediaType.APPLICATION_FORM_URLENCODED) && !String.class.isAssignableFrom(entity.getClass())) {
            finalEntity = gson.toJson(entity);
        } else {
            finalEntity = entity;
        }

        return finalEntity;
    }

    private ClientResponse doDelete(WebResource.Builder webResourceBuilder, String responseAccept) throws FluigIdentityException {
        ClientResponse response = webResourceBuilder.accept(responseAccept).delete(ClientResponse.class);

        return response;
    }
}
