/*
 * Holds OAuth2 credentials for one client id and keeps its tokens current against a remote server.
 * An RSA private key signs a JWT assertion, which is exchanged at the "auth" endpoint for a
 * refresh token and an access token; a held refresh token is later posted to the "token" endpoint
 * for a new access token. Both constructors resolve the key and base URL and then call
 * refreshToken, so construction either ends with tokens loaded or throws. refreshToken picks one
 * of the two exchanges using the shared InMemoryCredentialStore and this object's refresh token,
 * then registers this object there.
 */
package com.lordemex.idm.rest.client.credentials;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.lordemex.idm.common.exception.FluigIdentityError;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.oauth.AccessToken;
import com.lordemex.idm.common.model.oauth.JwtClaimDTO;
import com.lordemex.idm.common.model.oauth.RefreshToken;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.util.GrantTypeEnum;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.springframework.security.jwt.Jwt;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.jwt.crypto.sign.RsaSigner;

public final class FluigIdentityCredentials {

	private String clientId;
	private RefreshToken refreshToken;
	private AccessToken accessToken;
	/**
	 * One Jersey client is shared by every instance; each request derives its own resource from
	 * it.
	 */
	private static final Client restClient = ClientHelper.createClient();
	/**
	 * Rebuilt from the base URI on every exchange, so the path is always base plus a single "auth"
	 * or "token" segment.
	 */
	private WebResource webResource;
	private static Gson gson = new Gson();
	private PrivateKey privateKey;
	private String baseUrl;
	

	/**
	 * The key file is read before the base URL is checked, so an unreadable or invalid file throws
	 * before any network call is made.
	 */
	public FluigIdentityCredentials(String clientId, String pkcs8File, String baseUrl) throws FluigIdentityException {
		super();
		this.clientId = clientId;
		this.privateKey = getPrivateKeyFromPk8File(pkcs8File);
		// A null or empty base URL is replaced by a local default, which is printed to standard
		// output.
		if (baseUrl == null || baseUrl.isEmpty()) {
			baseUrl = "http://localhost:18090";
			System.out.println("baseUrl either empty or null. Using default baseUrl: " +baseUrl);
		}
		this.baseUrl = baseUrl;
		refreshToken();
	}

