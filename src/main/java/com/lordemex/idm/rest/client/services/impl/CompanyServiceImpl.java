/*
 * Client for the company endpoints: listing, reading, creating and updating companies, and
 * switching a company active or inactive. Every method builds its URL with RestUrls from the
 * credentials' base URL and sends the request through this instance's APIExecutor. The response
 * body is read as text, which Gson maps onto CompanyDTO objects or which is parsed as a boolean.
 * The Jersey client and Gson are static and shared by all instances.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.CompanyService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class CompanyServiceImpl implements CompanyService {
	
	private final FluigIdentityCredentials credentials;
	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new Gson();
	/**
	 * Bound to the credentials given at construction; every request of this instance goes through
	 * it.
	 */
	private final APIExecutor apiExecutor;
	
	
	public CompanyServiceImpl(FluigIdentityCredentials credentials) {
	       this.credentials = credentials;
	       apiExecutor = new APIExecutor(this.credentials);
	}

	@Override
	public List<CompanyDTO> getAllCompanies() throws FluigIdentityException {
		List<CompanyDTO> companies = new ArrayList<CompanyDTO>();
		// The TypeToken records ArrayList<CompanyDTO> so Gson produces CompanyDTO elements; this
		// call takes no argument and so has no precondition check.
		Type listType = new TypeToken<ArrayList<CompanyDTO>>(){}.getType();
		
		WebResource webResource = restClient.resource(RestUrls.getCompaniesBaseURI(credentials.getBaseUrl()));
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
		// The JSON array text becomes the list; for an empty body Gson returns null rather than an
		// empty list.
		companies = gson.fromJson(response.getEntity(String.class), listType);
	
		return companies;
	}

	@Override
	public CompanyDTO getCompany(String companyId) throws FluigIdentityException {
		CompanyDTO company = new CompanyDTO();
		
		// A null companyId stops here with a 400 code and no request is sent; empty strings are
		// not refused.
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		
		WebResource webResource = restClient.resource(RestUrls.getCompanyURI(credentials.getBaseUrl(), companyId));
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
		
		//convert response object into CompanyDTO object
		company = gson.fromJson(response.getEntity(String.class), CompanyDTO.class);

		return company;
	}

	@Override
	public CompanyDTO createCompany(CompanyDTO company) throws FluigIdentityException {
		WebResource webResource = restClient.resource(RestUrls.getCompaniesBaseURI(credentials.getBaseUrl()));
		// No field of the new company is checked before the POST; the server's JSON answer becomes
		// the returned object, so ids it assigns appear there, not in the argument.
		ClientResponse response = apiExecutor.executeCall("POST", webResource, company, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
				
		//convert response object into CompanyDTO object
		company = gson.fromJson(response.getEntity(String.class), CompanyDTO.class);

		return company;
	}

	@Override
	public CompanyDTO updateCompany(CompanyDTO updateCompany) throws FluigIdentityException {
		// The id is read from the DTO because it is both the path key and part of the body; the
		// DTO itself must be non-null, since its getter is called first.
		if(updateCompany.getCompanyId() == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyURI(credentials.getBaseUrl(), updateCompany.getCompanyId()));
		ClientResponse response = apiExecutor.executeCall("PUT", webResource, updateCompany, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
	
		//convert response object into CompanyDTO object
		updateCompany = gson.fromJson(response.getEntity(String.class), CompanyDTO.class);
	
		return updateCompany;
	}

	@Override
	public boolean deactivateCompany(String companyId)
			throws FluigIdentityException {
				if(companyId == null) {
					throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
		        }
				WebResource webResource = restClient.resource(RestUrls.getCompanyURI(credentials.getBaseUrl(), companyId));
				// Deactivation is a POST to company/{id}/deactivate with no body; the text reply
				// counts as success only if it reads "true", ignoring case.
				webResource = webResource.path("deactivate");
				ClientResponse response = apiExecutor.executeCall("POST", webResource, null, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN);
				
				//convert response object into boolean
				boolean success = Boolean.parseBoolean(response.getEntity(String.class));
				return success;
	}

	@Override
	public boolean activateCompany(String companyId) throws FluigIdentityException {
		if(companyId == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "companyId not provided.","companyId");
        }
		WebResource webResource = restClient.resource(RestUrls.getCompanyURI(credentials.getBaseUrl(), companyId));
		// Same pattern as deactivation, on the "activate" subpath.
		webResource = webResource.path("activate");
		ClientResponse response = apiExecutor.executeCall("POST", webResource, null, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN);
		
		//convert response object into boolean
		boolean success = Boolean.parseBoolean(response.getEntity(String.class));
		return success;
	}

}
