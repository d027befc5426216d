/*
 * Runs the client's old SCIM extension services against the in-process identity server: core
 * metadata, users, resources, roles and error handling. Every test signs in a new client and
 * creates a new company, so no test sees another's data. Resources posted under the application
 * ids "erp" and "mail" return ids that later calls reuse as favorites, entitlements, denied ACLs
 * and role grants. The helpers at the end build minimal users, resources and roles, and turn a
 * ListResponse page into its ordered list of ids.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.entity.ResourceType;
import com.lordemex.idm.common.entity.Schema;
import com.lordemex.idm.common.entity.ServiceProviderConfig;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.extension.FluigUser;
import com.lordemex.idm.common.extension.Group;
import com.lordemex.idm.common.extension.Resource;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;
import com.lordemex.idm.common.util.UserStatusEnum;
import com.lordemex.idm.rest.client.services.ScimExtensionResourceService;
import com.lordemex.idm.rest.client.services.ScimExtensionRoleService;
import com.lordemex.idm.rest.client.services.ScimExtensionUserService;

import identityserver.IdentityServerStub.Reply;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.lordemex.idm.common.util.ScimResourceTypeEnum.INDICATOR;
import static com.lordemex.idm.common.util.ScimResourceTypeEnum.MENU;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 19 to 23: the old SCIM extension. */
class ScimOldExtensionTest extends StubTestBase {

	@Test
	void describesWhatItServes() throws Exception {
		FluigIdentityRestClient client = newClient();
		Schema schema = client.getScimCoreService().getSchemas();
		assertTrue(schema.getAttributes().contains("email"));
		ResourceType type = client.getScimCoreService().getResourceTypes();
		// The three metadata calls must agree: the resource type points back to the schema by the
		// schema's id and serves users under /extension/Users.
		assertEquals(schema.getId(), type.getSchema());
		assertEquals("/extension/Users", type.getEndpoint());
		ServiceProviderConfig config = client.getScimCoreService().getServiceProviderConfig();
		assertTrue(config.getFilter().isSupported() && config.getSort().isSupported());
	}

	@Test
	void managesTheScimUsersOfACompany() throws Exception {
		FluigIdentityRestClient client = newClient();
		ScimExtensionUserService users = client.getScimExtensionUserService();
		String companyId = newCompany(client).getCompanyId();
		FluigUser ann = users.createScimUsersInCompany(companyId, user("ann"), false);
		assertEquals(companyId, ann.getCompanyId());
		// Creating the same e-mail again with the last flag true is expected to return the
		// existing user's id instead of failing. With the flag false the same call gives 409, as
		// errorsCarryTheServersMessageAndStatus checks.
		assertEquals(ann.getId(), users.createScimUsersInCompany(companyId, user("ann"), true).getId());

		// The batch answer groups users by outcome. bob is new and lands under CREATED. ann exists
		// from the calls above and lands under ALREADY_EXISTS, still with her first id.
		Map<UserStatusEnum, List<FluigUser>> batch = users.createScimUsersInCompanyBatch(companyId,
				Arrays.asList(user("bob"), user("ann")));
		String bobId = batch.get(UserStatusEnum.CREATED).get(0).getId();
		assertEquals(ann.getId(), batch.get(UserStatusEnum.ALREADY_EXISTS).get(0).getId());

		// With two users sorted by e-mail descending, the order is bob, ann. A page that starts at
		// the second entry and holds one entry therefore contains only ann, while getTotalResults
		// still counts both matches.
		ListResponse page = users.getScimUsersOfCompany(companyId, 2, 1, null, "email", "descending");
		assertEquals(2, page.getTotalResults());
		assertEquals(Collections.singletonList(ann.getId()), ids(page));
		assertEquals(Collections.singletonList(bobId),
				ids(users.searchScimUsers(companyId, 1, 10, "email eq \"bob@example.com\"", null, null)));

		// The put sends the whole user object with only the e-mail changed. The get after it shows
		// that the change was stored, not just echoed back.
		ann.setEmail("ann.b@example.com");
		assertEquals("ann.b@example.com", users.putScimUserOfCompany(companyId, ann).getEmail());
		assertEquals("ann.b@example.com", users.getScimUsersById(ann.getId(), companyId).getEmail());
		assertEquals(ann.getId(), users.deleteScimUsersInCompany(ann.getId(), companyId).getId());
		// After the delete, which answers with the deleted user, reading the same id must give
		// 404.
		assertFails(404, () -> users.getScimUsersById(ann.getId(), companyId));
	}

