package identityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import identityserver.IdentityServerStub.Request;
import identityserver.IdentityServerStub.StubError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the identity server: the SCIM stores and lists that both SCIM extensions share.
 * Resources are kept per company and application, a user's favorites, entitlements and denied ACLs
 * as sets of resource ids, and SCIM users are the company's users.
 */
class ScimLists {

	private static final Pattern FILTER = Pattern.compile("\\s*(\\w+)\\s+eq\\s+\"([^\"]*)\"\\s*");

	/** The key of the resources of one application of a company. */
	static String resources(String companyId, String appId) {
		return "companies/" + companyId + "/apps/" + appId + "/resources";
	}

	/** The key of a user's set of resource ids: "favorites", "entitlements" or "deniedAcls". */
	static String userSet(String companyId, String userId, String name) {
		return "companies/" + companyId + "/users/" + userId + "/" + name;
	}

	/** A resource of any of the company's applications, or 404. */
	static JsonObject findResource(IdentityServerStub stub, String companyId, String resourceId) throws StubError {
		for (JsonObject app : stub.table(CompanyPaths.apps(companyId)).values()) {
			JsonObject resource = stub.table(resources(companyId, CompanyPaths.text(app, "id"))).get(resourceId);
			if (resource != null) {
				return resource;
			}
		}
		throw new StubError(404, "resource not found: " + resourceId, "resourceId");
	}

	/** The list values of a request: its form body for a .search path, else its query. */
	static Map<String, String> listValues(Request request) {
		return request.path.endsWith(".search") ? IdentityServerStub.decodeForm(request.body) : request.query;
	}

	/**
	 * A ListResponse over items: filtered by a plain 'attribute eq "value"' filter (another form
	 * gets 400), ordered by sortBy and sortOrder, and paged by the 1-based startIndex and count.
	 */
	static JsonObject listResponse(Collection<JsonObject> items, Map<String, String> values) throws StubError {
		List<JsonObject> matching = new ArrayList<>();
		String filter = values.get("filter");
		Matcher matcher = FILTER.matcher(filter == null ? "" : filter);
		if (filter != null && !filter.isEmpty() && !matcher.matches()) {
			throw new StubError(400, "unsupported filter: " + filter, "filter");
		}
		for (JsonObject item : items) {
			if (filter == null || filter.isEmpty() || CompanyPaths.text(item, matcher.group(1)).equals(matcher.group(2))) {
				matching.add(item);
			}
		}
		String sortBy = values.get("sortBy");
		if (sortBy != null && !sortBy.isEmpty()) {
			Comparator<JsonObject> order = Comparator.comparing(item -> CompanyPaths.text(item, sortBy));
			matching.sort(String.valueOf(values.get("sortOrder")).matches("(?i)desc(ending)?") ? order.reversed() : order);
		}
		int startIndex = Math.max(1, Integer.parseInt(values.getOrDefault("startIndex", "1")));
		int count = Integer.parseInt(values.getOrDefault("count", String.valueOf(matching.size())));
		JsonArray page = new JsonArray();
		for (int i = startIndex - 1; i < matching.size() && page.size() < count; i++) {
			page.add(matching.get(i));
		}
		JsonObject list = new JsonObject();
		list.addProperty("totalResults", matching.size());
		list.addProperty("startIndex", startIndex);
		list.addProperty("itemsPerPage", page.size());
		list.add("resources", page);
		return list;
	}
}
