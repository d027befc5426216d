package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.typeadapters.UserLiteTypeAdapter;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.FluigUser;
import com.lordemex.idm.common.extension.Resource;
import com.lordemex.idm.common.model.ApplicationDTO;
import com.lordemex.idm.common.model.BaseDTO;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.common.model.CustomFieldDTO;
import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.common.model.PendingOperationsDTO;
import com.lordemex.idm.common.model.RACResourcesDTO;
import com.lordemex.idm.common.model.ScheduledDeactivationDTO;
import com.lordemex.idm.common.model.SearchResults;
import com.lordemex.idm.common.model.UserApplicationLoginDTO;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;
import com.lordemex.idm.common.model.UserLiteDTO;
import com.lordemex.idm.common.util.RACDataTypeEnum;
import com.lordemex.idm.common.util.SortDirectionEnum;
import com.lordemex.idm.common.util.UserOrderByEnum;
import com.lordemex.idm.common.util.UserStatusEnum;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.CompanyUserService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.StringUtils;

/**
 * Client for the company-user endpoints. Each method checks some of its arguments locally and
 * throws FluigIdentityException with status 400 before any request. It then builds the URL from
 * the base URL in the credentials and converts the response body.
 */
public class CompanyUserServiceImpl implements CompanyUserService {

	private final FluigIdentityCredentials credentials;
	/**
	 * Shared by every instance of this class. Each call builds its own WebResource from it, so no
	 * per-request state is kept here.
	 */
	private static final Client restClient = ClientHelper.createClient();
	/**
	 * Gson instances are thread-safe and hold no per-call state, so one instance serves all
	 * methods except getAllUsers.
	 */
	private static final Gson gson = new Gson();
	private APIExecutor apiExecutor;
	
	/**
	 * Constructor of CompanyUserService.
	 * @param credentials Credentials used for the calls, including the base url.
	 */
	public CompanyUserServiceImpl(FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		// One executor per service instance, bound to the same credentials as the URLs built
		// below.
		this.apiExecutor = new APIExecutor(this.credentials);
	}
	
	/**
	 * Get Users Lite of Company.
	 * @param companyId Company id which the method will search.
	 * @param offset Index of user where search will begin
	 * @param pageSize Maximum quantity of users that will be returned.
	 * @param orderBy Criteria of order (FIRST_NAME when null)
	 * @param sortDirection Sort direction (ASCENDING when null)
	 * @return A list of UserLite of company.
	 * @throws FluigIdentityException
	 */
	@Override
	public SearchResults getAllUsers(String companyId, int offset, int pageSize, UserOrderByEnum orderBy, SortDirectionEnum sortDirection) throws FluigIdentityException{
		// The null defaults are applied before companyId is checked, so a missing sort criterion
		// or direction never causes an error.
		if(orderBy == null){
			orderBy = UserOrderByEnum.FIRST_NAME;
		}
		if(sortDirection == null){
			sortDirection = SortDirectionEnum.ASCENDING;
		}
		if(companyId == null){
			// The exception carries the HTTP 400 status, a message and the name of the argument
			// that was missing.
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUsersBaseURI(this.credentials.getBaseUrl(), companyId));
		
		// All four query parameters are always sent, and offset and pageSize go out unchecked. For
		// example, offset 20 and pageSize 10 with the defaults give
		// ?offset=20&pageSize=10&orderBy=FIRST_NAME&sortDirection=ASCENDING, the enums as written
		// by their toString().
		webResource = webResource.queryParam("offset", String.valueOf(offset)).queryParam("pageSize", String.valueOf(pageSize)).queryParam("orderBy", orderBy.toString()).queryParam("sortDirection", sortDirection.toString());
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		// The body is read once as a String, and Gson parses that text instead of reading the
		// stream.
		String json = response.getEntity(String.class);
		
		// A dedicated Gson is built for this call with UserLiteTypeAdapter registered for BaseDTO.
		// Any value that SearchResults declares as BaseDTO is then read through that adapter. The
		// shared gson has no such adapter, so it must not be used here.
		Gson current = new GsonBuilder().registerTypeAdapter(BaseDTO.class, new UserLiteTypeAdapter()).create();

		SearchResults results = current.fromJson(json, SearchResults.class);
		
		return results;
	}
	

