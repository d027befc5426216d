/*
 * Gives each test class one in-process identity server, started before the class's tests and
 * stopped after them. The class also holds the base URL and one RSA key pair shared by every test
 * in the class. newClient signs each client in under a random client id with that key. newCompany
 * and newUser create the company and user records, with random or derived values that the tests
 * later rely on. assertFails turns an expected failure into a status check.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;

import identityserver.IdentityServerStub;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Starts the identity server stand-in in-process on a free port, and builds clients against it.
 */
public abstract class StubTestBase {

	/**
	 * The fields are static and set once in startStub. Tests can add routes to stub, and those
	 * routes last for the rest of the class.
	 */
	protected static IdentityServerStub stub;
	protected static String baseUrl;
	protected static KeyPair keyPair;

	@BeforeAll
	static void startStub() throws Exception {
		stub = new IdentityServerStub(3600000);
		stub.start(0);
		baseUrl = "http://localhost:" + stub.port();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// One 2048-bit RSA key is generated per class and shared by every client built with
		// newClient.
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
	}

	@AfterAll
	static void stopStub() {
		stub.stop();
	}

	/** A client signed in under a client id of its own. */
	protected static FluigIdentityRestClient newClient() throws FluigIdentityException {
		// A random client id means no two clients share an id, even though they all sign with the
		// same private key.
		return new FluigIdentityRestClient(new FluigIdentityCredentials(
				"client-" + UUID.randomUUID(), keyPair.getPrivate(), baseUrl));
	}

	protected static CompanyDTO newCompany(FluigIdentityRestClient client) throws FluigIdentityException {
		CompanyDTO company = new CompanyDTO();
		company.setName("Acme");
		// A random sub-domain suffix keeps companies from different tests apart on the shared
		// server, even though all of them are named Acme.
		company.setSubDomain("acme-" + UUID.randomUUID());
		return client.getCompanyService().createCompany(company);
	}

	protected static UserCompanyAccountDTO newUser(FluigIdentityRestClient client, String companyId,
			String firstName) throws FluigIdentityException {
		UserCompanyAccountDTO user = new UserCompanyAccountDTO();
		user.setFirstName(firstName);
		user.setLastName("Tester");
		user.setEmail(firstName.toLowerCase() + "@example.com");
		user.setPassword("secret-" + firstName);
		return client.getCompanyUserService().createUser(companyId, user, false);
	}

	/** Runs call, and checks that it fails with that status code. */
	protected static FluigIdentityException assertFails(int statusCode, Executable call) {
		// Returns the exception so callers can also check its message.
		FluigIdentityException e = assertThrows(FluigIdentityException.class, call);
		assertEquals(statusCode, e.getStatusCode());
		return e;
	}
}
