/*
 * Exercises the company-user client against a local identity server for a user's custom fields,
 * application assignments and logins, group membership, SAML assertions, scheduled deactivations
 * and pending operations. Each test builds a fresh client, company and users through helpers
 * inherited from StubTestBase. It then chains calls whose results feed later calls, so the order
 * of steps matters: an application must be assigned before its login, assertion or pending
 * operation exists. Failures are checked with assertFails and the expected HTTP status. The last
 * test writes a raw JSON record straight into the server's table to see how the client maps a data
 * type the enum lacks.
 */
package com.lordemex.idm.rest.client;

import com.google.gson.JsonObject;
import com.lordemex.idm.common.model.CompanyDTO;
import com.lordemex.idm.common.model.CustomFieldDTO;
import com.lordemex.idm.common.model.GroupDTO;
import com.lordemex.idm.common.model.PendingOperationsDTO;
import com.lordemex.idm.common.model.ScheduledDeactivationDTO;
import com.lordemex.idm.common.util.RACDataTypeEnum;
import com.lordemex.idm.rest.client.services.CompanyAppService;
import com.lordemex.idm.rest.client.services.CompanyUserService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 4 to 7: user custom fields, a user's applications, scheduled deactivations, pending operations. */
class CompanyUserDetailsTest extends StubTestBase {

	@Test
	void managesCustomFieldsAndSetsAUsersValue() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyUserService users = client.getCompanyUserService();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		CustomFieldDTO field = new CustomFieldDTO();
		field.setName("badge");
		field.setDescription("Badge number");
		// The create call returns the server's copy, so only its name is checked here; the local
		// DTO keeps just the name and description the test set.
		assertEquals("badge", users.createUserCustomField(companyId, field).getName());
		// The same local DTO is changed and sent again, and the read by the name "badge" that
		// follows shows the new description was stored under that name.
		field.setDescription("Badge no.");
		assertEquals("Badge no.", users.updateUserCustomField(companyId, field).getDescription());
		assertEquals("Badge no.", users.getUserCustomField(companyId, "badge").getDescription());
		// The company has exactly one field at this point, so the map's key set must equal the
		// single-element set {"badge"}.
		assertEquals(Collections.singleton("badge"), users.getAllUserCustomFields(companyId).keySet());

