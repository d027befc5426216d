/*
 * Obtains and refreshes user auth tokens and turns an access token into web session cookies on the
 * identity service. The client, executor, Gson and base URL come from BaseService. refresh and
 * authenticate post form fields through executeCall and map the JSON reply into a UserAuthTokenDto
 * with parseJsonResponse. generateIdentitySession posts a JSON body through executeHttpBasicCall
 * to a frontend login path. It then pulls the JSESSIONID and cookie_balance cookies from the
 * response and returns them as a JSON string.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.JsonObject;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.lordemex.idm.common.dto.UserAuthTokenDto;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.UserAuthTokenService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;

public class UserAuthTokenServiceImpl extends BaseService implements UserAuthTokenService {

	public UserAuthTokenServiceImpl(FluigIdentityCredentials credentials) {
		super(credentials);
	}

	/**
	 * Lets callers build the service from a bare base URL instead of a credentials object.
	 */
	public UserAuthTokenServiceImpl(String baseURL) {
		super(baseURL);
	}

	@Override
	public UserAuthTokenDto refresh(String companyId, String userId, String refreshToken) throws FluigIdentityException {
		// StringUtils.isEmpty treats both null and "" as missing, but a whitespace-only value
		// passes.
		if (StringUtils.isEmpty(companyId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}

		if (StringUtils.isEmpty(userId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
		}

		if (StringUtils.isEmpty(refreshToken)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "refreshToken not provided.", "refreshToken");
		}

		// path() returns a new resource and adds one segment, giving
		// <userAuthTokenURI>/{userId}/refresh.
		WebResource webResource = restClient.resource(RestUrls.getUserAuthTokenURI(getBaseUrl(), companyId));
		webResource = webResource.path(userId);
		webResource = webResource.path("refresh");
		MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
		formData.add("refreshToken", refreshToken);
		// The refresh token travels as a form field in the POST body, not in the URL.
		ClientResponse response = apiExecutor.executeCall("POST", webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);
		return parseJsonResponse(response);
	}

	@Override
	public UserAuthTokenDto authenticate(String companyId, String email, String password) throws FluigIdentityException {

		if (StringUtils.isEmpty(companyId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}

		if (StringUtils.isEmpty(email)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "email not provided.", "email");
		}

		if (StringUtils.isEmpty(password)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "password not provided.", "password");
		}

		WebResource webResource = restClient.resource(RestUrls.getUserAuthTokenURI(getBaseUrl(), companyId));
		webResource = webResource.path("authenticate");
		MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
		formData.add("email", email);
		formData.add("password", password);
		// Email and password are form fields in the body; any reply that can't be read or parsed
		// becomes a 500 exception in parseJsonResponse.
		ClientResponse response = apiExecutor.executeCall("POST", webResource, formData, MediaType.APPLICATION_FORM_URLENCODED, MediaType.APPLICATION_JSON);
		return parseJsonResponse(response);
	}

	@Override
	public String generateIdentitySession(String companyId, String userId, String accessToken) throws FluigIdentityException {

		if (StringUtils.isEmpty(companyId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "companyId not provided.", "companyId");
		}

		if (StringUtils.isEmpty(userId)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "userId not provided.", "userId");
		}

		if (StringUtils.isEmpty(accessToken)) {
			throw new FluigIdentityException(Status.BAD_REQUEST.getStatusCode(), "accessToken not provided.", "accessToken");
		}

		WebResource webResource = restClient.resource(RestUrls.getFrontendBaseURI(getBaseUrl()));
		webResource = webResource.path("login");
		webResource = webResource.path("userAuthToken");

		Map<String, String> postBody = new HashMap<String, String>();
		postBody.put("companyId", companyId);
		postBody.put("userId", userId);
		postBody.put("accessToken", accessToken);

		// The map is turned into a JSON object by the inherited Gson, so key order doesn't matter.
		ClientResponse response = apiExecutor.executeHttpBasicCall("POST", webResource, gson.toJson(postBody), MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);

		// JSESSIONID uses the "Path" filter, but that filter only applies in the raw-header
		// fallback. cookie_balance has no filter and may be null.
		String jSessionId = getCookie(response, "JSESSIONID", "Path");
		String cookieBalance = getCookie(response, "cookie_balance");
		// Only a missing JSESSIONID is an error; a missing cookie_balance still yields a result.
		if (jSessionId == null) {
			throw new FluigIdentityException(Status.NOT_FOUND.getStatusCode(), "Cookie 'JSESSIONID' not found", "Cookie 'JSESSIONID'");
		}

		// The stored values are whole cookie strings, not bare values, e.g. a header
		// "JSESSIONID=abc; Path=/" is kept as written.
		JsonObject json = new JsonObject();
		json.addProperty("JSESSIONID", jSessionId);
		json.addProperty("cookie_balance", cookieBalance);
		return json.toString();
	}

	private String getCookie(ClientResponse response, String cookieName) {
		return getCookie(response, cookieName, null);
	}

	/**
	 * The typed cookies are scanned first and the loop doesn't break, so the last cookie with a
	 * matching name wins. The filter is ignored in this first pass.
	 */
	private String getCookie(ClientResponse response, String cookieName, String filter) {
		String cookieStr = null;
		for (NewCookie cookie : response.getCookies()) {
			if (cookieName.equals(cookie.getName())) {
				cookieStr = cookie.toString();
			}
		}

		// Fall back to the first raw Set-Cookie header that matches the name and filter
		if (cookieStr == null) {
			MultivaluedMap<String, String> headers = response.getHeaders();
			List<String> cookies = headers.get("Set-Cookie");
			if (cookies != null) {
				for (String cookie : cookies) {
					// The name is matched as a prefix of the raw header, so "JSESSIONID" also
					// matches a header starting "JSESSIONIDX=". Unlike the first pass, the first
					// match here wins.
					if (cookie.startsWith(cookieName)) {
						if (StringUtils.isBlank(filter) || cookie.contains(filter)) {
							cookieStr = cookie;
							break;
						}
					}
				}
			}
		}

		return cookieStr;
	}

	/**
	 * Any exception from reading or parsing the body is wrapped as a 500 FluigIdentityException
	 * carrying the original message. An empty body makes Gson return null, which is passed on
	 * unchanged.
	 */
	private UserAuthTokenDto parseJsonResponse(ClientResponse response) throws FluigIdentityException {
		UserAuthTokenDto userAuthTokenDto = null;
		try {
			String responseStr = response.getEntity(String.class);
			userAuthTokenDto = gson.fromJson(responseStr, UserAuthTokenDto.class);
		} catch (Exception e) {
			throw new FluigIdentityException(Status.INTERNAL_SERVER_ERROR.getStatusCode(), "Error parsing response to JSON", "Exception = " + e.getMessage());
		}
		return userAuthTokenDto;
	}

}
