/*
 * Checks account lookups and password checks across companies. A user created in a new company is
 * found by id and by e-mail, validates with her password and the company's sub-domain, and gets a
 * six-digit code from the mobile check. The second test expects 401 for a wrong password or
 * sub-domain and 404 for an unknown e-mail.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.rest.client.services.UserService;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 12: user accounts across companies. */
class UserServiceTest extends StubTestBase {

	@Test
	void findsAndValidatesAccounts() throws Exception {
		FluigIdentityRestClient client = newClient();
		UserService users = client.getUserService();
		CompanyDTO company = newCompany(client);
		String fayId = newUser(client, company.getCompanyId(), "Fay").getId();
		assertEquals("fay@example.com", users.getUserById(fayId).getEmail());
		assertEquals(fayId, users.getUserByEmail("fay@example.com").getId());
		assertEquals(fayId, users.validateUser("fay@example.com", "secret-Fay", company.getSubDomain()).getId());
		String code = users.validateUserForMobile("fay@example.com", "secret-Fay");
		// The code must be exactly six digits; on failure, the message shows the actual code.
		assertTrue(code.matches("\\d{6}"), code);
	}

	@Test
	void wrongCredentialsOrSubDomainAreRefused() throws Exception {
		FluigIdentityRestClient client = newClient();
		UserService users = client.getUserService();
		CompanyDTO company = newCompany(client);
		newUser(client, company.getCompanyId(), "Gus");
		// This creates a second company, so more than one company exists when the checks below
		// run.
		newCompany(client);
		assertFails(401, () -> users.validateUser("gus@example.com", "wrong", company.getSubDomain()));
		// The password is right, but the sub-domain matches no company, which must give 401.
		assertFails(401, () -> users.validateUser("gus@example.com", "secret-Gus", "another-sub-domain"));
		assertFails(401, () -> users.validateUserForMobile("gus@example.com", "wrong"));
		assertFails(404, () -> users.getUserByEmail("nobody@example.com"));
	}
}
