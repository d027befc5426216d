/*
 * Wraps the remote group endpoints of one company. Each method checks its ids, builds a Jersey
 * WebResource from RestUrls and the base URL held by the credentials, and hands the HTTP verb,
 * body and media types to this instance's APIExecutor. It then turns the response body text into a
 * GroupDTO, a list, a boolean or a ReturnMessageEnum. The Jersey client and Gson instance are
 * static and shared by every instance, while the credentials and executor belong to each instance.
 * Each method makes one request, and the methods need no order among themselves.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.common.util.ReturnMessageEnum;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.CompanyGroupService;

import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class CompanyGroupServiceImpl implements CompanyGroupService {
	
	private final FluigIdentityCredentials credentials;
	/**
	 * Created once when the class loads and shared by all instances; a fresh WebResource is built
	 * from it on every call.
	 */
	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new Gson();
	/**
	 * Built in the constructor from the same credentials, so every call made through it uses this
	 * instance's account.
	 */
	private APIExecutor apiExecutor;
	
	public CompanyGroupServiceImpl(FluigIdentityCredentials credentials) {
	       this.credentials = credentials;
	       apiExecutor = new APIExecutor(this.credentials);
	}

	@Override
	public List<GroupDTO> getGroups(String companyId) throws FluigIdentityException {
		// Only a null companyId is refused, with a 400 code, before any request is built; an empty
		// string is not checked here.
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupsBaseURI(credentials.getBaseUrl(), companyId));
		// GET with no body and no content type, asking for JSON in reply.
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
		
		//deserializing list<GroupDTO>
		Type listType = new TypeToken<List<GroupDTO>>(){}.getType();
		// The TypeToken keeps the generic element type, which List.class alone would lose, so Gson
		// builds GroupDTO elements rather than maps.
		List<GroupDTO> groups = gson.fromJson(response.getEntity(String.class), listType);
		
		return groups;
	}

	@Override
	public GroupDTO createGroup(String companyId, GroupDTO group) throws FluigIdentityException {
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		//set companyId on the group before sending it
		group.setCompanyId(companyId);
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupsBaseURI(credentials.getBaseUrl(), companyId));
		// The body is the caller's own object, now holding the path companyId; the reply becomes a
		// new GroupDTO that replaces only the local reference, so fields the server sets appear in
		// the returned object, not in the argument.
		ClientResponse response = apiExecutor.executeCall("POST", webResource, group, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		//deserializing GroupDTO
		group = gson.fromJson(response.getEntity(String.class), GroupDTO.class);
		return group;
	}

	@Override
	public GroupDTO getGroup(String companyId, String groupId) throws FluigIdentityException {
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		// The single-group URL combines companyId and groupId; groupId is passed on as given,
		// without a check of its own.
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupURI(credentials.getBaseUrl(), companyId, groupId));
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
				
		//deserializing GroupDTO
		GroupDTO group = gson.fromJson(response.getEntity(String.class), GroupDTO.class);
		return group;
	}

	@Override
	public GroupDTO updateGroup(String companyId, GroupDTO group) throws FluigIdentityException {
		// Besides companyId, the group must carry a non-empty id, because that id, not a separate
		// argument, names the group in the URL.
		if(companyId == null || group.getId() == null || group.getId().isEmpty()) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId and/or groupId not provided.","companyId/groupId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupURI(credentials.getBaseUrl(), companyId, group.getId()));
		// PUT sends the whole group as JSON and expects the stored group back as JSON.
		ClientResponse response = apiExecutor.executeCall("PUT", webResource, group, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		//deserializing GroupDTO
		group = gson.fromJson(response.getEntity(String.class), GroupDTO.class);
		return group;
	}

	@Override
	public boolean deleteGroup(String companyId, String groupId)
			throws FluigIdentityException {
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupURI(credentials.getBaseUrl(), companyId, groupId));
		ClientResponse response = apiExecutor.executeCall("DELETE", webResource, null, null, MediaType.TEXT_PLAIN);
		
		//return boolean value
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		// Boolean.parseBoolean yields true only for the text "true", ignoring case; any other
		// body, including an empty one, reads as false.
		return success;
	}

	@Override
	public ReturnMessageEnum addUserToGroup(String companyId,
			String groupId, String userId) throws FluigIdentityException {
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupURI(credentials.getBaseUrl(), companyId, groupId));
		// The user endpoint is the group URL plus "/users"; the userId is the plain-text POST
		// body, not part of the path.
		webResource = webResource.path("users");
		ClientResponse response = apiExecutor.executeCall("POST", webResource, userId, MediaType.TEXT_PLAIN, MediaType.TEXT_PLAIN);
		
		//return ReturnMessageEnum
		ReturnMessageEnum returnMsg = ReturnMessageEnum.valueOf(response.getEntity(String.class));
		// valueOf needs the body to match a constant name exactly; any other text throws
		// IllegalArgumentException rather than FluigIdentityException.
		return returnMsg;
	}

	@Override
	public ReturnMessageEnum removeUserFromGroup(String companyId,
			String groupId, String userId) throws FluigIdentityException {
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupURI(credentials.getBaseUrl(), companyId, groupId));
		// For removal the userId goes into the path as group/users/{userId}, and the DELETE
		// carries no body.
		webResource = webResource.path("users").path(userId);
		ClientResponse response = apiExecutor.executeCall("DELETE", webResource, null, null, MediaType.TEXT_PLAIN);
		
		//return ReturnMessageEnum
		ReturnMessageEnum returnMsg = ReturnMessageEnum.valueOf(response.getEntity(String.class));
		return returnMsg;	
	}

	@Override
	public boolean addUsersToGroup(String companyId, String groupId, List<String> userIds) throws FluigIdentityException {
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupURI(credentials.getBaseUrl(), companyId, groupId));
		webResource = webResource.path("users");
		// Batch adds go to group/users/batch with the id list sent as a JSON array, while the
		// answer comes back as plain text read as a boolean.
		webResource = webResource.path("batch");
		ClientResponse response = apiExecutor.executeCall("POST", webResource, userIds, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN);
		
		//return boolean value
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		return success;
	}

	@Override
	public boolean addAppToGroup(String companyId, String groupId, String appId) throws FluigIdentityException {
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyGroupURI(credentials.getBaseUrl(), companyId, groupId));
		webResource = webResource.path("apps");
		// The appId is the plain-text body of a POST to group/apps; the reply is read like the
		// other boolean replies.
		ClientResponse response = apiExecutor.executeCall("POST", webResource, appId, MediaType.TEXT_PLAIN, MediaType.TEXT_PLAIN);
		
		//return boolean value
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		return success;
	}

}
