package identityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import identityserver.IdentityServerStub.Handler;
import identityserver.IdentityServerStub.Request;
import identityserver.IdentityServerStub.StubError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import static identityserver.CompanyPaths.text;
import static identityserver.CompanyPaths.view;

/**
 * STAND-IN for the identity server: the old SCIM extension's paths under /rest/v2/scim-old/v2/.
 * Its users are the company's users; its roles are the company's groups, with their members; the
 * favorites, entitlements and denied ACLs of a user or a role are sets of resource ids, and a
 * user's recent accesses a set "accessed".
 */
class ScimOldPaths {

	private static final String BASE = "scim-old/v2/";
	private static final String USERS = BASE + "extension/Users/Companies/{c}";
	private static final String USER = BASE + "extension/Users/{u}/Companies/{c}";
	private static final String APP_RESOURCES = BASE + "extension/Resources/Applications/{a}/Companies/{c}";
	private static final String ROLES = BASE + "extension/Roles/Companies/{c}";
	private static final String ROLE = BASE + "extension/Roles/{g}/Companies/{c}";
	private static final String USER_SCHEMA = "urn:ietf:params:scim:schemas:core:2.0:User";
	/** The attributes of a user as this stand-in answers it. */
	private static final List<String> USER_ATTRIBUTES = Arrays.asList("id", "companyId", "email", "firstName",
			"lastName", "active");

	/** The stored items a request is about. */
	private interface Items {
		Collection<JsonObject> of(Request request) throws StubError;
	}

	static void register(IdentityServerStub stub) {
		stub.route("GET", BASE + "Schemas", request -> describe("id", USER_SCHEMA, "name", "User", "attributes",
				USER_ATTRIBUTES));
		stub.route("GET", BASE + "ResourceTypes", request -> describe("name", "User", "endpoint", "/extension/Users",
				"schema", USER_SCHEMA));
		stub.route("GET", BASE + "ServiceProviderConfig", request -> describe("filter",
				describe("supported", true), "sort", describe("supported", true)));
		registerUsers(stub);
		registerUserSets(stub);
		registerResources(stub);
		registerRoles(stub);
	}

	private static void registerUsers(IdentityServerStub stub) {
		searched(stub, USERS, request -> views(stub.table(CompanyPaths.users(request)).values()));
		stub.route("POST", USERS, request -> view(CompanyPaths.createOrInvite(stub, request)));
		stub.route("POST", USERS + "/batch", request -> CompanyPaths.batch(stub, request, CompanyPaths::view));
		stub.route("PUT", USERS, request -> {
			JsonObject user = request.json();
			return view(CompanyPaths.update(stub.find(CompanyPaths.users(request), text(user, "id"), "user"), user,
					"id", "companyId"));
		});
		stub.route("GET", USER, request -> view(CompanyPaths.user(stub, request)));
		stub.route("DELETE", USER,
				request -> view(stub.table(CompanyPaths.users(request)).remove(request.param("u"))));
	}

