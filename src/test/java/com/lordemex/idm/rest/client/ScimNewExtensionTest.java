/*
 * Exercises the SCIM extension clients for application resources, a user's entitlements and
 * favorites, and user provisioning. Before each test signIn sets up a fresh client, company and
 * user Ann. The create helper adds a resource under an application with an optional parent and
 * returns its id. The resources of each test are built in a fixed order, and the assertions depend
 * on that order, on sorting by name and on the parent links set at creation. ids turns a
 * ListResponse into resource ids in response order, so results can be compared as lists.
 */
package com.lordemex.idm.rest.client;

import com.lordemex.idm.common.entity.ListResponse;
import com.lordemex.idm.common.extension.FluigUser;
import com.lordemex.idm.common.extension.Resource;
import com.lordemex.idm.common.util.ScimResourceTypeEnum;
import com.lordemex.idm.common.util.UserStatusEnum;
import com.lordemex.idm.rest.client.services.scim.ScimResourcesService;
import com.lordemex.idm.rest.client.services.scim.ScimUserEntitlementsPerAppService;
import com.lordemex.idm.rest.client.services.scim.ScimUserEntitlementsService;
import com.lordemex.idm.rest.client.services.scim.ScimUserFavoritesPerAppService;
import com.lordemex.idm.rest.client.services.scim.ScimUserFavoritesService;
import com.lordemex.idm.rest.client.services.scim.ScimUsersService;

import identityserver.IdentityServerStub.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.lordemex.idm.common.util.ScimResourceTypeEnum.INDICATOR;
import static com.lordemex.idm.common.util.ScimResourceTypeEnum.MENU;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 24 to 27: the new SCIM extension's resources, entitlements, favorites and provisioning. */
class ScimNewExtensionTest extends StubTestBase {

	/**
	 * Both resource types, passed wherever a call should not filter by type.
	 */
	private static final List<ScimResourceTypeEnum> ALL = Arrays.asList(MENU, INDICATOR);

	/**
	 * Reassigned by signIn before every test, so no test sees another's company, user or
	 * resources.
	 */
	private FluigIdentityRestClient client;
	private ScimResourcesService resources;
	private String companyId;
	private String userId;

	@BeforeEach
	void signIn() throws Exception {
		client = newClient();
		resources = client.getScimResourcesService();
		companyId = newCompany(client).getCompanyId();
		userId = newUser(client, companyId, "Ann").getId();
	}

	private String create(String appId, String name, ScimResourceTypeEnum type, String parentId) throws Exception {
		Resource resource = new Resource();
		resource.setName(name);
		resource.setType(type);
		resource.setParentId(parentId);
		return resources.createApplicationResource(companyId, appId, resource).getId();
	}

	private static List<String> ids(ListResponse list) {
		List<String> ids = new ArrayList<>();
		for (Object resource : list.getResources()) {
			// getResources is not typed, so each entry is cast to Resource.
			ids.add(((Resource) resource).getId());
		}
		return ids;
	}

	@Test
	void managesAnApplicationsResources() throws Exception {
		String sales = create("erp", "Sales", MENU, null);
		Resource orders = new Resource();
		orders.setName("Orders");
		orders.setType(MENU);
		Resource revenue = new Resource();
		revenue.setName("Revenue");
		revenue.setType(INDICATOR);
		List<Resource> bulk = resources.createApplicationResourcesInBulk(companyId, "erp", Arrays.asList(orders, revenue));
		String ordersId = bulk.get(0).getId();
		String revenueId = bulk.get(1).getId();
		create("mail", "Inbox", MENU, null);

		// erp holds Sales, Orders and Revenue, with Inbox under mail, and only Revenue is an
		// INDICATOR.
		assertEquals(Arrays.asList(revenueId),
				ids(resources.getApplicationResources(companyId, "erp", Arrays.asList(INDICATOR), 1, 10, null, null)));
		// Sorted by name, the three erp resources read Orders, Revenue, Sales; the arguments 2 and
		// 1 pick the second of them, Revenue, while totalResults still counts all three.
		ListResponse page = resources.getApplicationResources(companyId, "erp", ALL, 2, 1, "", "name");
		assertEquals(3, page.getTotalResults());
		assertEquals(Arrays.asList(revenueId), ids(page));

		Resource changed = resources.getApplicationResource(companyId, "erp", sales);
		changed.setName("Sales and Marketing");
		resources.updateApplicationResource(companyId, "erp", sales, changed);
		assertEquals("Sales and Marketing", resources.getApplicationResource(companyId, "erp", sales).getName());

		// With the MENU type filter, Orders is linked under Sales and reports true, while Revenue,
		// an INDICATOR, reports false. Unlinking without a filter also gives false for Revenue,
		// since Sales was never its parent.
		Map<String, Boolean> linked = resources.linkApplicationResources(companyId, "erp", sales,
				Arrays.asList(ordersId, revenueId), null, Arrays.asList("MENU"));
		assertEquals(Map.of(ordersId, true, revenueId, false), linked);
		assertEquals(sales, resources.getApplicationResource(companyId, "erp", ordersId).getParentId());
		assertEquals(Map.of(ordersId, true, revenueId, false), resources.unlinkApplicationResources(companyId, "erp",
				sales, Arrays.asList(ordersId, revenueId), null, null));
		assertNull(resources.getApplicationResource(companyId, "erp", ordersId).getParentId());

		// Sync progress counts erp's resources: 3 before Sales is deleted and 2 after. A second
		// delete of the same id returns false.
		assertEquals(3, resources.getApplicationSyncProgress(companyId, "erp").getTotalResources());
		assertTrue(resources.deleteApplicationResource(companyId, "erp", sales));
		assertFalse(resources.deleteApplicationResource(companyId, "erp", sales));
		assertEquals(2, resources.getApplicationSyncProgress(companyId, "erp").getTotalResources());
		assertNotNull(resources.checkRemoteServerStatus().getStatus());
		// A route added to the server answers for the application "none" with a body holding no
		// resources array, and the client must then give an empty list rather than null.
		stub.route("GET", "scim/v2/extensions/Resources/Companies/{c}/Applications/none",
				request -> new Reply(200, "{\"totalResults\":0}", "application/json"));
		assertTrue(resources.getApplicationResources(companyId, "none", ALL, 1, 10, null, null).getResources().isEmpty());
	}

