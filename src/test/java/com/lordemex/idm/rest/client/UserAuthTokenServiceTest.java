/*
 * Checks the user auth token service against the in-process server. A user created in a new
 * company signs in with e-mail and password, and the refresh token from that answer yields a new
 * access token. That token then opens an identity session, both through the credentialed client
 * and through one built from the base URL alone. The second test expects 401 for a wrong password
 * and for a session requested under a different user's id.
 */
package com.lordemex.idm.rest.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordemex.idm.common.dto.UserAuthTokenDto;
import com.lordemex.idm.rest.client.services.UserAuthTokenService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 15: user auth tokens and identity session cookies. */
class UserAuthTokenServiceTest extends StubTestBase {

	@Test
	void authenticatesRefreshesAndOpensSessionsFromBothClients() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		UserAuthTokenService tokens = client.getUserAuthTokenService();

		UserAuthTokenDto first = tokens.authenticate(companyId, "bob@example.com", "secret-Bob");
		assertEquals(bobId, first.getUserId());
		// The refresh must issue an access token different from the first one.
		UserAuthTokenDto second = tokens.refresh(companyId, bobId, first.getRefreshToken());
		assertNotEquals(first.getAccessToken(), second.getAccessToken());

		// The session is requested twice: once through the signed-in client and once through a
		// client built only from the base URL, with no credentials. Both must succeed.
		for (FluigIdentityRestClient sessionClient : Arrays.asList(client, new FluigIdentityRestClient(baseUrl))) {
			JsonObject cookies = JsonParser.parseString(sessionClient.getUserAuthTokenService()
					.generateIdentitySession(companyId, bobId, second.getAccessToken())).getAsJsonObject();
			// The answer is a JSON object whose values are whole cookie strings, each starting
			// with the cookie's own name and "=".
			assertTrue(cookies.get("JSESSIONID").getAsString().startsWith("JSESSIONID="));
			assertTrue(cookies.get("cookie_balance").getAsString().startsWith("cookie_balance="));
		}
	}

	@Test
	void refusesAWrongPasswordAndAnotherUsersAccessToken() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		newUser(client, companyId, "Bob");
		String annId = newUser(client, companyId, "Ann").getId();
		UserAuthTokenService tokens = client.getUserAuthTokenService();

		assertFails(401, () -> tokens.authenticate(companyId, "bob@example.com", "wrong"));
		String bobsToken = tokens.authenticate(companyId, "bob@example.com", "secret-Bob").getAccessToken();
		// Bob's valid token, sent with Ann's user id, must be refused with 401.
		assertFails(401, () -> tokens.generateIdentitySession(companyId, annId, bobsToken));
	}
}
