/*
 * Tests the company application calls against a stub server. newClient and newCompany give each
 * test its own client and company, and the assertions expect that company to hold the applications
 * mail and erp. The first test lists, reads, renames and re-reads an application and then checks
 * the IdP metadata built from it. The second test checks that refusals come back as status codes
 * through assertFails.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.ApplicationDTO;
import com.lordemex.idm.rest.client.services.CompanyAppService;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 9: company applications. */
class CompanyAppServiceTest extends StubTestBase {

	@Test
	void listsReadsAndUpdatesApplicationsAndGivesTheirMetadata() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyAppService apps = client.getCompanyAppService();
		String companyId = newCompany(client).getCompanyId();
		assertEquals(Arrays.asList("mail", "erp"), apps.getAllApplications(companyId, false).stream()
				.map(ApplicationDTO::getId).collect(Collectors.toList()));
		// With the flag true only erp is expected, so the stub must answer differently for mail
		// and erp under that flag.
		assertEquals(Arrays.asList("erp"), apps.getAllApplications(companyId, true).stream()
				.map(ApplicationDTO::getId).collect(Collectors.toList()));

		ApplicationDTO erp = apps.getApplication(companyId, "erp");
		erp.setName("ERP Cloud");
		assertEquals("ERP Cloud", apps.updateApplication(companyId, "erp", erp).getName());
		// Reading the application again shows the rename was stored, not just echoed in the
		// update's reply.
		assertEquals("ERP Cloud", apps.getApplication(companyId, "erp").getName());

		String metadata = apps.getIDPMetadata(companyId, "erp");
		// The entityID is expected to be the app's REST path under baseUrl. The display name must
		// be the new name, so these checks depend on the rename above, while the organization name
		// is expected to be Acme.
		assertTrue(metadata.contains("entityID=\"" + baseUrl + "/rest/v2/companies/" + companyId + "/apps/erp\""), metadata);
		assertTrue(metadata.contains(">Acme</md:OrganizationName>"), metadata);
		assertTrue(metadata.contains(">ERP Cloud</md:OrganizationDisplayName>"), metadata);
	}

	@Test
	void updateRefusesAnotherIdBeforeSendingAndUnknownAppsAreNotFound() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyAppService apps = client.getCompanyAppService();
		String companyId = newCompany(client).getCompanyId();
		ApplicationDTO erp = apps.getApplication(companyId, "erp");
		// The DTO carries the id erp while the path names mail; the test's name says this mismatch
		// is refused before sending, with status 400.
		assertFails(400, () -> apps.updateApplication(companyId, "mail", erp));
		assertFails(404, () -> apps.getIDPMetadata(companyId, "no-such-app"));
	}
}
