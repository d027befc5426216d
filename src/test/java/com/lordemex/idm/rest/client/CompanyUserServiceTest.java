/*
 * Checks the company-user client's basic user lifecycle against the local server: batch creation,
 * sorted listing, lookup by id and e-mail, update, activation, password validation and password
 * reset. Users come from newUser, which gives each a first name, a lower-cased e-mail and a
 * password of the form secret-<name>, as the validation calls here rely on. The last two tests
 * cover a duplicate e-mail and arguments refused with 400, against 404 for an id the server does
 * not know.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.model.BaseDTO;
import com.lordemex.idm.common.model.SearchResults;
import com.lordemex.idm.common.model.UserCompanyAccountDTO;
import com.lordemex.idm.common.model.UserLiteDTO;
import com.lordemex.idm.common.util.SortDirectionEnum;
import com.lordemex.idm.common.util.UserOrderByEnum;
import com.lordemex.idm.common.util.UserStatusEnum;
import com.lordemex.idm.rest.client.services.CompanyUserService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 3: company users. */
class CompanyUserServiceTest extends StubTestBase {

	@Test
	void managesTheUsersOfACompany() throws Exception {
		FluigIdentityRestClient client = newClient();
		CompanyUserService users = client.getCompanyUserService();
		String companyId = newCompany(client).getCompanyId();
		UserCompanyAccountDTO bob = newUser(client, companyId, "Bob");
		newUser(client, companyId, "Ann");

		UserCompanyAccountDTO carl = new UserCompanyAccountDTO();
		carl.setFirstName("Carl");
		carl.setEmail("carl@example.com");
		// Carl is new and Bob already exists, so the result map splits them into the CREATED and
		// ALREADY_EXISTS lists.
		Map<UserStatusEnum, List<UserLiteDTO>> batch = users.createUsersBatch(companyId, Arrays.asList(carl, bob));
		assertEquals("carl@example.com", batch.get(UserStatusEnum.CREATED).get(0).getEmail());
		assertEquals(bob.getId(), batch.get(UserStatusEnum.ALREADY_EXISTS).get(0).getId());

		// Sorted by first name descending the three users read Carl, Bob, Ann. The call with 1 and
		// 2 is expected to give Bob and Ann, which fits skipping one record and taking two.
		SearchResults page = users.getAllUsers(companyId, 1, 2, UserOrderByEnum.FIRST_NAME, SortDirectionEnum.DESCENDING);
		List<BaseDTO> items = page.getItems();
		assertEquals(Arrays.asList("Bob", "Ann"), Arrays.asList(((UserLiteDTO) items.get(0)).getFirstName(),
				((UserLiteDTO) items.get(1)).getFirstName()));

		assertEquals("Bob", users.getUserById(companyId, bob.getId()).getFirstName());
		bob.setLastName("Builder");
		users.updateUser(companyId, bob);
		assertEquals("Builder", users.getUserByEmail(companyId, "bob@example.com").getLastName());

		// Deactivating and then activating both report a change; a second activate finds Bob
		// already active and returns false.
		assertTrue(users.deactivateUser(companyId, bob.getId()));
		assertTrue(users.activateUser(companyId, bob.getId()));
		assertFalse(users.activateUser(companyId, bob.getId()));
		// validade accepts the secret-Bob password from newUser and rejects any other.
		// forgotPassword returns false for an address no user has.
		assertTrue(users.validade(companyId, "bob@example.com", "secret-Bob"));
		assertFalse(users.validade(companyId, "bob@example.com", "wrong"));
		assertTrue(users.forgotPassword(companyId, "bob@example.com"));
		assertFalse(users.forgotPassword(companyId, "nobody@example.com"));
	}

	@Test
	void createRefusesAKnownEmailUnlessInvited() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		UserCompanyAccountDTO bob = newUser(client, companyId, "Bob");
		// A second newUser with the same e-mail fails with 409 and leaves the company with one
		// user. createUser with its flag set to true still accepts the same DTO and returns a user
		// with an id.
		assertFails(409, () -> newUser(client, companyId, "Bob"));
		assertEquals(1, client.getCompanyUserService().getAllUsers(companyId, 0, 10, null, null).getItems().size());
		UserCompanyAccountDTO invited = client.getCompanyUserService().createUser(companyId, bob, true);
		assertTrue(invited.getId() != null);
	}

	@Test
	void refusesBadArgumentsBeforeSending() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		UserCompanyAccountDTO bob = newUser(client, companyId, "Bob");
		CompanyUserService users = client.getCompanyUserService();
		// A null company id gives 400, and so does a DTO whose own companyId differs from the
		// company in the call; only the unknown user id reaches a 404.
		assertFails(400, () -> users.getUserById(null, bob.getId()));
		bob.setCompanyId("another-company");
		assertFails(400, () -> users.updateUser(companyId, bob));
		assertFails(404, () -> users.getUserById(companyId, "no-such-user"));
	}
}
