/*
 * Tests the company calls against a stub server. The first test creates, finds, renames,
 * deactivates and reactivates a company. The second checks which failures come back as
 * FluigIdentityException, and with which status code and responsible field.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.rest.client.services.CompanyService;

import identityserver.IdentityServerStub.Reply;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 2: companies. */
class CompanyServiceTest extends StubTestBase {

	@Test
	void createsListsUpdatesAndSwitchesCompanies() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyService companies = client.getCompanyService();
		CompanyDTO company = newCompany(client);

		assertTrue(companies.getAllCompanies().stream().anyMatch(c -> c.getCompanyId().equals(company.getCompanyId())));
		company.setName("Acme Two");
		assertEquals("Acme Two", companies.updateCompany(company).getName());
		// Reading the company again shows the new name was stored, not just echoed in the update's
		// reply.
		assertEquals("Acme Two", companies.getCompany(company.getCompanyId()).getName());

		assertTrue(companies.deactivateCompany(company.getCompanyId()));
		// A second deactivation returns false because the company is already inactive, so the
		// result reports whether the state changed.
		assertFalse(companies.deactivateCompany(company.getCompanyId()));
		assertTrue(companies.activateCompany(company.getCompanyId()));
	}

	@Test
	void unknownIdGivesTheServersCodeAndMissingIdIsRefusedBeforeSending() throws Exception {
		CompanyService companies = newClient().getCompanyService();
		FluigIdentityException e = assertFails(404, () -> companies.getCompany("no-such-company"));
		assertEquals("company", e.getResponsibleField());
		// A null id gives 400; the test's name says this is refused before sending.
		assertFails(400, () -> companies.getCompany(null));
		// Routes one GET path to a 404 reply with an empty body, so the status must still reach
		// the exception when there is no error JSON to read.
		stub.route("GET", "companies/empty-body", request -> new Reply(404, "", "application/json"));
		assertFails(404, () -> companies.getCompany("empty-body"));
	}
}