	/**
	 * generateAssertion casts this key to RSAPrivateKey, so a key of another type fails with
	 * ClassCastException during the refreshToken call below.
	 */
	public FluigIdentityCredentials(String clientId, PrivateKey privateKey, String baseUrl) throws FluigIdentityException {
		super();
		this.clientId = clientId;
		this.privateKey = privateKey;
		if (baseUrl == null || baseUrl.isEmpty()) {
			baseUrl = "http://localhost:18090";
			System.out.println("baseUrl either empty or null. Using default baseUrl: " +baseUrl);
		}
		this.baseUrl = baseUrl;
		refreshToken();
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public RefreshToken getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Setting this to null makes the next refreshToken request a new grant instead of a refresh.
	 */
	public void setRefreshToken(RefreshToken refreshToken) {
		this.refreshToken = refreshToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The lock is on the class, so refreshes for all client ids run one at a time. Example: the
	 * first object for id "x" finds no store entry and gets a new grant. A second object for "x"
	 * finds that entry but has no refresh token, so it also gets a new grant. Once an object holds
	 * a refresh token, it refreshes only its access token. The store entry for the id is then
	 * replaced by this object.
	 */
	public void refreshToken() throws FluigIdentityException {
		synchronized (FluigIdentityCredentials.class) {
			FluigIdentityCredentials inMemoryCredentials = InMemoryCredentialStore.getCredentails(this.clientId);
			if (inMemoryCredentials == null) {
				executeGrantNewRefreshToken();
			} else {
				if (this.refreshToken == null) {
					executeGrantNewRefreshToken();
				} else {
					executeRefreshAccessToken();
				}
			}
			InMemoryCredentialStore.updateCredentialsMap(this);
		}

	}
	
	/**
	 * Posts only the refresh token as a form field. On success, the new access token's value and
	 * issue time are copied into the refresh token so both objects report the same token.
	 */
	private void executeRefreshAccessToken() throws FluigIdentityException{
		this.webResource = restClient.resource(RestUrls.getOAuth2BaseURI(this.baseUrl));
		this.webResource = webResource.path("token");
		try {
			MultivaluedMap formData = new MultivaluedMapImpl();
			formData.add("refresh_token", this.refreshToken.getRefreshToken());
			ClientResponse response = this.webResource
					.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE)
					.accept("application/json")
					.post(ClientResponse.class, formData);

			if (response.getStatus() == Response.Status.OK.getStatusCode()) {
				// get the access_token from the response
				this.accessToken = gson.fromJson(response.getEntity(String.class), AccessToken.class);
				this.refreshToken.setAccessToken(this.accessToken.getAccessToken());
				this.refreshToken.setTimeIssuedInMillis(this.accessToken.getTimeIssuedInMillis());
			} else {
				// Gson returns null for an empty body, which is why the null check follows.
				FluigIdentityError error =  gson.fromJson(response.getEntity(String.class), FluigIdentityError.class);
				if (error == null) {
					throw new FluigIdentityException(response.getStatus(), "Empty response from remote server", "");
				}
				throw new FluigIdentityException(error.getErrorCode(), error.getErrorMessage(),error.getPossibleResponsibleField());

			}		
		} catch (UniformInterfaceException ex) {
			throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getMessage(),
					"grant new refresh token for clientId: " + this.clientId);
		} catch (ClientHandlerException ex) {
			throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getMessage(),
					"grant new refresh token for clientId: " + this.clientId);
		} catch (JsonSyntaxException ex ){
			throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getMessage(),
					"grant new refresh token for clientId: " + this.clientId);

		}
	}
	
	/**
	 * Sends the JWT grant type with a signed assertion. The refresh-token response also carries
	 * the access token, so the AccessToken is built from those fields with the same issue time.
	 */
	private void executeGrantNewRefreshToken() throws FluigIdentityException{
		this.webResource = restClient.resource(RestUrls.getOAuth2BaseURI(this.baseUrl));
		this.webResource = webResource.path("auth");
		try {
			MultivaluedMap formData = new MultivaluedMapImpl();
			formData.add("grant_type", GrantTypeEnum.JWT.toString());
			formData.add("assertion", generateAssertion());

			ClientResponse response = this.webResource
					.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE)
					.accept("application/json")
					.post(ClientResponse.class, formData);

			if (response.getStatus() == Response.Status.OK.getStatusCode()) {
				// get the refresh and access tokens from the response
				this.refreshToken = gson.fromJson(response.getEntity(String.class), RefreshToken.class);
				this.accessToken = new AccessToken(this.clientId, this.refreshToken.getAccessToken(), this.refreshToken.getTimeIssuedInMillis());

			} else {
				FluigIdentityError error =  gson.fromJson(response.getEntity(String.class), FluigIdentityError.class);
				if (error == null) {
					throw new FluigIdentityException(response.getStatus(), "Empty response from remote server", "");
				}
				throw new FluigIdentityException(error.getErrorCode(), error.getErrorMessage(),error.getPossibleResponsibleField());

			}		
		} catch (JsonSyntaxException ex ){
			throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getMessage(),
					"grant new refresh token for clientId: " + this.clientId);
		} catch (ClientHandlerException ex) {
			throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getMessage(),
					"grant new refresh token for clientId: " + this.clientId);
		} catch (UniformInterfaceException ex) {
			throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getMessage(),
					"grant new refresh token for clientId: " + this.clientId);
		}
	}

	/**
	 * Only the issuer claim is set explicitly, to the client id; the claims object is serialized
	 * with Gson and RSA-signed into a compact JWT string.
	 */
	private String generateAssertion() throws FluigIdentityException {
		JwtClaimDTO jwtClaim = new JwtClaimDTO();
		jwtClaim.setIss(clientId);
		Jwt encoded = JwtHelper.encode(gson.toJson(jwtClaim), new RsaSigner((RSAPrivateKey) this.privateKey));
		return encoded.getEncoded();
	}

	/**
	 * The whole file is read as raw DER bytes in PKCS#8 form. Any failure, such as a missing file
	 * or a non-RSA key, is wrapped as a status 500 exception.
	 */
	private PrivateKey getPrivateKeyFromPk8File(String pkcs8File) throws FluigIdentityException {
		try {
			FileInputStream fis = new FileInputStream(pkcs8File);
			byte[] buf = IOUtils.toByteArray(fis);
			fis.read(buf);
			fis.close();
			PKCS8EncodedKeySpec kspec = new PKCS8EncodedKeySpec(buf);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return kf.generatePrivate(kspec);
		} catch (Exception ex) {
			throw new FluigIdentityException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), ex.getMessage(),
					"generateAssertion clientId: " +clientId);
		}

	}
	
	public String getBaseUrl(){
		return this.baseUrl;
	}
}