	private static void registerUserSets(IdentityServerStub stub) {
		Handler user = request -> view(CompanyPaths.user(stub, request));
		idSet(stub, USER + "/Favorites", user, request -> userSet(request, "favorites"), null);
		idSet(stub, USER + "/Entitlements", user, request -> userSet(request, "entitlements"), "USER_ENTITLEMENT");
		idSet(stub, USER + "/DeniedAcls", user, request -> userSet(request, "deniedAcls"), null);
		stub.route("DELETE", USER + "/Favorites/{r}", request -> {
			ScimLists.findResource(stub, request.param("c"), request.param("r"));
			stub.set(userSet(request, "favorites")).remove(request.param("r"));
			return user.handle(request);
		});

		String appEntitlements = USER + "/Entitlements/Applications/{a}/";
		listed(stub, appEntitlements + "Menus", request -> ofApp(stub, request, "entitlements", typed("MENU")));
		listed(stub, appEntitlements + "Indicators",
				request -> ofApp(stub, request, "entitlements", typed("INDICATOR")));
		stub.route("GET", appEntitlements + "Entitlements/{r}/{type}", request -> {
			ScimLists.findResource(stub, request.param("c"), request.param("r"));
			Predicate<JsonObject> matching = regex(request);
			return list(ofApp(stub, request, "entitlements", typed(request.param("type"))
					.and(item -> request.param("r").equals(text(item, "parentId"))).and(matching)), request);
		});
		listed(stub, USER + "/DeniedAcls/Applications/{a}",
				request -> ofApp(stub, request, "deniedAcls", item -> true));

		stub.route("GET", USER + "/Resources/{r}/Accessed", request -> {
			ScimLists.findResource(stub, request.param("c"), request.param("r"));
			Set<String> accessed = stub.set(userSet(request, "accessed"));
			accessed.remove(request.param("r"));
			accessed.add(request.param("r"));
			return list(recent(stub, request), request);
		});
		stub.route("GET", USER + "/MostRecentAccessedResources", request -> list(recent(stub, request), request));

		stub.route("POST", USER + "/Favorites/.search",
				request -> list(setItems(stub, request, userSet(request, "favorites")), request));
		stub.route("POST", USER + "/Entitlements/.search",
				request -> list(setItems(stub, request, userSet(request, "entitlements")), request));
		stub.route("POST", USER + "/Roles/.search", request -> {
			List<JsonObject> roles = new ArrayList<>();
			for (JsonObject role : stub.table(roles(request)).values()) {
				if (stub.set(roles(request) + "/" + text(role, "id") + "/users").contains(request.param("u"))) {
					roles.add(role);
				}
			}
			return list(roles, request);
		});
	}

	private static void registerResources(IdentityServerStub stub) {
		Items appResources = request -> appTable(stub, request).values();
		stub.route("POST", APP_RESOURCES, request -> store(stub, request, appTable(stub, request), "resource",
				"applicationId", request.param("a")));
		stub.route("PUT", APP_RESOURCES, request -> store(stub, request, appTable(stub, request), "resource",
				"applicationId", request.param("a")));
		stub.route("DELETE", APP_RESOURCES, request -> removeAll(appTable(stub, request), request));
		listed(stub, APP_RESOURCES + "/Menus", request -> ofType(appResources.of(request), "MENU"));
		stub.route("POST", APP_RESOURCES + "/.search", request -> list(appResources.of(request), request));

		String resource = BASE + "extension/Resources/{r}/Companies/{c}";
		stub.route("GET", resource, request -> ScimLists.findResource(stub, request.param("c"), request.param("r")));
		stub.route("DELETE", resource, request -> {
			JsonObject item = ScimLists.findResource(stub, request.param("c"), request.param("r"));
			stub.table(ScimLists.resources(request.param("c"), text(item, "applicationId"))).remove(request.param("r"));
			return item;
		});
	}

	private static void registerRoles(IdentityServerStub stub) {
		searched(stub, ROLES, request -> stub.table(roles(request)).values());
		stub.route("DELETE", ROLES, request -> removeAll(stub.table(roles(request)), request));
		stub.route("POST", ROLES, request -> store(stub, request, stub.table(roles(request)), "role"));
		stub.route("PUT", ROLES, request -> store(stub, request, stub.table(roles(request)), "role"));
		Handler role = request -> stub.find(roles(request), request.param("g"), "role");
		stub.route("GET", ROLE, role);
		stub.route("DELETE", ROLE, request -> {
			role.handle(request);
			return stub.table(roles(request)).remove(request.param("g"));
		});
		idSet(stub, ROLE + "/Entitlements", role, request -> roleSet(request, "entitlements"), "GROUP_ENTITLEMENT");
		idSet(stub, ROLE + "/DeniedAcls", role, request -> roleSet(request, "deniedAcls"), null);
	}

