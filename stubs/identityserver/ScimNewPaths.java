package identityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import identityserver.IdentityServerStub.Request;
import identityserver.IdentityServerStub.StubError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the identity server: the new SCIM extension's paths under /rest/v2/scim/v2/extensions/.
 * An application's resources and their parent links, a user's favorites and entitlements (per
 * application and across applications, with access counts), and users provisioned to an
 * application, on the stores shared with the old extension (ScimLists).
 */
class ScimNewPaths {

	private static final String BASE = "scim/v2/extensions/";
	private static final String APP = "Companies/{c}/Applications/{a}";
	private static final String APP_USER = APP + "/Users/{u}";
	private static final String USER = "Companies/{c}/Users/{u}";

	static void register(IdentityServerStub stub) {
		String resources = BASE + "Resources/" + APP;
		stub.route("GET", BASE + "ping", request -> {
			JsonObject status = new JsonObject();
			status.addProperty("status", "UP");
			return status;
		});
		stub.route("GET", resources, request -> ScimLists.listResponse(
				ofTypes(appResources(stub, request).values(), request), request.query));
		stub.route("POST", resources, request -> create(stub, request, request.json()));
		stub.route("POST", resources + "/Batch", request -> {
			List<JsonObject> created = new ArrayList<>();
			for (JsonElement element : request.jsonArray()) {
				created.add(create(stub, request, element.getAsJsonObject()));
			}
			return created;
		});
		stub.route("GET", resources + "/syncProgress", request -> {
			JsonObject progress = new JsonObject();
			progress.addProperty("totalResources", appResources(stub, request).size());
			return progress;
		});
		stub.route("GET", resources + "/{r}", request -> resource(stub, request));
		stub.route("PUT", resources + "/{r}", request -> CompanyPaths.update(resource(stub, request), request.json(),
				"id", "companyId", "applicationId"));
		stub.route("DELETE", resources + "/{r}", request -> {
			Map<String, JsonObject> table = appResources(stub, request);
			String id = request.param("r");
			boolean deleted = table.remove(id) != null;
			for (JsonObject child : table.values()) {
				if (id.equals(CompanyPaths.text(child, "parentId"))) {
					child.remove("parentId");
				}
			}
			return Collections.singletonMap("result", deleted);
		});
		stub.route("POST", resources + "/{r}/link", request -> link(stub, request, true));
		stub.route("POST", resources + "/{r}/unlink", request -> link(stub, request, false));

		registerUserSets(stub);

		stub.route("POST", BASE + "Users/" + APP, request -> {
			appResources(stub, request);
			return provision(stub, request, CompanyPaths.createOrInvite(stub, request));
		});
		stub.route("POST", BASE + "Users/" + APP + "/Batch", request -> {
			appResources(stub, request);
			return CompanyPaths.batch(stub, request, user -> provision(stub, request, user));
		});
	}