	@Test
	void keepsAUsersFavoritesEntitlementsDeniedAclsAndRecentResources() throws Exception {
		FluigIdentityRestClient client = newClient();
		ScimExtensionUserService users = client.getScimExtensionUserService();
		String companyId = newCompany(client).getCompanyId();
		// u is ann's SCIM id. Every later call in this test works on her.
		String u = users.createScimUsersInCompany(companyId, user("ann"), false).getId();
		Resource[] erp = client.getScimExtensionResourceService().postResources("erp", companyId, new Resource[] {
			resource("Sales", MENU, null), resource("Revenue", INDICATOR, null)});
		String sales = erp[0].getId();
		String revenue = erp[1].getId();
		// Orders and Returns are MENU children of Sales, and Margin is an INDICATOR child. The
		// per-type and per-parent queries below rely on this mix.
		Resource[] children = client.getScimExtensionResourceService().postResources("erp", companyId, new Resource[] {
			resource("Orders", MENU, sales), resource("Returns", MENU, sales), resource("Margin", INDICATOR, sales)});
		String orders = children[0].getId();
		String returns = children[1].getId();
		String inbox = client.getScimExtensionResourceService().postResources("mail", companyId,
				new Resource[] {resource("Inbox", MENU, null)})[0].getId();

		// Post gives the favorites {Sales, Inbox}. Put then leaves only {Orders, Inbox}, so put
		// replaces the set instead of adding to it. Removing Inbox leaves just Orders, and both
		// the list call and the search call must show exactly that.
		users.postScimFavorites(u, companyId, new String[] {sales, inbox});
		users.putScimFavorites(u, companyId, new String[] {orders, inbox});
		assertEquals(u, users.deleteOneScimFavoritesFromUser(u, companyId, inbox).getId());
		assertEquals(Arrays.asList(orders), ids(users.getScimFavoritesForUser(u, companyId, 1, 10, null, null, null)));
		assertEquals(Arrays.asList(orders), ids(users.searchScimUserFavorites(u, companyId, 1, 10, null, null, null)));
		users.deleteScimFavoritesFromUser(u, companyId);
		assertEquals(0, users.getScimFavoritesForUser(u, companyId, 1, 10, null, null, null).getTotalResults());

		// The update after the assign is expected to replace the assigned Inbox. Otherwise the
		// total below would be 6 instead of the 5 erp ids passed.
		users.assignResourcesToUser(u, companyId, new String[] {inbox});
		users.updateUserEntitlements(u, companyId, new String[] {sales, revenue, orders, returns, children[2].getId()});
		assertEquals(5, users.getEntitlementsForUser(u, companyId, 1, 10, null, null, null).getTotalResults());
		// Only MENU entitlements of erp count here: Sales, Orders and Returns, in that order.
		// Revenue and Margin are indicators.
		assertEquals(Arrays.asList(sales, orders, returns),
				ids(users.getUserMenuEntitlementsPerApplication(u, companyId, "erp", 1, 10, null, null, null)));
		// The erp indicators are Revenue and Margin. Sorted by name descending that gives Revenue,
		// Margin, and a one-entry page from the first entry yields Revenue.
		assertEquals(Arrays.asList(revenue), ids(users.getUserIndicatorEntitlementsPerApplication(u, companyId, "erp",
				1, 1, null, "name", "descending")));
		// The auto-complete variants answer with a map from id to name instead of a page.
		assertEquals(Collections.singletonMap(orders, "Orders"),
				users.getUserMenuEntitlementsPerApplicationAutoComplete(u, companyId, "erp", 1, 10,
						"name eq \"Orders\"", null, null));
		// With no sort order given, the expected result implies ascending: Margin, Revenue. The
		// one-entry page at the second entry is then Revenue.
		assertEquals(Collections.singletonMap(revenue, "Revenue"), users
				.getUserIndicatorEntitlementsPerApplicationAutoComplete(u, companyId, "erp", 2, 1, null, "name", null));
		// Sales has two MENU children, Orders and Returns. The value "^Ret" on the name field
		// narrows them to Returns.
		assertEquals(Arrays.asList(returns), ids(users.getUserEntitlementsWhichAreChildrenOfResourceByType(u, companyId,
				"erp", sales, "MENU", "name", "^Ret", 1, 10, null, null, null)));
		assertEquals(Arrays.asList(revenue), ids(users.searchScimUserEntitlements(u, companyId, 1, 10,
				"name eq \"Revenue\"", null, null)));
		users.removeEntitlementsFromUser(u, companyId);
		assertEquals(0, users.getEntitlementsForUser(u, companyId, 1, 10, null, null, null).getTotalResults());

		// Inbox is in both arrays but counts once, so the total is 2.
		users.assignDeniedAclsToUser(u, companyId, new String[] {inbox});
		users.updateUserDeniedAcls(u, companyId, new String[] {inbox, returns});
		assertEquals(2, users.getDeniedAclsFromUser(u, companyId, 1, 10, null, null, null).getTotalResults());
		// The per-application queries split the denied ACLs by application: Returns belongs to erp
		// and Inbox to mail.
		assertEquals(Arrays.asList(returns),
				ids(users.getUserDeniedAclsPerApplication(u, companyId, "erp", 1, 10, null, null, null)));
		assertEquals(Collections.singletonMap(inbox, "Inbox"),
				users.getUserDeniedAclsPerApplicationAutoComplete(u, companyId, "mail", 1, 10, null, null, null));
		users.removeDeniedAclsFromUser(u, companyId);
		assertEquals(0, users.getDeniedAclsFromUser(u, companyId, 1, 10, null, null, null).getTotalResults());

		// The three calls touch Sales, then Inbox, then Sales again. The repeated Sales must not
		// add a second entry: the expected list is Sales then Inbox, both from this call and from
		// getUserRecentResources.
		users.getMostRecentAccessedResourceForUser(u, companyId, sales);
		users.getMostRecentAccessedResourceForUser(u, companyId, inbox);
		assertEquals(Arrays.asList(sales, inbox), ids(users.getMostRecentAccessedResourceForUser(u, companyId, sales)));
		assertEquals(Arrays.asList(sales, inbox), ids(users.getUserRecentResources(u, companyId)));

		Group[] roles = client.getScimExtensionRoleService().postScimCompanyRoles(companyId,
				new Group[] {role("Buyers"), role("Sellers")});
		// ann joins Buyers through the company group service by her e-mail. The SCIM role search
		// for her id must then return only Buyers, not Sellers.
		client.getCompanyGroupService().addUserToGroup(companyId, roles[0].getId(), "ann@example.com");
		assertEquals(Arrays.asList(roles[0].getId()),
				ids(users.searchScimUserRoles(u, companyId, 1, 10, null, null, null)));
	}