	/**
	 * Registers a set of resource ids under an owner: GET lists its resources, POST adds the ids
	 * of a JSON array, PUT replaces the set with them and DELETE clears it; the changes answer the
	 * owner, and, with an event type, log each resource added or removed.
	 */
	private static void idSet(IdentityServerStub stub, String path, Handler owner, Function<Request, String> key,
			String eventType) {
		stub.route("GET", path, request -> {
			owner.handle(request);
			return list(setItems(stub, request, key.apply(request)), request);
		});
		stub.route("POST", path, request -> {
			Set<String> ids = new LinkedHashSet<>(stub.set(key.apply(request)));
			ids.addAll(ids(request));
			return change(stub, request, owner, key.apply(request), eventType, ids);
		});
		stub.route("PUT", path, request -> change(stub, request, owner, key.apply(request), eventType, ids(request)));
		stub.route("DELETE", path, request -> change(stub, request, owner, key.apply(request), eventType,
				Collections.emptySet()));
	}

	private static Object change(IdentityServerStub stub, Request request, Handler owner, String key, String eventType,
			Set<String> ids) throws StubError {
		Object answer = owner.handle(request);
		String companyId = request.param("c");
		Set<String> set = stub.set(key);
		for (String id : ids) {
			if (!set.contains(id)) { // a held id may be of a resource deleted since
				ScimLists.findResource(stub, companyId, id);
			}
		}
		if (eventType != null) {
			log(stub, request, eventType, "removed", resources(stub, companyId, set, id -> !ids.contains(id)));
			log(stub, request, eventType, "added", resources(stub, companyId, ids, id -> !set.contains(id)));
		}
		set.clear();
		set.addAll(ids);
		return answer;
	}

	private static void log(IdentityServerStub stub, Request request, String eventType, String action,
			List<JsonObject> resources) {
		for (JsonObject resource : resources) {
			stub.logEvent(request.param("c"), eventType, action, request.param("u"), request.param("g"),
					text(resource, "applicationId"));
		}
	}

	/** Registers GET of a list, and GET of its Autocomplete: a map of id to name. */
	private static void listed(IdentityServerStub stub, String path, Items items) {
		stub.route("GET", path, request -> list(items.of(request), request));
		stub.route("GET", path + "/Autocomplete", request -> {
			Map<String, String> names = new LinkedHashMap<>();
			for (JsonElement item : list(items.of(request), request).getAsJsonArray("resources")) {
				names.put(text(item.getAsJsonObject(), "id"), text(item.getAsJsonObject(), "name"));
			}
			return names;
		});
	}

	/** Registers GET of a list, and POST of its .search. */
	private static void searched(IdentityServerStub stub, String path, Items items) {
		stub.route("GET", path, request -> list(items.of(request), request));
		stub.route("POST", path + "/.search", request -> list(items.of(request), request));
	}

	private static JsonObject list(Collection<JsonObject> items, Request request) throws StubError {
		return ScimLists.listResponse(items, ScimLists.listValues(request));
	}

	/**
	 * Stores the items of a JSON array in a table, with the request's company and the given
	 * fields: one without an id gets a new one; one with an id must be unknown to POST and known to
	 * PUT, which updates it. Answers the stored items.
	 */
	private static JsonArray store(IdentityServerStub stub, Request request, Map<String, JsonObject> table, String what,
			String... fields) throws StubError {
		JsonArray stored = new JsonArray();
		for (JsonElement element : request.jsonArray()) {
			JsonObject item = element.getAsJsonObject();
			String id = text(item, "id");
			if (id.isEmpty()) {
				id = IdentityServerStub.newId();
			} else if ("PUT".equals(request.method) && !table.containsKey(id)) {
				throw new StubError(404, what + " not found: " + id, what);
			} else if ("POST".equals(request.method) && table.containsKey(id)) {
				throw new StubError(409, what + " already exists: " + id, what);
			}
			item.addProperty("id", id);
			item.addProperty("companyId", request.param("c"));
			for (int i = 0; i < fields.length; i += 2) {
				item.addProperty(fields[i], fields[i + 1]);
			}
			if (table.containsKey(id)) {
				item = CompanyPaths.update(table.get(id), item);
			} else {
				table.put(id, item);
			}
			stored.add(item);
		}
		return stored;
	}