		// The test expects true when the value is first written and false when the identical value
		// "42" is written again, so the boolean reports whether the stored value changed.
		assertTrue(users.updateCustomFieldForUser(companyId, bobId, "badge", "42"));
		assertFalse(users.updateCustomFieldForUser(companyId, bobId, "badge", "42"));
		assertTrue(users.deleteUserCustomField(companyId, "badge"));
		// After the field is deleted, both reading it and setting a user's value for it must fail
		// with 404.
		assertFails(404, () -> users.getUserCustomField(companyId, "badge"));
		assertFails(404, () -> users.updateCustomFieldForUser(companyId, bobId, "badge", "43"));
	}

	@Test
	void assignsApplicationsToAUserAndServesThem() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyUserService users = client.getCompanyUserService();
		String companyId = newCompany(client).getCompanyId();
		String doraId = newUser(client, companyId, "Dora").getId();
		// "erp" is never created in this test, so the server must already know it; its name "ERP",
		// checked below, likewise comes from the server's own data.
		assertTrue(users.assignApplicationToUser(companyId, doraId, "erp"));
		assertEquals(Arrays.asList("erp"), users.getApplicationsAssignedToUser(companyId, doraId).stream()
				.map(app -> app.getId()).collect(Collectors.toList()));
		assertEquals("ERP", users.getApplicationAssignedToUser(companyId, doraId, "erp").getName());

		// The login is set only after the assignment; it is then read back singly, and as a list
		// whose first entry names the application.
		assertTrue(users.updateUserApplicationLogin(companyId, doraId, "erp", "dora", "pw", null));
		assertEquals("dora", users.getUserApplicationLogin(companyId, doraId, "erp").getUsername());
		assertEquals("erp", users.getUserApplicationLogins(companyId, doraId).get(0).getApplicationId());

		GroupDTO group = new GroupDTO();
		group.setName("Staff");
		String groupId = client.getCompanyGroupService().createGroup(companyId, group).getId();
		client.getCompanyGroupService().addUserToGroup(companyId, groupId, "dora@example.com");
		assertEquals(groupId, users.getGroupsAssignedToUser(companyId, doraId).get(0).getId());

		// Each of three companies gets its own Dora with a separate id. Only companyId and otherId
		// assign erp, while thirdId assigns mail. The erp contexts found from the first Dora must
		// therefore be exactly those two companies, compared as a set so their order is ignored.
		String otherId = newCompany(client).getCompanyId();
		users.assignApplicationToUser(otherId, newUser(client, otherId, "Dora").getId(), "erp");
		String thirdId = newCompany(client).getCompanyId();
		users.assignApplicationToUser(thirdId, newUser(client, thirdId, "Dora").getId(), "mail");
		assertEquals(new HashSet<>(Arrays.asList(companyId, otherId)), users.getCompanyContextsOfUserAssignedApp(
				companyId, doraId, "erp").stream().map(CompanyDTO::getCompanyId).collect(Collectors.toSet()));

		// The recipient and audience passed in are copied into the assertion, the NameID is the
		// user's e-mail, and the Issuer ends in this company's erp application path. Each check is
		// a plain substring match on the returned XML, and the whole assertion is given as the
		// failure message.
		String assertion = users.getAssertionForSamlBearerToken(companyId, doraId, "erp", "https://sp.example.com/acs",
				"https://sp.example.com");
		assertTrue(assertion.contains(">dora@example.com</saml2:NameID>"), assertion);
		assertTrue(assertion.contains("Recipient=\"https://sp.example.com/acs\""), assertion);
		assertTrue(assertion.contains("<saml2:Audience>https://sp.example.com</saml2:Audience>"), assertion);
		assertTrue(assertion.contains("/companies/" + companyId + "/apps/erp</saml2:Issuer>"), assertion);
	}

	@Test
	void applicationsMustExistAndBeAssigned() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyUserService users = client.getCompanyUserService();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		// An unknown application fails with 404. A second assignment of mail returns false. Asking
		// for erp, which Bob never got, fails with 404 both for the application and for the
		// assertion.
		assertFails(404, () -> users.assignApplicationToUser(companyId, bobId, "no-such-app"));
		users.assignApplicationToUser(companyId, bobId, "mail");
		assertFalse(users.assignApplicationToUser(companyId, bobId, "mail"));
		assertFails(404, () -> users.getApplicationAssignedToUser(companyId, bobId, "erp"));
		assertFails(404, () -> users.getAssertionForSamlBearerToken(companyId, bobId, "erp", "r", "a"));
	}

	@Test
	void schedulesDeactivationsOfAUser() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyUserService users = client.getCompanyUserService();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		ScheduledDeactivationDTO deactivation = new ScheduledDeactivationDTO();
		// The two millisecond values are just distinct instants; only their equality after each
		// round trip matters.
		deactivation.setDeactivationDate(new Date(1900000000000L));
		ScheduledDeactivationDTO added = users.addScheduledDeactivation(bobId, companyId, deactivation);
		assertEquals(new Date(1900000000000L), added.getDeactivationDate());
		// The object returned by add carries the server's id, so it, not the original DTO, is
		// changed and sent to update and to the later get and remove calls.
		added.setDeactivationDate(new Date(2000000000000L));
		users.updateScheduledDeactivation(bobId, companyId, added);
		assertEquals(new Date(2000000000000L),
				users.getScheduledDeactivation(bobId, companyId, added.getId()).getDeactivationDate());
		assertEquals(1, users.getAllScheduledDeactivations(bobId, companyId).size());
		assertTrue(users.removeScheduledDeactivation(bobId, companyId, added.getId()));
		assertTrue(users.getAllScheduledDeactivations(bobId, companyId).isEmpty());

		// Sending the original DTO to update is expected to fail with 400, whereas the returned
		// copy with its id was accepted above.
		assertFails(400, () -> users.updateScheduledDeactivation(bobId, companyId, deactivation));
	}

	@Test
	void assigningAnApplicationLeavesAPendingOperationUntilCleared() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyUserService users = client.getCompanyUserService();
		CompanyAppService apps = client.getCompanyAppService();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		String annId = newUser(client, companyId, "Ann").getId();
		// Each assignment must leave one pending operation whose data is the user id. They are
		// listed in assignment order, which is why the pending users read bobId then annId.
		users.assignApplicationToUser(companyId, bobId, "erp");
		users.assignApplicationToUser(companyId, annId, "erp");

		List<PendingOperationsDTO> bobs = users.getPendingUserOperationsForApplication(companyId, bobId, "erp");
		assertEquals(RACDataTypeEnum.USER_ID, bobs.get(0).getDataType());
		assertEquals(bobId, bobs.get(0).getData());
		assertEquals(Arrays.asList(bobId, annId), apps.getPendingUsersForApplication(companyId, "erp"));
		// Clearing Bob's operation by its id removes only his entry, leaving Ann as the sole
		// pending user.
		assertTrue(users.clearPendingUserOperationsForApplication(companyId, bobId, "erp",
				Arrays.asList(bobs.get(0).getId())));
		assertEquals(Arrays.asList(annId), apps.getPendingUsersForApplication(companyId, "erp"));

		List<PendingOperationsDTO> all = apps.getPendingOperationsForApplication(companyId, "erp");
		assertEquals(annId, all.get(0).getData());
		List<String> ids = Arrays.asList(all.get(0).getId());
		// Clearing the same ids a second time returns false, since nothing is left to remove.
		assertTrue(apps.clearPendingOperationsForApplication(companyId, "erp", ids));
		assertFalse(apps.clearPendingOperationsForApplication(companyId, "erp", ids));
		assertTrue(apps.getPendingOperationsForApplication(companyId, "erp").isEmpty());
	}

	@Test
	void aPendingOperationOfADataTypeUnknownHereKeepsItsData() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		String bobId = newUser(client, companyId, "Bob").getId();
		// The record is put straight into the server's pending-operations table for erp, bypassing
		// the client; its key "op-1" matches its id, and its dataType is a name RACDataTypeEnum is
		// expected not to hold.
		JsonObject operation = new JsonObject();
		operation.addProperty("id", "op-1");
		operation.addProperty("userId", bobId);
		operation.addProperty("dataType", "NEW_KIND");
		operation.addProperty("data", "kept");
		stub.table("companies/" + companyId + "/apps/erp/pending-operations").put("op-1", operation);

		List<PendingOperationsDTO> bobs = client.getCompanyUserService()
				.getPendingUserOperationsForApplication(companyId, bobId, "erp");
		// The unrecognised type reads back as null rather than failing the call, and the data
		// string survives through both the per-user and the per-application lists.
		assertNull(bobs.get(0).getDataType());
		assertEquals("kept", bobs.get(0).getData());
		assertEquals("kept", client.getCompanyAppService().getPendingOperationsForApplication(companyId, "erp")
				.get(0).getData());
	}
}