	@Test
	void managesAUsersEntitlements() throws Exception {
		String sales = create("erp", "Sales", MENU, null);
		String orders = create("erp", "Orders", MENU, sales);
		String revenue = create("erp", "Revenue", INDICATOR, sales);
		String inbox = create("mail", "Inbox", MENU, null);
		ScimUserEntitlementsPerAppService perApp = client.getScimUserEntitlementsPerAppService();
		ScimUserEntitlementsService all = client.getScimUserEntitlementsService();

		// All three erp entitlements are added and each reports true. The mail entitlement added
		// next is not counted by the erp query, which totals 3.
		assertEquals(Map.of(sales, true, orders, true, revenue, true),
				perApp.addEntitlements(companyId, "erp", userId, Arrays.asList(sales, orders, revenue), null, null));
		perApp.addEntitlements(companyId, "mail", userId, Arrays.asList(inbox), null, null);
		assertEquals(3, perApp.getEntitlements(companyId, "erp", userId, ALL, 1, 10, null, null).getTotalResults());

		// With MENU only and the ids Orders and Inbox, sorting by name gives Inbox then Orders,
		// across both applications.
		assertEquals(Arrays.asList(inbox, orders), ids(all.getEntitlements(companyId, userId, Arrays.asList(MENU),
				Arrays.asList(orders, inbox), 1, 10, null, "name", null, null)));
		// Of the user's four entitlements, the expected result holds only Sales and Inbox, the two
		// resources created without a parent, in descending name order.
		assertEquals(Arrays.asList(sales, inbox), ids(all.getEntitlements(companyId, userId, ALL,
				Collections.emptyList(), 1, 10, null, "name", "descending", "applicationId")));
		// Orders is the only MENU child of Sales; Revenue is also its child but is an INDICATOR.
		assertEquals(Arrays.asList(orders),
				ids(all.getEntitlementsFromParentResource(companyId, userId, sales, Arrays.asList(MENU), 1, 10, null, null)));

		// The access counts become Orders 3, Sales 2 and Inbox 1, so the top two are Orders then
		// Sales.
		assertTrue(perApp.markEntitlementsAsAccessed(companyId, userId, "erp", Arrays.asList(orders), 3));
		assertTrue(perApp.markEntitlementsAsAccessed(companyId, userId, "mail", Arrays.asList(inbox), 1));
		assertTrue(perApp.markEntitlementsAsAccessed(companyId, userId, "erp", Arrays.asList(sales), 2));
		assertEquals(Arrays.asList(orders, sales), ids(all.getMostAccessedEntitlements(companyId, userId, 2)));

		// With the MENU filter only Orders is removed; Revenue reports false and stays. Having
		// never been marked as accessed, Revenue is absent from the most-accessed list, which
		// leaves Sales (2) before Inbox (1).
		assertEquals(Map.of(orders, true, revenue, false), perApp.removeEntitlements(companyId, "erp", userId,
				Arrays.asList(orders, revenue), null, Arrays.asList("MENU")));
		assertEquals(Arrays.asList(sales, inbox), ids(all.getMostAccessedEntitlements(companyId, userId, 10)));
		// Marking an entitlement the user no longer holds returns false.
		assertFalse(perApp.markEntitlementsAsAccessed(companyId, userId, "erp", Arrays.asList(orders), 1));
	}

