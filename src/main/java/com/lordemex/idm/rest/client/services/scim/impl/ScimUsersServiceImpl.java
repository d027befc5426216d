/*
 * Provisions users into one application of a company, either singly or as a batch. Both calls POST
 * JSON to the user-resources URL built from the credentials' base URL and the company and app ids,
 * sent through this instance's APIExecutor. Replies are decoded with a plain Gson that has no
 * custom adapters. The single call returns the user as read back from the reply, and the batch
 * returns users grouped by status.
 */
package com.lordemex.idm.rest.client.services.scim.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.FluigUser;
import com.lordemex.idm.common.util.UserStatusEnum;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.scim.ScimUsersService;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ScimUsersServiceImpl implements ScimUsersService {
  private final FluigIdentityCredentials credentials;

  private static final Client restClient = ClientHelper.createClient();

  /**
   * Plain Gson with no registered adapters, so the status keys of the batch reply are resolved by
   * Gson's default enum handling.
   */
  private static final Gson gson = new Gson();

  private APIExecutor apiExecutor;

  public ScimUsersServiceImpl(FluigIdentityCredentials credentials) {
    this.credentials = credentials;
    this.apiExecutor = new APIExecutor(this.credentials);
  }

  @Override
  public FluigUser provisionUser(String companyId, String appId, FluigUser user,
      boolean inviteIfExists) throws FluigIdentityException {

    // companyId is required, and the exception carries status 400 and names the missing field.
    if (companyId == null) {
      throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(),
          "companyId not provided.", "companyId");
    }
    // Mutates the caller's user object so the body's companyId matches the company in the URL.
    user.setCompanyId(companyId);

    WebResource webResource = restClient.resource(RestUrls
        .getScimNewUserResourcesBaseURI(this.credentials.getBaseUrl(), companyId,
            appId));

    // Sent as "true" or "false" under the query name "invited".
    webResource =
        webResource.queryParam("invited", String.valueOf(inviteIfExists));

    ClientResponse response =
        this.apiExecutor.executeCall("POST", webResource, user,
            MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

    // The returned user is a new object decoded from the reply, and the caller's object keeps only
    // the companyId change.
    user =
        gson.fromJson(response.getEntity(String.class), FluigUser.class);

    return user;
  }

  @Override
  public Map<UserStatusEnum, List<FluigUser>> provisionUserInBulk(String companyId, String appId,
      List<FluigUser> users) throws FluigIdentityException {

    // Unlike provisionUser, the users' companyId is not set here, so the list is posted as given.
    if (companyId == null) {
      throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(),
          "companyId not provided.", "companyId");
    }

    WebResource webResource = restClient.resource(RestUrls
        .getScimNewUserResourcesBaseURI(this.credentials.getBaseUrl(), companyId,
            appId));

    // The batch endpoint is the single-user URL with a "Batch" segment appended.
    webResource = webResource.path("Batch");

    ClientResponse response =
        this.apiExecutor.executeCall("POST", webResource, users,
            MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

    // The TypeToken keeps both type arguments, so keys decode to UserStatusEnum and values to
    // FluigUser lists.
    Type mapType = new TypeToken<Map<UserStatusEnum, List<FluigUser>>>() {}.getType();

    Map<UserStatusEnum, List<FluigUser>> results =
        gson.fromJson(response.getEntity(String.class), mapType);

    return results;
  }
}
