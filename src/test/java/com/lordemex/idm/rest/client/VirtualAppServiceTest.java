/*
 * Registers a virtual appliance through a client built from the base URL alone, authenticating
 * with a company user's e-mail and password. It expects the answer to name the company and carry a
 * client id, a wrong password to give 401 and an empty password to give 400.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.VirtualAppRegisterDTO;
import com.lordemex.idm.rest.client.services.VirtualAppService;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Job 14: virtual appliance registration with a user's e-mail and password. */
class VirtualAppServiceTest extends StubTestBase {

	@Test
	void registersForAUserOfTheCompanyAndRefusesAWrongPassword() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		newUser(client, companyId, "Bob");
		// This client has no client credentials; only the user's e-mail and password authenticate
		// the registration.
		VirtualAppService virtualApps = new FluigIdentityRestClient(baseUrl).getVirtualAppService();

		VirtualAppRegisterDTO registration = virtualApps.registerVirtualAppliance("bob@example.com", "secret-Bob",
				companyId, "office");
		assertEquals(companyId, registration.getCompanyId());
		assertNotNull(registration.getClientId());
		assertFails(401, () -> virtualApps.registerVirtualAppliance("bob@example.com", "wrong", companyId, "office"));
		// An empty password is expected to give 400, not the 401 a wrong one gives.
		assertFails(400, () -> virtualApps.registerVirtualAppliance("bob@example.com", "", companyId, "office"));
	}
}