	/**
	 * Get full User Company Account from company.
	 * @param companyId The ID of the company.
	 * @param userId User id which will be returned.
	 * @return UserCompanyAccount.
	 * @throws FluigIdentityException
	 */
	@Override
	public UserCompanyAccountDTO getUserById(String companyId, String userId) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUsersBaseURI(this.credentials.getBaseUrl(), companyId));
		// The userId becomes one path segment directly under the company users URI.
		webResource = webResource.path(userId);
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		UserCompanyAccountDTO uca = gson.fromJson(response.getEntity(String.class),UserCompanyAccountDTO.class);
		
		return uca;
	}

	/**
	 * Get the Full User Company account by e-mail address. 
	 * @param companyId The ID of the company.
	 * @param email User e-mail which will be returned.
	 * @return UserCompanyAccount.
	 * @throws FluigIdentityException
	 */
	@Override
	public UserCompanyAccountDTO getUserByEmail(String companyId, String email) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUsersBaseURI(this.credentials.getBaseUrl(), companyId));
		// The literal "email" segment keeps this lookup apart from getUserById, which puts the id
		// directly under the same base URI.
		webResource = webResource.path("email").path(email);
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		UserCompanyAccountDTO uca = gson.fromJson(response.getEntity(String.class),UserCompanyAccountDTO.class);
		return uca;
	}

	/**
	 * Create a User Company Account.
	 * @param companyId The ID of the company to Create a UserCompanyAccountDTO
	 * @param uca UserCompanyAccount which will be created.
	 * @param inviteIfExists True if want to invite users which is already created, otherwise, don't invite. 
	 * @return UserCompanyAccount.
	 * @throws FluigIdentityException
	 */
	@Override
	public UserCompanyAccountDTO createUser(String companyId, UserCompanyAccountDTO uca, boolean inviteIfExists) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		// The caller's object is modified, so the body always carries the companyId of the URL. A
		// null uca throws here, before any request is made.
		uca.setCompanyId(companyId);
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUsersBaseURI(this.credentials.getBaseUrl(), companyId));
		// inviteIfExists travels as the query parameter "invited", with the value "true" or
		// "false".
		webResource = webResource.queryParam("invited", String.valueOf(inviteIfExists));
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, uca, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		// The server's copy is returned as a new object. Apart from companyId, the argument keeps
		// its old state, for example it does not get the new id.
		uca = gson.fromJson(response.getEntity(String.class),UserCompanyAccountDTO.class);
		return uca;
	}

	/**
	 * Creates Batch of UserCompanyAccount. The parameter uca is a list of UserCompanyAccount  which will be created.
	 *  
	 * @param companyId The ID of the company to create a batch of users.
	 * @param uca List of User Company Accounts to be created.
	 * @return A map of UserLite divided by user status.
	 * @throws FluigIdentityException
	 */
	@Override
	public Map<UserStatusEnum, List<UserLiteDTO>> createUsersBatch(String companyId, List<UserCompanyAccountDTO> uca) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUsersBaseURI(this.credentials.getBaseUrl(), companyId));
		webResource = webResource.path("batch");
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, uca, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		// Gson needs the full generic type to read the map keys as UserStatusEnum and the values
		// as lists of UserLiteDTO. Without it, keys would stay strings and values would stay
		// generic maps.
		Type mapType = new TypeToken<Map<UserStatusEnum, List<UserLiteDTO>>>(){}.getType();

		Map<UserStatusEnum, List<UserLiteDTO>> results = gson.fromJson(response.getEntity(String.class),mapType);
		
		return results;
		
	}

	/**
	 * Updates the parameter UserCompanyAccount.
	 * @param companyId The ID of the company which the method will update the User.
	 * @param uca UserCompanyAccount which will be updated.
	 * @return The User updated,
	 * @throws FluigIdentityException
	 */
	@Override
	public UserCompanyAccountDTO updateUser(String companyId,UserCompanyAccountDTO uca) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		if(uca == null || uca.getId() == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "user or user id not provided.", "user or user id") ;
		}
		
		// The companyId in the URL and the one inside the body must agree, ignoring case. A body
		// with no companyId fails this check and is rejected. createUser overwrites the value
		// instead.
		if(!companyId.equalsIgnoreCase(uca.getCompanyId())){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId was not provided (or does not match) in userCompanyAccountDTO", "companyId: "+companyId+" | uca.companyId: "+uca.getCompanyId()) ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, uca.getId()));
		ClientResponse response = apiExecutor.executeCall(HttpMethod.PUT, webResource, uca, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		uca = gson.fromJson(response.getEntity(String.class),UserCompanyAccountDTO.class);
		
		return uca;
	}
	
	
	/**
	 * Activate the user in companyId which id is userId.
	 * @param companyId The ID of the company which the method will activate the User.
	 * @param userId User id.
	 * @return true if it was successfully activated, false otherwise. 
	 * @throws FluigIdentityException
	 */
	@Override
	public boolean activateUser(String companyId, String userId) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		webResource = webResource.path("activate");

		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, null, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN);
		
		// Boolean.parseBoolean gives true only for the text "true" in any case. Any other body,
		// including an empty one, is reported as false rather than as an error.
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		
		return success;
	}

	/**
	 * Deactivate the user in companyId which userId is userId.
	 * @param companyId The ID of the company which the method will deactivate the User.
	 * @param userId Id of user which will be deactivate.
	 * @return True if it was successfully deactivated, false otherwise.
	 * @throws FluigIdentityException
	 */
	@Override
	public boolean deactivateUser(String companyId, String userId) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		webResource = webResource.path("deactivate");
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, null, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN);
		
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		
		return success;
	}

	/**
	 * Creates Custom Field for users in Company defined by parameter companyId.
	 * @param companyId The ID of the company that will create the Custom Field.
	 * @param customField Custom Field which will be created.
	 * @return The custom field created.
	 * @throws FluigIdentityException
	 */
	@Override
	public CustomFieldDTO createUserCustomField(String companyId, CustomFieldDTO customField) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getUserCustomFieldsBaseURI(this.credentials.getBaseUrl(), companyId));
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, customField, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		customField = gson.fromJson(response.getEntity(String.class), CustomFieldDTO.class);
		
		return customField;
	}
	
	/**
	 * Updates Custom Field defined by "customField" parameter of companyId.
	 * @param companyId The ID of the company that will create the Custom Field.
	 * @param customField Custom Field which will be updated.
	 * @return The custom field updated.
	 * @throws FluigIdentityException
	 */
	@Override
	public CustomFieldDTO updateUserCustomField(String companyId, CustomFieldDTO customField) throws FluigIdentityException {
		// The field name becomes a path segment, so it must be non-empty. A null customField
		// throws on getName() instead of producing the 400 error.
		if(companyId == null || customField.getName() == null || customField.getName().isEmpty()){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId or customFieldName not provided.", "companyId OR customFieldName") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getUserCustomFieldsBaseURI(this.credentials.getBaseUrl(), companyId));
		// The URL identifies the field by the name inside the body, so the name cannot be changed
		// through this call.
		webResource = webResource.path(customField.getName());
		ClientResponse response = apiExecutor.executeCall(HttpMethod.PUT, webResource, customField, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		customField = gson.fromJson(response.getEntity(String.class), CustomFieldDTO.class);
		
		return customField;
	}
	

	/**
	 * Get the custom field defined as customFieldName in company defined as parameter.
	 * @param companyId The ID of the company that defines that custom field.
	 * @param customFieldName Name of Custom Field which will be returned.
	 * @return The CustomField get.
	 * @throws FluigIdentityException
	 */
	@Override
	public CustomFieldDTO getUserCustomField(String companyId, String customFieldName) throws FluigIdentityException {
		if(companyId == null || customFieldName == null || customFieldName.isEmpty()){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId or customFieldName not provided.", "companyId OR customFieldName") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getUserCustomFieldsBaseURI(this.credentials.getBaseUrl(), companyId));
		webResource = webResource.path(customFieldName);
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		CustomFieldDTO customField = gson.fromJson(response.getEntity(String.class), CustomFieldDTO.class);
		
		return customField;
	}

	/**
	 * Get all custom fields of Company identified by the parameter companyId.
	 * @param companyId The ID of the company that defines that custom field.
	 * @return A Map of Custom Fields of company.
	 * @throws FluigIdentityException
	 */
	@Override
	public Map<String, CustomFieldDTO> getAllUserCustomFields(String companyId) throws FluigIdentityException {
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId or customFieldName not provided.", "companyId OR customFieldName") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getUserCustomFieldsBaseURI(this.credentials.getBaseUrl(), companyId));
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);

		Type mapType = new TypeToken<Map<String, CustomFieldDTO>>(){}.getType();
		
		Map<String, CustomFieldDTO> customFields = gson.fromJson(response.getEntity(String.class), mapType);
		
		return customFields;
	}
	
	/**
	 * Delete custom field defined as customFieldName.
	 * @param companyId The ID of the company that defines that custom field.
	 * @param customFieldName Custom field name which will be deleted.
	 * @return True if it was successfully deleted, false otherwise.
	 * @throws FluigIdentityException
	 */
	@Override
	public boolean deleteUserCustomField(String companyId, String customFieldName) throws FluigIdentityException {
		
		if(companyId == null || customFieldName == null || customFieldName.isEmpty()){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId or customFieldName not provided.", "companyId OR customFieldName") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getUserCustomFieldsBaseURI(this.credentials.getBaseUrl(), companyId));
		webResource = webResource.path(customFieldName);
		
		// The reply is read as plain text and interpreted as a boolean. Nothing is deserialized.
		ClientResponse response = apiExecutor.executeCall(HttpMethod.DELETE, webResource, null, null, MediaType.TEXT_PLAIN);
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		return success;
	}
	
	/**
	 * Associates the value in parameter "customFieldValue" to the custom field defined by parameter "customFieldName".
	 * @param companyId The ID of the company that defines that custom field.
	 * @param userId User id which the custom field will was updated.
	 * @param customFieldName Custom field name.
	 * @param customFieldValue Value of custom field.
	 * @return True if it was successfully updated, false otherwise.
	 * @throws FluigIdentityException
	 */
	@Override
	public boolean updateCustomFieldForUser(String companyId, String userId, String customFieldName, String customFieldValue) throws FluigIdentityException {
		if(companyId == null || customFieldName == null || customFieldName.isEmpty() || userId==null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId or customFieldName not provided.", "companyId OR customFieldName") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		
		webResource = webResource.path("custom-fields").path(customFieldName);
		
		// The value is sent as the raw plain-text body, not as JSON.
		ClientResponse response = apiExecutor.executeCall(HttpMethod.PUT, webResource, customFieldValue, MediaType.TEXT_PLAIN, MediaType.TEXT_PLAIN);
		
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		
		return success;
	}

	/**
	 * Get all applications logins of the userId parameter of company identified by the parameter companyId.
	 * @param companyId The ID of the company to which the app belongs to.
	 * @param userId User id.
	 * @return List of Application Login.
	 * @throws FluigIdentityException
	 */
	@Override
	public List<UserApplicationLoginDTO> getUserApplicationLogins(String companyId, String userId) throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		
		webResource = webResource.path("app-logins");
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		Type listType = new TypeToken<List<UserApplicationLoginDTO>>(){}.getType();
		
		// The TypeToken keeps the element type, so each entry becomes a UserApplicationLoginDTO
		// and not a generic map.
		List<UserApplicationLoginDTO> uals = gson.fromJson(response.getEntity(String.class), listType);
		
		return uals;
	}

	/**
	 * Get the application login identified by "appId" of userid in company identified by the parameter "companyId"
	 * @param companyId The ID of the company to which the app belongs to.
	 * @param userId User id.
	 * @param appId App id which their login information want to get.
	 * @return The application login of the user.
	 * @throws FluigIdentityException
	 */
	@Override
	public UserApplicationLoginDTO getUserApplicationLogin(String companyId, String userId, String appId) throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		
		webResource = webResource.path("app-logins").path(appId);
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		UserApplicationLoginDTO ual = gson.fromJson(response.getEntity(String.class), UserApplicationLoginDTO.class);
		
		return ual;

	}

	/**
	 * Updates the application login identified by "appId" of userid in company identified by the parameter "companyId".
	 * @param companyId The ID of the company to which the app belongs to.
	 * @param userId User id.
	 * @param appId Id of the app that will have its login updated.
	 * @param username New username of the login.
	 * @param password New password of the login.
	 * @param executablePath Path of application.
	 * @return True if it was successfully updated, false otherwise.
	 * @throws FluigIdentityException
	 */
	@Override
	public boolean updateUserApplicationLogin(String companyId, String userId, String appId, String username, String password, String executablePath) throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		
		webResource = webResource.path("app-logins").path(appId);
		
		// Only arguments that are not null go into the form, so a null argument is left out of the
		// request instead of being sent empty. For example, only a username gives the body
		// "username=bob".
		MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
		
		if(username != null){
			formData.add("username", username);	
		}
		
		if(password != null){
			formData.add("password", password);	
		}
		
		if(executablePath != null){
			formData.add("executablePath", executablePath);	
		}
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.PUT, webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.TEXT_PLAIN);
		
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		
		return success;
	}
	
	/**
	 * Get all applications which is assigned to user by companyId.
	 * @param companyId The id of company that search for the applications.
	 * @param userId User id which the method will get applications.
	 * @return List of Applications.
	 * @throws FluigIdentityException
	 */
	@Override
	public List<ApplicationDTO> getApplicationsAssignedToUser(String companyId, String userId) throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		webResource = webResource.path("applications");
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		Type listType = new TypeToken<List<ApplicationDTO>>(){}.getType();
		
		List<ApplicationDTO> apps = gson.fromJson(response.getEntity(String.class), listType);
		
		return apps;
	}

	/**
	 * Get the application identified by "appId" assigned to user in company using the "companyId" parameter.
	 * @param companyId The id of company that search for the application.
	 * @param userId User id which the method will get the application.
	 * @param appId Application id which will be returned.
	 * @return Application.
	 * @throws FluigIdentityException
	 */
	@Override
	public ApplicationDTO getApplicationAssignedToUser(String companyId, String userId, String appId) throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		webResource = webResource.path("applications").path(appId);
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		ApplicationDTO app = gson.fromJson(response.getEntity(String.class), ApplicationDTO.class);
		
		return app;
	}

	/**
	 * Assign the application identified by "appId" to a user in company identified by "companyId".
	 * @param companyId The id of the company to which the user belongs to.
	 * @param userId User id.
	 * @param appId Application id which will be assigned to user.
	 * @return True if it was successfully assigned, false otherwise.
	 * @throws FluigIdentityException
	 */
	@Override
	public boolean assignApplicationToUser(String companyId, String userId, String appId) throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		
		webResource = webResource.path("applications");
		
		// The application id travels as the plain-text body, not as a path segment as it does when
		// reading an assigned application.
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, appId, MediaType.TEXT_PLAIN, MediaType.TEXT_PLAIN);
		
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		
		return success;
	}

	/**
	 * Get all groups that a user is assigned.
	 * @param companyId The id of the company.
	 * @param userId User id.
	 * @return  List of groups which the user are assigned by "companyId".
	 * @throws FluigIdentityException
	 */
	@Override
	public List<GroupDTO> getGroupsAssignedToUser(String companyId, String userId) throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		webResource = webResource.path("groups");
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		Type listType = new TypeToken<List<GroupDTO>>(){}.getType();
		
		List<GroupDTO> groups = gson.fromJson(response.getEntity(String.class), listType);
		
		return groups;	
	}

	/**
	 * Adds a scheduled deactivation for a user.
	 * @param userId User id.
	 * @param companyId Company id which the user is assigned to.
	 * @param scheduledDeactivation Scheduled deactivation object which will be added to user.
	 * @return The Scheduled Deactivation added to user.
	 * @throws FluigIdentityException
	 */
	@Override
	public ScheduledDeactivationDTO addScheduledDeactivation(String userId, String companyId, ScheduledDeactivationDTO scheduledDeactivation) throws FluigIdentityException{
		// StringUtils.isBlank rejects null, empty and whitespace-only values. That is stricter
		// than the plain null checks in the company methods. These scheduled-deactivation methods
		// take userId before companyId, while the URI helper takes companyId first.
		if(StringUtils.isBlank(userId) || StringUtils.isBlank(companyId)){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId OR companyId are not provided (null or empty).", "userId OR companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserScheduledDeactivationURI(this.credentials.getBaseUrl(), companyId, userId));
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, scheduledDeactivation, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		scheduledDeactivation = gson.fromJson(response.getEntity(String.class), ScheduledDeactivationDTO.class);
		
		return scheduledDeactivation;
	}

	/**
	 * Removes a scheduled deactivation for a user.
	 * @param userId User id.
	 * @param companyId Company id which the user is assigned to.
	 * @param deactivationId Scheduled deactivation id which will be removed.
	 * @return True if it was successfully removed, false otherwise.
	 * @throws FluigIdentityException
	 */
	@Override
	public boolean removeScheduledDeactivation(String userId, String companyId, String deactivationId) throws FluigIdentityException{
		if(StringUtils.isBlank(userId) || StringUtils.isBlank(companyId) || StringUtils.isBlank(deactivationId)){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId, companyId OR deactivationId are not provided (null or empty).", "userId OR companyId OR deactivationId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserScheduledDeactivationURI(this.credentials.getBaseUrl(), companyId, userId));
		webResource = webResource.path(deactivationId);
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.DELETE, webResource, null, null, MediaType.TEXT_PLAIN);
		
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		
		return success;
		
	}

	/**
	 * Updates a scheduled deactivation for a user.
	 * @param userId User id.
	 * @param companyId Company id which the user is assigned to.
	 * @param scheduledDeactivation Scheduled deactivation object which will be updated.
	 * @return The scheduled deactivation updated.
	 * @throws FluigIdentityException
	 */
	@Override
	public ScheduledDeactivationDTO updateScheduledDeactivation(String userId, String companyId, ScheduledDeactivationDTO scheduledDeactivation) throws FluigIdentityException{
		if(StringUtils.isBlank(userId) || StringUtils.isBlank(companyId)){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId OR companyId are not provided (null or empty).", "userId OR companyId") ;
		}
		
		// The deactivation id selects the resource in the URL, so an update without an id cannot
		// be addressed.
		if(scheduledDeactivation.getId() == null || scheduledDeactivation.getId().isEmpty()){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "scheduled deactivation does not have an id (null or empty string)", "id") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserScheduledDeactivationURI(this.credentials.getBaseUrl(), companyId, userId));
		// The URL id is taken from the object itself, so the body and the URL always name the same
		// deactivation.
		webResource = webResource.path(scheduledDeactivation.getId());
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.PUT, webResource, scheduledDeactivation, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		scheduledDeactivation = gson.fromJson(response.getEntity(String.class), ScheduledDeactivationDTO.class);
		
		return scheduledDeactivation;
		
	}

	/**
	 * Get a scheduled deactivation for a user.
	 * @param userId User id.
	 * @param companyId Company id which the user is assigned to.
	 * @param deactivationId Scheduled deactivation id which will be returned.
	 * @return The scheduled deactivation added by user.
	 * @throws FluigIdentityException
	 */
	@Override
	public ScheduledDeactivationDTO getScheduledDeactivation(String userId, String companyId, String deactivationId) throws FluigIdentityException{
		if(StringUtils.isBlank(userId) || StringUtils.isBlank(companyId) || StringUtils.isBlank(deactivationId)){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId, companyId OR deactivationId are not provided (null or empty).", "userId OR companyId OR deactivationId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserScheduledDeactivationURI(this.credentials.getBaseUrl(), companyId, userId));
		webResource = webResource.path(deactivationId);
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		ScheduledDeactivationDTO scheduledDeactivation = gson.fromJson(response.getEntity(String.class), ScheduledDeactivationDTO.class);
		
		return scheduledDeactivation;
		
	}

	/**
	 * Get all scheduled deactivations of a user.
	 * @param userId User id.
	 * @param companyId Company id which the user is assigned to.
	 * @return List of scheduled deactivation set in user.
	 * @throws FluigIdentityException
	 */
	@Override
	public List<ScheduledDeactivationDTO> getAllScheduledDeactivations(String userId, String companyId) throws FluigIdentityException{
		if(StringUtils.isBlank(userId) || StringUtils.isBlank(companyId)){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId OR companyId are not provided (null or empty).", "userId OR companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserScheduledDeactivationURI(this.credentials.getBaseUrl(), companyId, userId));
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		Type listType = new TypeToken<List<ScheduledDeactivationDTO>>(){}.getType();
		
		List<ScheduledDeactivationDTO> scheduledDeactivations = gson.fromJson(response.getEntity(String.class), listType);
		
		return scheduledDeactivations;
	}

	/**
	 * Gets the list of company contexts that the user has access to a determined application.
	 * @param companyId Company id which the user is assigned to.
	 * @param userId User id.
	 * @param appId App id which has the contexts.
	 * @return List of contexts which user has access to an application.
	 * @throws FluigIdentityException
	 */
	@Override
	public List<CompanyDTO> getCompanyContextsOfUserAssignedApp(String companyId, String userId, String appId) throws FluigIdentityException{
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		// The contexts sit three segments below the user: applications, the app id, then
		// company-contexts.
		webResource = webResource.path("applications").path(appId).path("company-contexts");
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		Type listType = new TypeToken<List<CompanyDTO>>(){}.getType();
		
		List<CompanyDTO> contexts = gson.fromJson(response.getEntity(String.class), listType);
		
		return contexts;
	}
	
	/**
	 * Requests a SAML assertion for the bearer token flow of an application assigned to the user.
	 * @param companyId Company id which the user is assigned to.
	 * @param userId User id.
	 * @param appId App id.
	 * @param recipient Recipient of the assertion.
	 * @param audience Audience of the assertion.
	 * @return The assertion as returned by the server (XML).
	 * @throws FluigIdentityException
	 */
	@Override
	public String getAssertionForSamlBearerToken(String companyId, String userId, String appId, String recipient, String audience) throws FluigIdentityException{
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		webResource = webResource.path("applications").path(appId).path("assertion-saml-bearer-token");
		
		// Both form fields are added even when null, unlike updateUserApplicationLogin, which
		// skips null values.
		MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
		formData.add("recipient", recipient);
		formData.add("audience", audience);
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_XML);
		
		// The XML assertion is returned as raw text, without parsing or checks.
		String assertion = response.getEntity(String.class);
		
		return assertion;		
	}

	/**
	 * Validates the e-mail and password of a user in the company.
	 * @param companyId Company id.
	 * @param email User e-mail.
	 * @param password User password.
	 * @return True if the server accepted the credentials, false otherwise.
	 * @throws FluigIdentityException
	 */
	@Override
	public boolean validade(String companyId, String email, String password) throws FluigIdentityException{
		if(companyId == null){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUsersBaseURI(this.credentials.getBaseUrl(), companyId));
		webResource = webResource.path("validate");
		
		// The credentials are sent as a form body, not in the URL, so they do not appear in the
		// path or query string.
		MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
		formData.add("email", email);
		formData.add("password", password);
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.TEXT_PLAIN);
		
		// Boolean.valueOf(String) follows the same rule as parseBoolean: only "true", ignoring
		// case, gives true.
		boolean success = Boolean.valueOf(response.getEntity(String.class));
		
		return success;
	}

	/**
	 * Fetches the pending operations of a user for one application. Each operation's data arrives
	 * untyped, so it is converted to the concrete type named by its data type. The list is
	 * returned in the order the server sent it.
	 */
	@Override
	public List<PendingOperationsDTO> getPendingUserOperationsForApplication(String companyId, String userId, String appId) throws FluigIdentityException {
		List<PendingOperationsDTO> userPendingOperationsList;
		
		if(StringUtils.isBlank(userId) || StringUtils.isBlank(companyId) || StringUtils.isBlank(appId)){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId OR companyId OR appId are not provided (null or empty).", "userId OR companyId OR appId") ;
		}		
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		// The pending operations sit under the application of this user. The path mirrors the one
		// used to clear them.
		webResource = webResource.path("applications").path(appId).path("pending-user-operations");
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.GET, webResource, null, null, MediaType.APPLICATION_JSON);
		
		Type listType = new TypeToken<List<PendingOperationsDTO>>(){}.getType();
		
		List<PendingOperationsDTO> returnedUserPendingOperationsList = gson.fromJson(response.getEntity(String.class), listType);
		
		// The returned list is new, but it holds the same operation objects, with their data
		// replaced in place.
		userPendingOperationsList = new ArrayList<PendingOperationsDTO>();
		
		// Re-read each operation's generic data as the concrete type given by its data type
		for(PendingOperationsDTO pendingOp: returnedUserPendingOperationsList){
			// Gson reads the untyped data field as generic maps, lists, strings and numbers.
			// Writing it back to JSON and reading it again with the concrete type turns it into
			// real objects. A data type that is missing or unknown here (Gson leaves it null) keeps
			// the generic data, as the default branch does.
			RACDataTypeEnum dataType = pendingOp.getDataType();
			if (dataType == null) {
				userPendingOperationsList.add(pendingOp);
				continue;
			}
			
			switch (dataType){
				case FLUIG_USER:
						FluigUser user = gson.fromJson(gson.toJson(pendingOp.getData()), FluigUser.class);
						pendingOp.setData(user);
						break;
				case USER_ID:
						String fluigUserId = gson.fromJson(gson.toJson(pendingOp.getData()), String.class);
						pendingOp.setData(fluigUserId);
						break;		
				case RESOURCES_LIST:
						// A TypeToken is needed because the element type of a generic list is
						// erased at runtime. Without it, the elements would stay generic maps
						// instead of Resource objects.
						Type resourceListType = new TypeToken<ArrayList<Resource>>(){}.getType();
						// The raw List holds Resource elements built through the TypeToken above.
						List resourcesList = gson.fromJson(gson.toJson(pendingOp.getData()), resourceListType);
						pendingOp.setData(resourcesList);
						break;
				case RAC_RESOURCES_DTO:
						RACResourcesDTO racResourcesDTO = gson.fromJson(gson.toJson(pendingOp.getData()), RACResourcesDTO.class);
						pendingOp.setData(racResourcesDTO);
						break;
				case RAC_RESOURCES_DTO_LIST:
						// Same round trip as RESOURCES_LIST, with RACResourcesDTO elements.
						Type racResourcesListType = new TypeToken<ArrayList<RACResourcesDTO>>(){}.getType();
						List racResourcesList = gson.fromJson(gson.toJson(pendingOp.getData()), racResourcesListType);
						pendingOp.setData(racResourcesList);
						break;	
				// Any other data type keeps the generic form Gson produced, so callers must not
				// assume a concrete class for it.
				default:
						break;
			}
			
			
			// Every operation is kept, whether or not its data was converted.
			userPendingOperationsList.add(pendingOp);
		}
		
		return userPendingOperationsList;

	}

	/**
	 * Clears the listed pending operations of a user for one application. The id list is sent as a
	 * JSON array body.
	 */
	@Override
	public boolean clearPendingUserOperationsForApplication(String companyId,String userId, String appId,List<String> operationIdList) throws FluigIdentityException{
		if(StringUtils.isBlank(userId) || StringUtils.isBlank(companyId) || StringUtils.isBlank(appId)){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId OR companyId OR appId are not provided (null or empty).", "userId OR companyId OR appId") ;
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUserURI(this.credentials.getBaseUrl(), companyId, userId));
		// The path differs from the one used to read the operations: it ends in
		// clear-user-app-operations, and the request is a POST.
		webResource = webResource.path("applications").path(appId).path("clear-user-app-operations");
		
		// The reply is requested as plain text and parsed as a boolean, so anything but "true"
		// counts as failure.
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, operationIdList, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN);
		
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		
		return success;
	}
	
	/**
	 * Asks the server to start the password reset for an e-mail address. Only the e-mail is
	 * checked here.
	 */
	@Override
	public boolean forgotPassword(String companyId, String email) throws FluigIdentityException {
		if(StringUtils.isBlank(email)){
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "email was not provided (null or empty).", "email");
		}
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyUsersBaseURI(this.credentials.getBaseUrl(), companyId));
		
		// The e-mail is a path segment placed before "forgot-password", and the request has no
		// body.
		webResource = webResource.path(email).path("forgot-password");
		
		ClientResponse response = apiExecutor.executeCall(HttpMethod.POST, webResource, null, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		// JSON is accepted, but the body is read as text. Only a literal true, ignoring case,
		// gives true.
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		
		return success;
	}
}