	@Test
	void managesTheResourcesOfACompanysApplication() throws Exception {
		FluigIdentityRestClient client = newClient();
		ScimExtensionResourceService resources = client.getScimExtensionResourceService();
		String companyId = newCompany(client).getCompanyId();
		Resource[] posted = resources.postResources("erp", companyId, new Resource[] {
			resource("Sales", MENU, null), resource("Revenue", INDICATOR, null)});
		// The application id comes from the path argument; the Resource objects sent never set
		// one.
		assertEquals("erp", posted[0].getApplicationId());
		String sales = posted[0].getId();
		String revenue = posted[1].getId();
		assertNotEquals(sales, revenue);

		posted[0].setName("Sales EU");
		// The put mixes an existing resource, keeping its id, with a new one with no id. The
		// answer keeps Sales's id and assigns Stock a new one.
		Resource[] put = resources.putResources("erp", companyId,
				new Resource[] {posted[0], resource("Stock", MENU, null)});
		assertEquals(sales, put[0].getId());
		String stock = put[1].getId();
		assertNotNull(stock);
		assertEquals("Sales EU", resources.getCompanyResourcesById(sales, companyId).getName());

		assertEquals(Arrays.asList(sales, stock), ids(resources.getCompanyResources("erp", companyId)));
		// The expected listing holds Sales EU and Stock. Sorted by name, the one-entry page at the
		// second entry is Stock.
		assertEquals(Collections.singletonMap(stock, "Stock"),
				resources.getResourcesAutoComplete("erp", companyId, 2, 1, null, "name", null));
		assertEquals(Arrays.asList(revenue),
				ids(resources.searchScimEntitlements("erp", companyId, 1, 10, "type eq \"INDICATOR\"", null, null)));

		assertEquals(revenue, resources.deleteCompanyResourceById(revenue, companyId).getId());
		// Revenue was deleted just above, so the bulk delete of erp reports the two left, Sales EU
		// and Stock.
		assertEquals(2, resources.deleteResourcesFromCompany("erp", companyId).getTotalResults());
		assertFails(404, () -> resources.getCompanyResourcesById(sales, companyId));
	}

