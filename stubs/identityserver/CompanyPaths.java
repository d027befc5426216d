package identityserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import identityserver.IdentityServerStub.Request;
import identityserver.IdentityServerStub.StubError;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * STAND-IN for the identity server's companies and company users. A new company gets a copy of
 * the seed file's applications, each with its token followed by "-" and the company id.
 */
class CompanyPaths {

	static void register(IdentityServerStub stub) {
		stub.route("GET", "companies", request -> stub.table("companies").values());
		stub.route("POST", "companies", request -> {
			JsonObject company = request.json();
			String companyId = IdentityServerStub.newId();
			company.addProperty("companyId", companyId);
			company.addProperty("active", true);
			stub.table("companies").put(companyId, company);
			for (JsonElement seedApp : stub.seed.getAsJsonArray("applications")) {
				JsonObject app = seedApp.getAsJsonObject().deepCopy();
				app.addProperty("token", app.get("token").getAsString() + "-" + companyId);
				stub.table(apps(companyId)).put(app.get("id").getAsString(), app);
			}
			return company;
		});
		stub.route("GET", "companies/{c}", request -> stub.find("companies", request.param("c"), "company"));
		stub.route("PUT", "companies/{c}", request -> update(stub.find("companies", request.param("c"), "company"),
				request.json(), "companyId"));
		stub.route("POST", "companies/{c}/activate",
				request -> setActive(stub.find("companies", request.param("c"), "company"), true));
		stub.route("POST", "companies/{c}/deactivate",
				request -> setActive(stub.find("companies", request.param("c"), "company"), false));

		stub.route("GET", "companies/{c}/users", request -> {
			String field = sortField(request.query.get("orderBy"));
			List<JsonObject> users = new ArrayList<>(stub.table(users(request)).values());
			Comparator<JsonObject> order = Comparator.comparing(user -> text(user, field));
			users.sort("DESCENDING".equals(request.query.get("sortDirection")) ? order.reversed() : order);
			int offset = Math.max(0, Integer.parseInt(request.query.getOrDefault("offset", "0")));
			int pageSize = Integer.parseInt(request.query.getOrDefault("pageSize", "20"));
			List<JsonObject> items = new ArrayList<>();
			for (int i = offset; i < users.size() && i < offset + pageSize; i++) {
				items.add(lite(users.get(i)));
			}
			Map<String, Object> results = new LinkedHashMap<>();
			results.put("items", items);
			return results;
		});
		stub.route("POST", "companies/{c}/users", request -> view(createOrInvite(stub, request)));
		stub.route("POST", "companies/{c}/users/batch", request -> batch(stub, request, CompanyPaths::lite));
		stub.route("GET", "companies/{c}/users/{u}", request -> view(user(stub, request)));
		stub.route("GET", "companies/{c}/users/email/{email}", request -> {
			JsonObject user = byEmail(stub, request, request.param("email"));
			if (user == null) {
				throw new StubError(404, "user not found: " + request.param("email"), "email");
			}
			return view(user);
		});
		stub.route("PUT", "companies/{c}/users/{u}",
				request -> view(update(user(stub, request), request.json(), "id", "companyId")));
		stub.route("POST", "companies/{c}/users/{u}/activate", request -> setActive(user(stub, request), true));
		stub.route("POST", "companies/{c}/users/{u}/deactivate", request -> setActive(user(stub, request), false));
		stub.route("POST", "companies/{c}/users/validate", request -> {
			JsonObject user = byEmail(stub, request, request.form("email"));
			boolean valid = user != null && text(user, "password").equals(request.form("password"));
			if (valid) {
				stub.logEvent(request.param("c"), "LOGIN", "validated", text(user, "id"), null, null);
			}
			return String.valueOf(valid);
		});
		stub.route("POST", "companies/{c}/users/{email}/forgot-password",
				request -> String.valueOf(byEmail(stub, request, request.param("email")) != null));
	}

	static String apps(String companyId) {
		return "companies/" + companyId + "/apps";
	}

	/** The key of the users of the request's company. */
	static String users(Request request) {
		return "companies/" + request.param("c") + "/users";
	}

	/** The user the request's path names; its existence was checked already. */
	static JsonObject user(IdentityServerStub stub, Request request) throws StubError {
		return stub.find(users(request), request.param("u"), "user");
	}

	/** The user of the request's company with that e-mail, or null. */
	static JsonObject byEmail(IdentityServerStub stub, Request request, String email) {
		for (JsonObject user : stub.table(users(request)).values()) {
			if (text(user, "email").equalsIgnoreCase(String.valueOf(email))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Creates the user of the request's body; for a known e-mail answers the stored user when the
	 * request says invited, and 409 otherwise.
	 */
	static JsonObject createOrInvite(IdentityServerStub stub, Request request) throws StubError {
		JsonObject user = request.json();
		JsonObject existing = byEmail(stub, request, text(user, "email"));
		if (existing == null) {
			return create(stub, request, user);
		}
		if ("true".equals(request.query.get("invited"))) {
			return existing;
		}
		throw new StubError(409, "user already exists: " + text(user, "email"), "email");
	}

	/**
	 * Creates the users of the request's JSON array whose e-mails are new; answers each created or
	 * stored user, as answer gives it, under its UserStatusEnum name.
	 */
	static Map<String, List<JsonObject>> batch(IdentityServerStub stub, Request request,
			Function<JsonObject, JsonObject> answer) throws StubError {
		Map<String, List<JsonObject>> byStatus = new LinkedHashMap<>();
		for (JsonElement element : request.jsonArray()) {
			JsonObject user = element.getAsJsonObject();
			JsonObject existing = byEmail(stub, request, text(user, "email"));
			byStatus.computeIfAbsent(existing == null ? "CREATED" : "ALREADY_EXISTS", k -> new ArrayList<>())
					.add(answer.apply(existing == null ? create(stub, request, user) : existing));
		}
		return byStatus;
	}

	static JsonObject create(IdentityServerStub stub, Request request, JsonObject user) throws StubError {
		if (text(user, "email").isEmpty()) {
			throw new StubError(400, "email not provided", "email");
		}
		user.addProperty("id", IdentityServerStub.newId());
		user.addProperty("companyId", request.param("c"));
		user.addProperty("active", true);
		stub.table(users(request)).put(user.get("id").getAsString(), user);
		return user;
	}

	/** Copies the fields of changes onto item, but for the kept ones; answers item. */
	static JsonObject update(JsonObject item, JsonObject changes, String... kept) {
		for (String name : kept) {
			changes.remove(name);
		}
		for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
			item.add(entry.getKey(), entry.getValue());
		}
		return item;
	}

	/** Sets the active flag; answers whether it changed. */
	static String setActive(JsonObject item, boolean active) {
		boolean changed = item.get("active").getAsBoolean() != active;
		item.addProperty("active", active);
		return String.valueOf(changed);
	}

	/** A user as answered: without the password. */
	static JsonObject view(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	static JsonObject lite(JsonObject user) {
		JsonObject lite = new JsonObject();
		for (String name : new String[] {"id", "email", "firstName", "lastName"}) {
			lite.addProperty(name, text(user, name));
		}
		return lite;
	}

	/** A text field of a JSON object, or "" when it has none. */
	static String text(JsonObject item, String name) {
		JsonElement value = item.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static String sortField(String orderBy) {
		if ("LAST_NAME".equals(orderBy)) {
			return "lastName";
		}
		return "EMAIL".equals(orderBy) ? "email" : "firstName";
	}
}