	@Test
	void managesAUsersFavorites() throws Exception {
		String sales = create("erp", "Sales", MENU, null);
		String orders = create("erp", "Orders", MENU, sales);
		String inbox = create("mail", "Inbox", MENU, null);
		ScimUserFavoritesPerAppService perApp = client.getScimUserFavoritesPerAppService();
		ScimUserFavoritesService all = client.getScimUserFavoritesService();

		// A first addition reports true for each id. Adding Orders again reports false for it.
		assertEquals(Map.of(sales, true, orders, true),
				perApp.addFavorites(companyId, "erp", userId, Arrays.asList(sales, orders)));
		perApp.addFavorites(companyId, "mail", userId, Arrays.asList(inbox));
		assertEquals(Map.of(orders, false), perApp.addFavorites(companyId, "erp", userId, Arrays.asList(orders)));
		// By name Orders precedes Sales within erp. Across applications, Inbox comes first.
		assertEquals(Arrays.asList(orders, sales), ids(perApp.getFavorites(companyId, "erp", userId, ALL, 1, 10, null, "name")));
		assertEquals(Arrays.asList(inbox, orders, sales), ids(all.getFavorites(companyId, userId, ALL, 1, 10, null, "name")));
		// Orders is the only favorite whose parent is Sales.
		assertEquals(Arrays.asList(orders),
				ids(all.getFavoritesFromParentResource(companyId, userId, sales, ALL, 1, 10, null, null)));

		// Removing Orders twice gives true then false, leaving Inbox and Sales as favorites.
		assertEquals(Map.of(orders, true), perApp.removeFavorites(companyId, "erp", userId, Arrays.asList(orders)));
		assertEquals(Map.of(orders, false), perApp.removeFavorites(companyId, "erp", userId, Arrays.asList(orders)));
		assertEquals(Arrays.asList(inbox, sales), ids(all.getFavorites(companyId, userId, ALL, 1, 10, "", "name")));
	}

	@Test
	void provisionsUsersToAnApplication() throws Exception {
		ScimUsersService users = client.getScimUsersService();
		FluigUser bob = new FluigUser();
		bob.setEmail("bob@example.com");
		// A user provisioned to erp becomes an ordinary company user, readable through the
		// company-user client by the returned id.
		String bobId = users.provisionUser(companyId, "erp", bob, false).getId();
		assertEquals("bob@example.com", client.getCompanyUserService().getUserById(companyId, bobId).getEmail());
		// Provisioning the same e-mail to mail fails with 409 while the flag is false; with it
		// true, the existing user's id comes back.
		assertFails(409, () -> users.provisionUser(companyId, "mail", bob, false));
		assertEquals(bobId, users.provisionUser(companyId, "mail", bob, true).getId());

		FluigUser carl = new FluigUser();
		carl.setEmail("carl@example.com");
		// As with createUsersBatch, the bulk call sorts the new and the existing user into CREATED
		// and ALREADY_EXISTS.
		Map<UserStatusEnum, List<FluigUser>> batch = users.provisionUserInBulk(companyId, "erp", Arrays.asList(carl, bob));
		assertEquals("carl@example.com", batch.get(UserStatusEnum.CREATED).get(0).getEmail());
		assertEquals(bobId, batch.get(UserStatusEnum.ALREADY_EXISTS).get(0).getId());
	}

	@Test
	void unknownApplicationsResourcesAndUsersAreRefused() throws Exception {
		String sales = create("erp", "Sales", MENU, null);
		// An unknown application, a resource asked for under an application it does not belong to,
		// and an unknown resource id in a link all give 404.
		assertFails(404, () -> resources.getApplicationResources(companyId, "crm", ALL, 1, 10, "", ""));
		assertFails(404, () -> resources.getApplicationResource(companyId, "mail", sales));
		assertFails(404, () -> resources.linkApplicationResources(companyId, "erp", sales,
				Arrays.asList("no-such-resource"), null, null));
		ScimUserFavoritesPerAppService favorites = client.getScimUserFavoritesPerAppService();
		// One unknown id makes the whole favorite addition fail with 404, and Sales is not kept
		// either, since the erp favorites total stays 0.
		assertFails(404, () -> favorites.addFavorites(companyId, "erp", userId, Arrays.asList(sales, "no-such-resource")));
		assertEquals(0, favorites.getFavorites(companyId, "erp", userId, ALL, 1, 10, "", "").getTotalResults());
		// A FluigUser with no e-mail is refused with 400, as is a resource created with a null
		// company id.
		assertFails(400, () -> client.getScimUsersService().provisionUser(companyId, "erp", new FluigUser(), false));
		assertFails(400, () -> resources.createApplicationResource(null, "erp", new Resource()));
	}
}
