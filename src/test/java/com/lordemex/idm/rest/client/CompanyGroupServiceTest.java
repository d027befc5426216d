package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.common.util.ReturnMessageEnum;
import com.lordemex.idm.rest.client.services.CompanyGroupService;
import com.lordemex.idm.rest.client.services.CompanyUserService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 8: groups. */
class CompanyGroupServiceTest extends StubTestBase {

	@Test
	void managesGroupsTheirUsersAndApps() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyGroupService groups = client.getCompanyGroupService();
		CompanyUserService users = client.getCompanyUserService();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		String annId = newUser(client, companyId, "Ann").getId();
		GroupDTO group = new GroupDTO();
		group.setName("Staff");
		GroupDTO created = groups.createGroup(companyId, group);
		String groupId = created.getId();
		// The group was sent without a company id, so the reply must fill it in from the path.
		assertEquals(companyId, created.getCompanyId());
		created.setName("Crew");
		assertEquals("Crew", groups.updateGroup(companyId, created).getName());
		assertEquals("Crew", groups.getGroup(companyId, groupId).getName());
		assertEquals(1, groups.getGroups(companyId).size());

		assertEquals(ReturnMessageEnum.SUCCESS, groups.addUserToGroup(companyId, groupId, "bob@example.com"));
		// Bob is already a member at this point, yet the batch add returns true, so a member who
		// is already in the group does not make it fail.
		assertTrue(groups.addUsersToGroup(companyId, groupId, Arrays.asList("bob@example.com", "ann@example.com")));
		// get(0) is expected to be the group just made, Ann's only group.
		assertEquals(groupId, users.getGroupsAssignedToUser(companyId, annId).get(0).getId());
		assertEquals(ReturnMessageEnum.SUCCESS, groups.removeUserFromGroup(companyId, groupId, "bob@example.com"));
		// Bob was removed from the only group, so his list of groups must be empty.
		assertTrue(users.getGroupsAssignedToUser(companyId, bobId).isEmpty());

		assertTrue(groups.addAppToGroup(companyId, groupId, "mail"));
		// Adding the same app a second time returns false, whereas adding a user who is already in
		// the group returns USER_ALREADY_IN_GROUP.
		assertFalse(groups.addAppToGroup(companyId, groupId, "mail"));
		assertTrue(groups.deleteGroup(companyId, groupId));
		// The company held only this group, so deleting it leaves the list empty.
		assertTrue(groups.getGroups(companyId).isEmpty());
	}

	@Test
	void membershipChangesSayWhyTheyDidNotHappen() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyGroupService groups = client.getCompanyGroupService();
		String companyId = newCompany(client).getCompanyId();
		newUser(client, companyId, "Bob");
		GroupDTO group = new GroupDTO();
		group.setName("Staff");
		String groupId = groups.createGroup(companyId, group).getId();
		// An unknown email is a ReturnMessageEnum value, not an exception.
		assertEquals(ReturnMessageEnum.USER_NOT_FOUND, groups.addUserToGroup(companyId, groupId, "nobody@example.com"));
		assertEquals(ReturnMessageEnum.USER_NOT_IN_GROUP, groups.removeUserFromGroup(companyId, groupId, "bob@example.com"));
		groups.addUserToGroup(companyId, groupId, "bob@example.com");
		assertEquals(ReturnMessageEnum.USER_ALREADY_IN_GROUP, groups.addUserToGroup(companyId, groupId, "bob@example.com"));
		// Bob being a member already gave true in the first test, so the false here comes from the
		// unknown email alone.
		assertFalse(groups.addUsersToGroup(companyId, groupId, Arrays.asList("bob@example.com", "nobody@example.com")));
		// An unknown group, unlike an unknown user, comes back as an error status instead of a
		// ReturnMessageEnum value.
		assertFails(404, () -> groups.addUserToGroup(companyId, "no-such-group", "bob@example.com"));
		assertFails(404, () -> groups.addAppToGroup(companyId, groupId, "no-such-app"));
	}
}