	@Test
	void managesTheRolesOfACompany() throws Exception {
		FluigIdentityRestClient client = newClient();
		ScimExtensionRoleService roles = client.getScimExtensionRoleService();
		String companyId = newCompany(client).getCompanyId();
		Group[] posted = roles.postScimCompanyRoles(companyId, new Group[] {role("Buyers"), role("Sellers")});
		String buyers = posted[0].getId();
		String sellers = posted[1].getId();
		posted[0].setName("Purchasers");
		assertEquals("Purchasers", roles.putScimCompanyRoles(companyId, new Group[] {posted[0]})[0].getName());
		assertEquals("Purchasers", roles.getRolesById(buyers, companyId).getName());
		assertEquals(Arrays.asList(sellers),
				ids(roles.getCompanyRoles(companyId, 1, 10, "name eq \"Sellers\"", null, null)));
		// The names are now Purchasers and Sellers. Descending order puts Sellers first, then
		// Buyers' role.
		assertEquals(Arrays.asList(sellers, buyers),
				ids(roles.searchScimRoles(companyId, 1, 10, null, "name", "descending")));

		Resource[] erp = client.getScimExtensionResourceService().postResources("erp", companyId, new Resource[] {
			resource("Sales", MENU, null), resource("Stock", MENU, null)});
		assertEquals(buyers, roles.assignResourcesToRole(buyers, companyId, new String[] {erp[0].getId()}).getId());
		assertEquals(Arrays.asList(erp[0].getId()),
				ids(roles.getResourcesFromRole(buyers, companyId, 1, 10, null, null, null)));
		roles.removeResourcesFromRole(buyers, companyId);
		assertEquals(0, roles.getResourcesFromRole(buyers, companyId, 1, 10, null, null, null).getTotalResults());

		roles.assignDeniedAclsToRole(buyers, companyId, new String[] {erp[0].getId()});
		// The update is expected to replace the denied set: Sales, assigned just before, must be
		// gone and only Stock listed.
		assertEquals(buyers, roles.updateDeniedAclsToRole(buyers, companyId, new String[] {erp[1].getId()}).getId());
		assertEquals(Arrays.asList(erp[1].getId()),
				ids(roles.getDeniedAclsFromRole(buyers, companyId, 1, 10, null, null, null)));
		roles.removeDeniedAclsFromRole(buyers, companyId);
		assertEquals(0, roles.getDeniedAclsFromRole(buyers, companyId, 1, 10, null, null, null).getTotalResults());

		assertEquals(buyers, roles.deleteRoleById(buyers, companyId).getId());
		// Only Sellers remains after deleting Buyers, and the bulk delete answers with the roles
		// it removed.
		assertEquals(Arrays.asList(sellers), ids(roles.deleteCompanyRoles(companyId)));
		assertEquals(0, roles.getCompanyRoles(companyId, 1, 10, null, null, null).getTotalResults());
	}

