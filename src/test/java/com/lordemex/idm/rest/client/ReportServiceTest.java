/*
 * Checks the report client over activity the test itself produces. Two password validations and
 * one authentication make three login records, two of them Bob's, and one NTFS change per user
 * feeds the per-user and per-group NTFS reports. Reports whose activity is never produced here
 * must come back empty, and the type and event lists must include known entries. Records arrive as
 * maps, so fields such as action and userId are read by key.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.dto.NtfsPermissionDto;
import com.lordemex.idm.common.dto.report.ReportFilter;
import com.lordemex.idm.common.dto.report.ReportResponse;
import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;
import com.lordemex.idm.rest.client.services.ReportService;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 17: activity reports. */
class ReportServiceTest extends StubTestBase {

	@Test
	void reportsTheCompanysLoggedChangesFilteredAndPaged() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		UserCompanyAccountDTO bob = newUser(client, companyId, "Bob");
		UserCompanyAccountDTO ann = newUser(client, companyId, "Ann");
		client.getCompanyUserService().validade(companyId, "bob@example.com", "secret-Bob");
		client.getCompanyUserService().validade(companyId, "ann@example.com", "secret-Ann");
		client.getUserAuthTokenService().authenticate(companyId, "bob@example.com", "secret-Bob");
		NtfsPermissionDto permission = new NtfsPermissionDto();
		permission.setPath("\\\\files\\sales");
		permission.setPermission("READ");
		client.getNtfsService().changePermission(bob, permission);
		client.getNtfsService().changePermission(ann, permission);
		ReportService reports = client.getReportService();
		ReportFilter bobs = new ReportFilter();
		bobs.setUserId(bob.getId());

		// With Bob's filter, the arguments 1 and 1 return a single record while getTotalRecords
		// still counts both of his logins, so the total ignores paging; that record is the
		// authentication.
		ReportResponse logins = reports.userLoginActivities(companyId, 1, 1, bobs);
		assertEquals(2, logins.getTotalRecords());
		assertEquals("authenticated", ((Map<?, ?>) logins.getRecords().get(0)).get("action"));
		// With null paging and no filter, all three login records of both users are expected.
		assertEquals(3, reports.userLoginActivities(companyId, null, null, null).getRecords().size());
		assertEquals(1, reports.ntfsUserActivities(companyId, bob.getId(), 0, 10, new ReportFilter()).getTotalRecords());
		ReportResponse annsChanges = reports.ntfsUserActivities(companyId, ann.getId(), 0, 10, null);
		assertEquals(1, annsChanges.getTotalRecords());
		assertEquals(ann.getId(), ((Map<?, ?>) annsChanges.getRecords().get(0)).get("userId"));
		// Nothing in this test produces these kinds of activity, so every one of these reports
		// must total zero.
		ReportResponse[] none = {reports.applicationsByUsers(companyId, 0, 10, null),
				reports.applicationsByGroups(companyId, 0, 10, null), reports.usersByGroups(companyId, 0, 10, null),
				reports.applicationLaunchActivities(companyId, 0, 10, null),
				reports.groupApplicationActivities(companyId, 0, 10, null),
				reports.applicationUserActivities(companyId, 0, 10, null), reports.groupUserActivities(companyId, 0, 10, null),
				reports.userEntitlementsActivities(companyId, 0, 10, null),
				reports.groupEntitlementsActivities(companyId, 0, 10, null)};
		for (ReportResponse report : none) {
			assertEquals(0, report.getTotalRecords());
		}
		assertTrue(reports.getReportTypes().getRecords().contains("USER_LOGIN_ACTIVITIES"));
		assertTrue(reports.getEventTypes().getRecords().contains("LOGIN"));
		GroupDTO group = new GroupDTO();
		group.setName("Staff");
		String groupId = client.getCompanyGroupService().createGroup(companyId, group).getId();
		// Ann joins the group after her NTFS change was made, yet the group report below still
		// finds that change.
		client.getCompanyGroupService().addUserToGroup(companyId, groupId, "ann@example.com");
		ReportResponse groupChanges = reports.ntfsGroupActivities(companyId, groupId, 0, 10, null);
		assertEquals(1, groupChanges.getTotalRecords());
		assertEquals(ann.getId(), ((Map<?, ?>) groupChanges.getRecords().get(0)).get("userId"));
		// An unknown group gives an empty report rather than an error.
		assertEquals(0, reports.ntfsGroupActivities(companyId, "no-such-group", 0, 10, new ReportFilter()).getTotalRecords());
	}

	@Test
	void missingCompanyIsRefusedBeforeSending() throws Exception {
		// An empty company id is refused with 400.
		assertFails(400, () -> newClient().getReportService().userLoginActivities("", 0, 10, null));
	}
}