	/** A user's favorites and entitlements, per application and across applications. */
	private static void registerUserSets(IdentityServerStub stub) {
		String favorites = BASE + "Favorites/";
		String entitlements = BASE + "Entitlements/";
		stub.route("POST", favorites + APP_USER,
				request -> change(stub, request, "favorites", listed(stub, request, request.jsonArray(), null), true));
		stub.route("POST", favorites + APP_USER + "/remove",
				request -> change(stub, request, "favorites", listed(stub, request, request.jsonArray(), null), false));
		stub.route("POST", entitlements + APP_USER, request -> change(stub, request, "entitlements",
				listed(stub, request, request.json().getAsJsonArray("resourceIds"), request.json()), true));
		stub.route("POST", entitlements + APP_USER + "/remove", request -> change(stub, request, "entitlements",
				listed(stub, request, request.json().getAsJsonArray("resourceIds"), request.json()), false));
		for (String name : new String[] {"Favorites", "Entitlements"}) {
			String set = name.toLowerCase();
			String path = BASE + name + "/";
			stub.route("GET", path + APP_USER, request -> ScimLists.listResponse(
					ofTypes(userResources(stub, request, set, appResources(stub, request).values()), request),
					request.query));
			stub.route("GET", path + USER + "/Resources/{p}", request -> {
				String parentId = CompanyPaths.text(ScimLists.findResource(stub, request.param("c"), request.param("p")), "id");
				List<JsonObject> children = new ArrayList<>();
				for (JsonObject item : userResources(stub, request, set, companyResources(stub, request))) {
					if (parentId.equals(CompanyPaths.text(item, "parentId"))) {
						children.add(item);
					}
				}
				return ScimLists.listResponse(ofTypes(children, request), request.query);
			});
		}
		stub.route("GET", favorites + USER, request -> ScimLists.listResponse(
				ofTypes(userResources(stub, request, "favorites", companyResources(stub, request)), request), request.query));
		stub.route("GET", entitlements + USER, request -> {
			String restriction = request.query.getOrDefault("restrictionIds", "");
			Set<String> restrictionIds = new HashSet<>(Arrays.asList(restriction.split(";")));
			String distinctBy = request.query.get("distinctBy");
			Set<String> seen = new HashSet<>();
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject item : ofTypes(userResources(stub, request, "entitlements", companyResources(stub, request)), request)) {
				if ((restriction.isEmpty() || restrictionIds.contains(CompanyPaths.text(item, "id")))
						&& (distinctBy == null || seen.add(CompanyPaths.text(item, distinctBy)))) {
					items.add(item);
				}
			}
			return ScimLists.listResponse(items, request.query);
		});
		stub.route("POST", entitlements + APP_USER + "/Accessed", request -> {
			Set<String> entitled = stub.set(ScimLists.userSet(request.param("c"), request.param("u"), "entitlements"));
			Map<String, JsonObject> items = listed(stub, request, request.jsonArray(), null);
			if (!entitled.containsAll(items.keySet())) {
				return "false";
			}
			int times = Integer.parseInt(request.query.getOrDefault("numberOfResources", "1"));
			for (String id : items.keySet()) {
				JsonObject count = accesses(stub, request).computeIfAbsent(id, k -> new JsonObject());
				count.addProperty("count", (count.has("count") ? count.get("count").getAsInt() : 0) + times);
			}
			return "true";
		});
		stub.route("GET", entitlements + USER + "/Accessed", request -> {
			Map<String, JsonObject> accesses = accesses(stub, request);
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject item : userResources(stub, request, "entitlements", companyResources(stub, request))) {
				if (accesses.containsKey(CompanyPaths.text(item, "id"))) {
					items.add(item);
				}
			}
			items.sort((x, y) -> accesses.get(CompanyPaths.text(y, "id")).get("count").getAsInt()
					- accesses.get(CompanyPaths.text(x, "id")).get("count").getAsInt());
			String number = request.query.get("numberOfResources");
			return ScimLists.listResponse(items,
					number == null ? Collections.emptyMap() : Collections.singletonMap("count", number));
		});
	}

	/** The resources of the request's application; 404 for an unknown application. */
	private static Map<String, JsonObject> appResources(IdentityServerStub stub, Request request) throws StubError {
		stub.find(CompanyPaths.apps(request.param("c")), request.param("a"), "application");
		return stub.table(ScimLists.resources(request.param("c"), request.param("a")));
	}

	/** The resources of all of the request's company's applications. */
	private static List<JsonObject> companyResources(IdentityServerStub stub, Request request) {
		List<JsonObject> items = new ArrayList<>();
		for (String appId : stub.table(CompanyPaths.apps(request.param("c"))).keySet()) {
			items.addAll(stub.table(ScimLists.resources(request.param("c"), appId)).values());
		}
		return items;
	}

	private static JsonObject resource(IdentityServerStub stub, Request request) throws StubError {
		appResources(stub, request);
		return stub.find(ScimLists.resources(request.param("c"), request.param("a")), request.param("r"), "resource");
	}

	private static JsonObject create(IdentityServerStub stub, Request request, JsonObject resource) throws StubError {
		String id = IdentityServerStub.newId();
		resource.addProperty("id", id);
		resource.addProperty("companyId", request.param("c"));
		resource.addProperty("applicationId", request.param("a"));
		appResources(stub, request).put(id, resource);
		return resource;
	}

	/** The items of the resourceTypes asked for (";"-separated); all of them when none are asked for. */
	private static List<JsonObject> ofTypes(Collection<JsonObject> items, Request request) {
		String asked = request.query.getOrDefault("resourceTypes", "");
		List<String> types = Arrays.asList(asked.split(";"));
		List<JsonObject> kept = new ArrayList<>();
		for (JsonObject item : items) {
			if (asked.isEmpty() || types.contains(CompanyPaths.text(item, "type"))) {
				kept.add(item);
			}
		}
		return kept;
	}

	/** The items whose ids are in the user's set, such as "favorites". */
	private static List<JsonObject> userResources(IdentityServerStub stub, Request request, String set,
			Collection<JsonObject> items) {
		Set<String> ids = stub.set(ScimLists.userSet(request.param("c"), request.param("u"), set));
		List<JsonObject> kept = new ArrayList<>();
		for (JsonObject item : items) {
			if (ids.contains(CompanyPaths.text(item, "id"))) {
				kept.add(item);
			}
		}
		return kept;
	}

	/**
	 * The resources of the request's application with those ids, by id (404 if one is unknown);
	 * with a body that names a modelRestriction, those of other types are kept as null.
	 */
	private static Map<String, JsonObject> listed(IdentityServerStub stub, Request request, JsonArray ids,
			JsonObject body) throws StubError {
		Map<String, JsonObject> resources = appResources(stub, request);
		if (ids == null) {
			throw new StubError(400, "resourceIds not provided", "resourceIds");
		}
		JsonArray restriction = body == null ? null : body.getAsJsonArray("modelRestriction");
		Map<String, JsonObject> items = new LinkedHashMap<>();
		for (JsonElement id : ids) {
			JsonObject item = resources.get(id.getAsString());
			if (item == null) {
				throw new StubError(404, "resource not found: " + id.getAsString(), "resourceIds");
			}
			items.put(id.getAsString(), restriction == null || restriction.contains(item.get("type")) ? item : null);
		}
		return items;
	}

	/** Adds the listed resources to the user's set or removes them; answers each id with whether it changed. */
	private static Map<String, Boolean> change(IdentityServerStub stub, Request request, String set,
			Map<String, JsonObject> listed, boolean add) {
		Set<String> ids = stub.set(ScimLists.userSet(request.param("c"), request.param("u"), set));
		Map<String, Boolean> changed = new LinkedHashMap<>();
		for (Map.Entry<String, JsonObject> entry : listed.entrySet()) {
			boolean change = entry.getValue() != null && (add ? ids.add(entry.getKey()) : ids.remove(entry.getKey()));
			changed.put(entry.getKey(), change);
			if (change && set.equals("entitlements")) {
				stub.logEvent(request.param("c"), "USER_ENTITLEMENT", add ? "added" : "removed", request.param("u"),
						null, request.param("a"));
			}
		}
		return changed;
	}

	/** Makes resource r the parent of the listed resources, or drops it; answers each id with whether it changed. */
	private static Map<String, Boolean> link(IdentityServerStub stub, Request request, boolean link) throws StubError {
		String parentId = CompanyPaths.text(resource(stub, request), "id");
		JsonObject body = request.json();
		Map<String, Boolean> changed = new LinkedHashMap<>();
		for (Map.Entry<String, JsonObject> entry : listed(stub, request, body.getAsJsonArray("resourceIds"), body).entrySet()) {
			JsonObject child = entry.getValue();
			boolean change = child != null && link != parentId.equals(CompanyPaths.text(child, "parentId"));
			if (change && link) {
				child.addProperty("parentId", parentId);
			} else if (change) {
				child.remove("parentId");
			}
			changed.put(entry.getKey(), change);
		}
		return changed;
	}

	/** Provisions a company user to the request's application; answers the user. */
	private static JsonObject provision(IdentityServerStub stub, Request request, JsonObject user) {
		String userId = CompanyPaths.text(user, "id");
		if (stub.set(CompanyPaths.users(request) + "/" + userId + "/apps").add(request.param("a"))) {
			stub.logEvent(request.param("c"), "USER_APPLICATION", "provisioned", userId, null, request.param("a"));
		}
		return CompanyPaths.view(user);
	}

	/** The access counts of the request's user's entitlements, by resource id. */
	private static Map<String, JsonObject> accesses(IdentityServerStub stub, Request request) {
		return stub.table(CompanyPaths.users(request) + "/" + request.param("u") + "/accessed");
	}
}
