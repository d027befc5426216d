/*
 * Fetches an application's configuration by application token, holding only a base URL rather than
 * a credentials object. The single method sends a GET and turns a non-200 reply into a
 * FluigIdentityException. On success it splits the JSON map into an ApplicationDTO, a CompanyDTO,
 * the metadata string, an RSA private key decoded from PKCS#8 bytes and an X.509 certificate.
 * These are returned together under the same keys they arrived under.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.exception.FluigIdentityError;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.ApplicationDTO;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.ConfigurationService;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ConfigurationServiceImpl implements ConfigurationService {

	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new Gson();
	/**
	 * Fixed at construction; a null or empty value falls back to a local default, and the fallback
	 * is printed to standard output.
	 */
	private String baseUrl;
	
	public ConfigurationServiceImpl(String baseUrl) {
		if(baseUrl == null || baseUrl.isEmpty()) {
			baseUrl = "http://localhost:18090";
			System.out.println("baseUrl either empty or null. Using default baseUrl: " + baseUrl);
		}
	
		this.baseUrl = baseUrl;
	}
	
	@Override
	public Map<String, Object> getApplicationConfigurations(String applicationToken) throws FluigIdentityException {
		
		if(applicationToken == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "applicationToken not provided.","applicationToken");
        }
		
		WebResource webResource = restClient.resource(RestUrls.getConfigurationsBaseURI(this.baseUrl));
		// The token becomes the last path segment under the configurations base URI.
		webResource = webResource.path(applicationToken);
		
		//sends an empty authorization header
		WebResource.Builder webResourceBuilder = webResource.header("Authorization", "");
	
		// The request is made directly on the Jersey client rather than through an APIExecutor,
		// since this class holds no credentials to build one from.
		ClientResponse response = webResourceBuilder.accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
		// Any non-200 status is parsed as a FluigIdentityError and rethrown, as APIExecutor does.
		if (response.getStatus() != Response.Status.OK.getStatusCode()) {
			FluigIdentityError error = gson.fromJson(response.getEntity(String.class), FluigIdentityError.class);
			// Gson returns null for an empty body, so that case gets its own exception carrying
			// the HTTP status instead of a server error code.
			if (error == null) {
				throw new FluigIdentityException(response.getStatus(), "Empty response from remote server", "");
			}
			throw new FluigIdentityException(error.getErrorCode(), error.getErrorMessage(), error.getPossibleResponsibleField());
		}
		// The body is read into a raw Map, so nested objects come back as Gson's own maps and
		// lists and numbers as doubles; each is serialized back to JSON and read again with its
		// target class to get typed objects.
		Map<String, Object> results = gson.fromJson(response.getEntity(String.class), Map.class);
		Map<String, Object> configurations = new HashMap<String, Object>();
		
		//get app info
		ApplicationDTO app = gson.fromJson(gson.toJson(results.get("application")), ApplicationDTO.class);
		
		//get company info
		CompanyDTO company = gson.fromJson(gson.toJson(results.get("company")), CompanyDTO.class);
		
		//get application metadata
		String idpMetadata = (String) results.get("application_metadata");
		
		//private key to byte[]
		byte[] privateKeyBytes = gson.fromJson(gson.toJson(results.get("oauth_private_key")), byte[].class);
		
		//convert byte[] to private key 
		PrivateKey privateKey;
		KeyFactory kf;
		// The bytes arrive as a JSON array of numbers, which Gson maps onto byte[]; the spec only
		// wraps them, and the key is parsed in the try block below.
		PKCS8EncodedKeySpec kspec = new PKCS8EncodedKeySpec(privateKeyBytes);
		
		//cert to byte[]
		byte[] certificateBytes = gson.fromJson(gson.toJson(results.get("company_certificate")), byte[].class);
		
		//convert byte[] to certificate
		CertificateFactory cf;
		Certificate cert;
		ByteArrayInputStream bais;
		
		// Key and certificate parsing share one try, so any failure, such as a non-RSA key or
		// malformed certificate bytes, becomes one 500 FluigIdentityException naming both as the
		// possible field.
		try {
			kf = KeyFactory.getInstance("RSA");
			privateKey = kf.generatePrivate(kspec);	
			cf = CertificateFactory.getInstance("X.509");
			bais = new ByteArrayInputStream(certificateBytes);
			cert = cf.generateCertificate(bais);
		} 
		catch(Exception ex) {
			throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getMessage(), 
					"privateKey and/or certificate conversion");
		}
		
		//add values to the result map
		configurations.put("application", app);
		// Values are stored as Object, so callers must cast them, for example "oauth_private_key"
		// to PrivateKey and "company_certificate" to Certificate.
		configurations.put("company", company);
		configurations.put("oauth_private_key", privateKey);
		configurations.put("company_certificate", cert);
		configurations.put("application_metadata", idpMetadata);
	
		return configurations;
	}

}
