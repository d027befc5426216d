/*
 * Client for the per-company directory endpoints. It lists, creates, reads, updates and deletes
 * directory configurations, reads their groups and organizational units, and provisions, finds and
 * removes their users. Each method rejects a null companyId, builds a URL with RestUrls from the
 * credentials' base URL and appends sub-paths. It then sends the call through the APIExecutor and
 * parses the reply with a plain Gson, or reads it as a boolean. The Jersey client and Gson are
 * static and shared, while credentials and the executor are fixed per instance. Create and
 * provision calls write companyId into the caller's DTO before sending it.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.ADDetailDTO;
import com.lordemex.idm.common.model.ADUserDTO;
import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.CompanyDirectoryService;

import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

public class CompanyDirectoryServiceImpl implements CompanyDirectoryService {

	private final FluigIdentityCredentials credentials;

	private static final Client restClient = ClientHelper.createClient();

	private static final Gson gson = new Gson();

	/**
	 * Created from the credentials in the constructor and reused for every request of this
	 * instance.
	 */
	private APIExecutor apiExecutor;

	public CompanyDirectoryServiceImpl(final FluigIdentityCredentials credentials) {
		this.credentials = credentials;
		this.apiExecutor = new APIExecutor(this.credentials);
	}

	@Override
	public List<ADDetailDTO> getActiveDirectories(final String companyId)
			throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADsBaseURI(this.credentials.getBaseUrl(), companyId));
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		// The TypeToken keeps ADDetailDTO as the element type; an empty body gives null rather
		// than an empty list.
		Type listType = new TypeToken<List<ADDetailDTO>>() {
		}.getType();
		List<ADDetailDTO> ads = gson.fromJson(response.getEntity(String.class), listType);
		return ads;
	}

	@Override
	public ADDetailDTO createActiveDirectory(final String companyId,
			ADDetailDTO ad) throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// The caller's DTO is changed in place, so its companyId always matches the URL it is
		// posted to.
		ad.setCompanyId(companyId);
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADsBaseURI(this.credentials.getBaseUrl(), companyId));
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.POST,
				webResource, ad, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		// Returns the server's copy as a new object; the caller's DTO keeps only the companyId set
		// above.
		ad = gson.fromJson(response.getEntity(String.class), ADDetailDTO.class);
		return ad;
	}

	@Override
	public ADDetailDTO getActiveDirectory(final String companyId,
			final String adId) throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADURI(this.credentials.getBaseUrl(), companyId, adId));
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		ADDetailDTO ad = gson.fromJson(response.getEntity(String.class), ADDetailDTO.class);
		return ad;
	}

	@Override
	public ADDetailDTO updateActiveDirectory(final String companyId, final String adId,
			final ADDetailDTO ad) throws FluigIdentityException {
		// Rejects a null companyId, a DTO with a null or empty id, or an id that differs from adId
		// ignoring case. For example, adId 'AD1' with id 'ad1' passes.
		if (companyId == null || ad.getId() == null || ad.getId().isEmpty()
				|| !ad.getId().equalsIgnoreCase(adId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId and/or adId not provided.", "companyId/adId");
		}
		// The URL takes the DTO's id, so when the case differs it is the DTO's spelling, 'ad1' in
		// the example above, that is sent.
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADURI(this.credentials.getBaseUrl(), companyId, ad
						.getId()));
		// The whole DTO is sent as the new state, and the reply is parsed into a separate object,
		// leaving ad unchanged.
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.PUT,
				webResource, ad, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		ADDetailDTO returnedAD = gson.fromJson(response.getEntity(String.class), ADDetailDTO.class);
		return returnedAD;
	}

	@Override
	public boolean deleteActiveDirectory(final String companyId, final String adId)
			throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADURI(this.credentials.getBaseUrl(), companyId, adId));
		// DELETE asks for plain text, and the body is then read as a boolean.
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.DELETE,
				webResource, null, null, MediaType.TEXT_PLAIN);
		// True only when the body reads true in any letter case; anything else, including an empty
		// body, gives false.
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		return success;
	}

	@Override
	public List<GroupDTO> getADGroups(final String companyId, final String adId)
			throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADURI(this.credentials.getBaseUrl(), companyId, adId));
		// groups is one more path segment under the directory's URI, and the reply is parsed as a
		// JSON array of GroupDTO.
		webResource = webResource.path("groups");
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		Type listType = new TypeToken<List<GroupDTO>>() {
		}.getType();
		List<GroupDTO> groups = gson.fromJson(response.getEntity(String.class),listType);
		return groups;
	}

	@Override
	public List<String> getADOrganizationalUnits(final String companyId,
			final String adId) throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADURI(this.credentials.getBaseUrl(), companyId, adId));
		// Organizational units come back as a JSON array of plain strings.
		webResource = webResource.path("organizational-units");
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		Type listType = new TypeToken<List<String>>(){}.getType();
		List<String> organizationalUnits = gson.fromJson(
				response.getEntity(String.class), listType);
		return organizationalUnits;

	}

	@Override
	public ADUserDTO provisionADUser(final String companyId, final String adId, final ADUserDTO user)
			throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		// Like createActiveDirectory, this writes companyId into the caller's DTO before posting
		// it.
		user.setCompanyId(companyId);
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADURI(this.credentials.getBaseUrl(), companyId,
						adId));
		// The user is POSTed to the users segment under the directory's URI, and the reply is
		// parsed as a new ADUserDTO.
		webResource = webResource.path("users");
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.POST,
				webResource, user, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		ADUserDTO returnedADUser = gson.fromJson(response.getEntity(String.class), ADUserDTO.class);
		return returnedADUser;
	}

	@Override
	public boolean deProvisionADUser(final String companyId, final String adId, final String email)
			throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADURI(this.credentials.getBaseUrl(), companyId,
						adId));
		// The email becomes the last path segment, giving users/email/{email} under the
		// directory's URI.
		webResource = webResource.path("users").path("email").path(email);
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.DELETE,
				webResource, null, null, MediaType.TEXT_PLAIN);
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		return success;
	}

	@Override
	public ADUserDTO getADUserByEmail(final String companyId, final String adId, final String email)
			throws FluigIdentityException {
		if (companyId == null) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(),
					"companyId not provided.", "companyId");
		}
		WebResource webResource = restClient.resource(RestUrls
				.getCompanyADURI(this.credentials.getBaseUrl(), companyId,
						adId));
		// Same URL as deProvisionADUser, reached with GET instead of DELETE and expecting JSON
		// instead of plain text.
		webResource = webResource.path("users").path("email").path(email);
		ClientResponse response = this.apiExecutor.executeCall(HttpMethod.GET,
				webResource, null, null, MediaType.APPLICATION_JSON);
		ADUserDTO returnedADUser = gson.fromJson(response.getEntity(String.class), ADUserDTO.class);
		return returnedADUser;
	}
}
