/*
 * Checks that an NTFS permission change is accepted for a user the server knows and fails with 404
 * once the same DTO's id is changed to one it does not.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.dto.NtfsPermissionDto;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;
import com.lordemex.idm.rest.client.services.NtfsService;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 18: NTFS permission change. */
class NtfsServiceTest extends StubTestBase {

	@Test
	void changesAPermissionForAKnownUserOnly() throws Exception {
		FluigIdentityRestClient client = newClient();
		UserCompanyAccountDTO bob = newUser(client, newCompany(client).getCompanyId(), "Bob");
		NtfsService ntfs = client.getNtfsService();
		NtfsPermissionDto permission = new NtfsPermissionDto();
		// The Java literal is the UNC path \\files\sales, with each backslash doubled for
		// escaping.
		permission.setPath("\\\\files\\sales");
		permission.setPermission("READ");

		assertTrue(ntfs.changePermission(bob, permission));
		bob.setId("no-such-user");
		assertFails(404, () -> ntfs.changePermission(bob, permission));
	}
}