	@Test
	void errorsCarryTheServersMessageAndStatus() throws Exception {
		FluigIdentityRestClient client = newClient();
		ScimExtensionUserService users = client.getScimExtensionUserService();
		String companyId = newCompany(client).getCompanyId();
		String u = users.createScimUsersInCompany(companyId, user("ann"), false).getId();

		FluigIdentityException e = assertFails(404, () -> users.getScimUsersById("no-such-user", companyId));
		// The exception's message is expected to be the server's error text, not a generic one.
		assertEquals("user not found: no-such-user", e.getMessage());
		// Same call as the first create in this test, with the flag false, so the existing ann
		// must give 409 instead of her id.
		assertFails(409, () -> users.createScimUsersInCompany(companyId, user("ann"), false));
		// A user with no e-mail at all is refused with 400.
		assertFails(400, () -> users.createScimUsersInCompany(companyId, new FluigUser(), false));
		// A filter using the "co" operator is expected to be refused with 400, unlike the "eq"
		// filters used elsewhere.
		assertFails(400, () -> users.getScimUsersOfCompany(companyId, 1, 10, "email co \"ann\"", null, null));
		assertFails(404, () -> users.assignResourcesToUser(u, companyId, new String[] {"no-such-resource"}));
		// This route is added to the shared server and stays for the rest of the class. It only
		// matches the user id "empty-body". It answers 404 with an empty body, and the client must
		// still raise a FluigIdentityException carrying that status.
		stub.route("GET", "scim-old/v2/extension/Users/empty-body/Companies/{c}",
				request -> new Reply(404, "", "application/json"));
		assertFails(404, () -> users.getScimUsersById("empty-body", companyId));
	}

	@Test
	void refusesMissingIdsAndEmptyArraysBeforeSending() throws Exception {
		FluigIdentityRestClient client = newClient();
		String companyId = newCompany(client).getCompanyId();
		assertFails(400, () -> client.getScimExtensionUserService().getScimUsersById(null, companyId));
		assertFails(400, () -> client.getScimExtensionRoleService().getRolesById("", companyId));
		assertFails(400,
				() -> client.getScimExtensionResourceService().postResources("erp", companyId, new Resource[0]));
	}

	/**
	 * Keeps the page's order. Every item is cast to Resource, so this only works on pages whose
	 * items are Resource instances, whether they hold users, resources or roles; any other item
	 * type throws ClassCastException.
	 */
	private static List<String> ids(ListResponse list) {
		return list.getResources().stream().map(item -> ((Resource) item).getId()).collect(Collectors.toList());
	}

	private static FluigUser user(String name) {
		FluigUser user = new FluigUser();
		user.setEmail(name + "@example.com");
		return user;
	}

	/**
	 * A null parentId makes a top-level resource; a resource's id as parentId nests the new one
	 * under it.
	 */
	private static Resource resource(String name, ScimResourceTypeEnum type, String parentId) {
		Resource resource = new Resource();
		resource.setName(name);
		resource.setType(type);
		resource.setParentId(parentId);
		return resource;
	}

	private static Group role(String name) {
		Group role = new Group();
		role.setName(name);
		return role;
	}
}