	/** Empties a table; answers the list of what it held. */
	private static JsonObject removeAll(Map<String, JsonObject> table, Request request) throws StubError {
		JsonObject removed = list(new ArrayList<>(table.values()), request);
		table.clear();
		return removed;
	}

	/** The resources of the request's application, which must be one of the company's. */
	private static Map<String, JsonObject> appTable(IdentityServerStub stub, Request request) throws StubError {
		stub.find(CompanyPaths.apps(request.param("c")), request.param("a"), "application");
		return stub.table(ScimLists.resources(request.param("c"), request.param("a")));
	}

	/** The resources of one of the user's sets that belong to the request's application and match. */
	private static List<JsonObject> ofApp(IdentityServerStub stub, Request request, String name,
			Predicate<JsonObject> matching) throws StubError {
		appTable(stub, request); // an unknown application gives 404
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject item : setItems(stub, request, userSet(request, name))) {
			if (request.param("a").equals(text(item, "applicationId")) && matching.test(item)) {
				items.add(item);
			}
		}
		return items;
	}

	private static List<JsonObject> ofType(Collection<JsonObject> items, String type) {
		List<JsonObject> typed = new ArrayList<>();
		for (JsonObject item : items) {
			if (typed(type).test(item)) {
				typed.add(item);
			}
		}
		return typed;
	}

	private static Predicate<JsonObject> typed(String type) {
		return item -> type.equalsIgnoreCase(text(item, "type"));
	}

	/** The regexField and regexPattern of the query as a test, or one that passes all. */
	private static Predicate<JsonObject> regex(Request request) throws StubError {
		String field = request.query.get("regexField");
		if (field == null) {
			return item -> true;
		}
		try {
			Pattern pattern = Pattern.compile(String.valueOf(request.query.get("regexPattern")));
			return item -> pattern.matcher(text(item, field)).find();
		} catch (PatternSyntaxException e) {
			throw new StubError(400, "bad regexPattern: " + e.getDescription(), "regexPattern");
		}
	}

	/** The user's recently accessed resources, the latest first. */
	private static List<JsonObject> recent(IdentityServerStub stub, Request request) {
		List<JsonObject> items = setItems(stub, request, userSet(request, "accessed"));
		Collections.reverse(items);
		return items;
	}

	/** The company's resources whose ids a set holds, in its order. */
	private static List<JsonObject> setItems(IdentityServerStub stub, Request request, String key) {
		return resources(stub, request.param("c"), stub.set(key), id -> true);
	}

	/** The company's resources of those ids that pass the test; ids no longer stored are left out. */
	private static List<JsonObject> resources(IdentityServerStub stub, String companyId, Collection<String> ids,
			Predicate<String> test) {
		List<JsonObject> items = new ArrayList<>();
		for (String id : ids) {
			try {
				if (test.test(id)) {
					items.add(ScimLists.findResource(stub, companyId, id));
				}
			} catch (StubError e) {
				// removed since it was put in the set
			}
		}
		return items;
	}

	private static Set<String> ids(Request request) throws StubError {
		Set<String> ids = new LinkedHashSet<>();
		for (JsonElement id : request.jsonArray()) {
			ids.add(id.getAsString());
		}
		return ids;
	}

	private static List<JsonObject> views(Collection<JsonObject> users) {
		List<JsonObject> views = new ArrayList<>();
		for (JsonObject user : users) {
			views.add(view(user));
		}
		return views;
	}

	private static String userSet(Request request, String name) {
		return ScimLists.userSet(request.param("c"), request.param("u"), name);
	}

	private static String roles(Request request) {
		return "companies/" + request.param("c") + "/groups";
	}

	private static String roleSet(Request request, String name) {
		return roles(request) + "/" + request.param("g") + "/" + name;
	}

	/** A description made of names and values. */
	private static Map<String, Object> describe(Object... namesAndValues) {
		Map<String, Object> description = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			description.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return description;
	}
}
