/*
 * Checks signing in as an API client with FluigIdentityCredentials, from a PKCS#8 key file or from
 * an in-memory private key, along with token refresh, retry after expiry, and failure for a
 * refused grant or an unreadable key. Constructing the credentials already contacts the server, as
 * the 401 case shows, and registers them in InMemoryCredentialStore under the client id. A
 * FluigIdentityRestClient built from credentials can reach authenticated services. One built from
 * only a base URL offers the configuration and user-auth-token services and returns null for the
 * company service.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.credentials.InMemoryCredentialStore;

import identityserver.IdentityServerStub;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** Job 1: signing in as an API client. */
class CredentialsTest extends StubTestBase {

	@Test
	void signsInFromPkcs8FileAndRefreshes(@TempDir Path dir) throws Exception {
		Path keyFile = dir.resolve("client.pk8");
		// getEncoded on an RSA private key yields its PKCS#8 DER bytes, the format the file-path
		// constructor is given to read.
		Files.write(keyFile, keyPair.getPrivate().getEncoded());
		FluigIdentityCredentials credentials = new FluigIdentityCredentials("file-client", keyFile.toString(), baseUrl);
		assertSame(credentials, InMemoryCredentialStore.getCredentails("file-client"));

		FluigIdentityRestClient client = new FluigIdentityRestClient(credentials);
		String firstToken = credentials.getAccessToken().getAccessToken();
		credentials.refreshToken();
		assertNotEquals(firstToken, credentials.getAccessToken().getAccessToken());
		// After a refresh the current access token must differ from the first one and equal the
		// token held as the refresh token.
		assertEquals(credentials.getRefreshToken().getAccessToken(), credentials.getAccessToken().getAccessToken());
		assertNotNull(client.getCompanyService().getAllCompanies());

		FluigIdentityRestClient urlClient = new FluigIdentityRestClient(baseUrl);
		assertNotNull(urlClient.getConfigurationService());
		assertNotNull(urlClient.getUserAuthTokenService());
		assertNull(urlClient.getCompanyService());
	}

	@Test
	void retriesWithRefreshedTokenWhenTheServerSaysItExpired() throws Exception {
		IdentityServerStub shortLived = new IdentityServerStub(1000);
		shortLived.start(0);
		try {
			FluigIdentityCredentials credentials = new FluigIdentityCredentials("short-lived-client",
					keyPair.getPrivate(), "http://localhost:" + shortLived.port());
			String firstToken = credentials.getAccessToken().getAccessToken();
			// After the 1200 ms sleep the call must still succeed and leave a different access
			// token behind, so an expired token is refreshed and the request repeated instead of
			// failing.
			Thread.sleep(1200);
			assertNotNull(new FluigIdentityRestClient(credentials).getCompanyService().getAllCompanies());
			assertNotEquals(firstToken, credentials.getAccessToken().getAccessToken());
		} finally {
			// Stopping in finally releases the extra server even when an assertion above fails.
			shortLived.stop();
		}
	}

	@Test
	void refusedGrantAndMissingKeyFileFail() {
		// An empty client id is refused by the server with 401 during construction, while a key
		// file that does not exist surfaces as 500.
		assertFails(401, () -> new FluigIdentityCredentials("", keyPair.getPrivate(), baseUrl));
		assertFails(500, () -> new FluigIdentityCredentials("no-key", "/no/such/key.pk8", baseUrl));
	}
}
