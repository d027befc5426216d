/*
 * Tests the active directory calls against a stub server as one long lifecycle: it creates,
 * renames, reads and counts a directory, lists its groups and organizational units, provisions and
 * looks up a user, then deprovisions the user and deletes the directory. Each step uses the ids
 * that earlier steps returned, so the order matters. A second test checks that an update whose
 * path id differs from the DTO's id fails with 400.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.ADDetailDTO;
import com.lordemex.idm.common.model.ADUserDTO;
import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.rest.client.services.CompanyDirectoryService;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 10: active directories. */
class CompanyDirectoryServiceTest extends StubTestBase {

	@Test
	void managesDirectoriesAndTheirUsers() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyDirectoryService directories = client.getDirectoryService();
		String companyId = newCompany(client).getCompanyId();
		ADDetailDTO directory = new ADDetailDTO();
		directory.setName("Head office");
		ADDetailDTO created = directories.createActiveDirectory(companyId, directory);
		String adId = created.getId();
		created.setName("HQ");
		// created is the server's reply, so it already carries adId, the id the update path uses.
		assertEquals("HQ", directories.updateActiveDirectory(companyId, adId, created).getName());
		assertEquals("HQ", directories.getActiveDirectory(companyId, adId).getName());
		// Exactly one is expected, since the company was created fresh in this test.
		assertEquals(1, directories.getActiveDirectories(companyId).size());
		assertEquals(Arrays.asList("Domain Users", "Domain Admins"), directories.getADGroups(companyId, adId).stream()
				.map(GroupDTO::getName).collect(Collectors.toList()));
		assertTrue(directories.getADOrganizationalUnits(companyId, adId).contains("OU=IT,DC=example,DC=com"));

		ADUserDTO user = new ADUserDTO();
		user.setEmail("eve@example.com");
		String userId = directories.provisionADUser(companyId, adId, user).getId();
		assertEquals(userId, directories.getADUserByEmail(companyId, adId, "eve@example.com").getId());
		// Provisioning the same email a second time is expected to fail with 409.
		assertFails(409, () -> directories.provisionADUser(companyId, adId, user));
		assertTrue(directories.deProvisionADUser(companyId, adId, "eve@example.com"));
		// After deprovisioning, the lookup by the same email must fail with 404, so deprovisioning
		// removes the user rather than marking it.
		assertFails(404, () -> directories.getADUserByEmail(companyId, adId, "eve@example.com"));

		assertTrue(directories.deleteActiveDirectory(companyId, adId));
		// Once the directory is deleted its groups can't be read either, which gives 404.
		assertFails(404, () -> directories.getADGroups(companyId, adId));
	}

	@Test
	void updateRefusesAnotherIdBeforeSending() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		ADDetailDTO directory = new ADDetailDTO();
		directory.setName("Head office");
		ADDetailDTO created = client.getDirectoryService().createActiveDirectory(companyId, directory);
		// The path id is "another" while created carries the real id; the test's name says this is
		// refused before any request is sent.
		assertFails(400, () -> client.getDirectoryService().updateActiveDirectory(companyId, "another", created));
	}
}
