/*
 * Calling register installs both this file's routes and, through its last call, those of
 * CompanyResourcePaths, all held in memory on the IdentityServerStub. Each handler turns its path
 * pattern into a storage key with fill and reads or changes the stub's shared tables and sets
 * under that key. The user's application set, filled by POST applications, is what the login, SAML
 * assertion, company-context and pending-operation routes consult. Errors are thrown as StubError
 * carrying a status, a message and a field. The SAML assertion is a plain, unsigned XML string
 * built inline.
 */
package identityserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import identityserver.IdentityServerStub.Handler;
import identityserver.IdentityServerStub.Request;
import identityserver.IdentityServerStub.StubError;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import static identityserver.CompanyPaths.text;
import static identityserver.CompanyPaths.view;

/**
 * STAND-IN for the identity server: the company paths of users' custom fields, applications,
 * scheduled deactivations, pending operations and notifications, and the global user accounts.
 * Groups, the company's applications and active directories are in CompanyResourcePaths. Every
 * collection is kept under its own path: a custom field by its name, other items by a generated
 * id. Assigning an application to a user records a pending operation for that application.
 */
class CompanyDetailPaths {

	static final String USER_APPS = "companies/{c}/users/{u}/apps";
	private static final String OPERATIONS = "companies/{c}/apps/{a}/pending-operations";
	private static final String FIELDS = "companies/{c}/users/custom-fields";
	private static final String LOGINS = "companies/{c}/users/{u}/app-logins";
	private static final String USER_APP = "companies/{c}/users/{u}/applications/{a}";

	static void register(IdentityServerStub stub) {
		collection(stub, FIELDS, "{name}", "name", "custom field", items -> items);
		stub.route("PUT", "companies/{c}/users/{u}/custom-fields/{name}", request -> {
			String name = request.param("name");
			stub.find(fill(FIELDS, request), name, "custom field");
			JsonObject user = CompanyPaths.user(stub, request);
			if (!user.has("customFields")) {
				user.add("customFields", new JsonObject());
			}
			JsonObject values = user.getAsJsonObject("customFields");
			boolean changed = !values.has(name) || !text(values, name).equals(request.body);
			values.addProperty(name, request.body);
			return String.valueOf(changed);
		});

		stub.route("POST", "companies/{c}/users/{u}/applications", request -> {
			String appId = request.body.trim();
			app(stub, request, appId);
			boolean added = stub.set(fill(USER_APPS, request)).add(appId);
			if (added) {
				JsonObject operation = new JsonObject();
				operation.addProperty("id", IdentityServerStub.newId());
				operation.addProperty("userId", request.param("u"));
				operation.addProperty("dataType", "USER_ID");
				operation.addProperty("data", request.param("u"));
				stub.table(fill(OPERATIONS, request).replace("{a}", appId)).put(text(operation, "id"), operation);
				stub.logEvent(request.param("c"), "USER_APPLICATION", "assigned", request.param("u"), null, appId);
			}
			return String.valueOf(added);
		});
		stub.route("GET", "companies/{c}/users/{u}/applications", request -> {
			List<JsonObject> apps = new ArrayList<>();
			for (String appId : stub.set(fill(USER_APPS, request))) {
				apps.add(app(stub, request, appId));
			}
			return apps;
		});
		stub.route("GET", USER_APP, request -> assigned(stub, request, request.param("a")));
		stub.route("GET", "companies/{c}/users/{u}/app-logins", request -> {
			List<JsonObject> logins = new ArrayList<>();
			for (String appId : stub.set(fill(USER_APPS, request))) {
				logins.add(view(login(stub, request, appId)));
			}
			return logins;
		});
		stub.route("GET", "companies/{c}/users/{u}/app-logins/{a}",
				request -> view(login(stub, request, request.param("a"))));
		stub.route("PUT", "companies/{c}/users/{u}/app-logins/{a}", request -> {
			JsonObject login = login(stub, request, request.param("a"));
			boolean changed = false;
			for (String name : new String[] {"username", "password", "executablePath"}) {
				String value = request.form(name);
				if (value != null && !value.equals(text(login, name))) {
					login.addProperty(name, value);
					changed = true;
				}
			}
			return String.valueOf(changed);
		});
		stub.route("GET", "companies/{c}/users/{u}/groups", request -> {
			List<JsonObject> groups = new ArrayList<>();
			for (JsonObject group : stub.table(fill("companies/{c}/groups", request)).values()) {
				if (stub.set(fill("companies/{c}/groups/", request) + text(group, "id") + "/users")
						.contains(request.param("u"))) {
					groups.add(group);
				}
			}
			return groups;
		});
		stub.route("GET", USER_APP + "/company-contexts", request -> {
			String email = text(CompanyPaths.user(stub, request), "email");
			Set<JsonObject> companies = new LinkedHashSet<>();
			for (JsonObject user : accounts(stub)) {
				String companyId = text(user, "companyId");
				if (text(user, "email").equalsIgnoreCase(email) && stub.set(USER_APPS.replace("{c}", companyId)
						.replace("{u}", text(user, "id"))).contains(request.param("a"))) {
					companies.add(stub.table("companies").get(companyId));
				}
			}
			return companies;
		});
		stub.route("POST", USER_APP + "/assertion-saml-bearer-token", request -> {
			assigned(stub, request, request.param("a"));
			String recipient = request.form("recipient");
			String audience = request.form("audience");
			if (recipient == null || recipient.isEmpty() || audience == null || audience.isEmpty()) {
				throw new StubError(400, "recipient and audience are needed", "recipient OR audience");
			}
			Instant issued = Instant.now().truncatedTo(ChronoUnit.SECONDS);
			String now = issued.toString();
			String until = issued.plusSeconds(300).toString();
			String email = text(CompanyPaths.user(stub, request), "email");
			stub.logEvent(request.param("c"), "APPLICATION_LAUNCH", "saml bearer assertion", request.param("u"), null,
					request.param("a"));
			return xmlReply("<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_"
					+ IdentityServerStub.newId() + "\" IssueInstant=\"" + now + "\" Version=\"2.0\"><saml2:Issuer>"
					+ xml(issuer(request)) + "</saml2:Issuer><saml2:Subject><saml2:NameID Format=\""
					+ "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress\">" + xml(email) + "</saml2:NameID>"
					+ "<saml2:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\">"
					+ "<saml2:SubjectConfirmationData NotOnOrAfter=\"" + until + "\" Recipient=\"" + xml(recipient)
					+ "\"/></saml2:SubjectConfirmation></saml2:Subject><saml2:Conditions NotBefore=\"" + now
					+ "\" NotOnOrAfter=\"" + until + "\"><saml2:AudienceRestriction><saml2:Audience>" + xml(audience)
					+ "</saml2:Audience></saml2:AudienceRestriction></saml2:Conditions></saml2:Assertion>");
		});

		collection(stub, "companies/{c}/users/{u}/scheduled-deactivations", "{id}", "id", "scheduled deactivation",
				Map::values);

		stub.route("GET", USER_APP + "/pending-user-operations",
				request -> operations(stub, request, request.param("u")));
		stub.route("POST", USER_APP + "/clear-user-app-operations",
				request -> clearOperations(stub, request, request.param("u")));
		stub.route("GET", "companies/{c}/apps/{a}/pending-app-operations", request -> operations(stub, request, null));
		stub.route("POST", "companies/{c}/apps/{a}/clear-app-operations",
				request -> clearOperations(stub, request, null));
		stub.route("GET", "companies/{c}/apps/{a}/pending-app-users", request -> {
			Set<String> users = new LinkedHashSet<>();
			for (JsonObject operation : operations(stub, request, null)) {
				users.add(text(operation, "userId"));
			}
			return users;
		});

		stub.route("POST", "companies/{c}/users/{u}/notification", request -> {
			JsonObject notification = request.json();
			String appId = text(notification, "applicationId");
			app(stub, request, appId);
			stub.table(fill("companies/{c}/users/{u}/apps/", request) + appId + "/notifications")
					.put(IdentityServerStub.newId(), notification);
			return "true";
		});
		stub.route("GET", "companies/{c}/users/{u}/apps/{a}/notification", request -> {
			app(stub, request, request.param("a"));
			return stub.table(fill("companies/{c}/users/{u}/apps/{a}/notifications", request)).values();
		});

		stub.route("GET", "users/{id}", request -> view(account(stub, "id", request.param("id"))));
		stub.route("GET", "users/email/{email}", request -> view(account(stub, "email", request.param("email"))));
		stub.route("POST", "users/validate", request -> {
			for (JsonObject user : accounts(stub)) {
				JsonObject company = stub.table("companies").get(text(user, "companyId"));
				if (text(company, "subDomain").equalsIgnoreCase(String.valueOf(request.form("sub_domain")))
						&& signsIn(stub, user, request)) {
					return view(user);
				}
			}
			throw new StubError(401, "wrong e-mail, password or sub domain", "password");
		});
		stub.route("POST", "users/mobile/validate", request -> {
			for (JsonObject user : accounts(stub)) {
				if (signsIn(stub, user, request)) {
					return String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
				}
			}
			throw new StubError(401, "wrong e-mail or password", "password");
		});

		CompanyResourcePaths.register(stub);
	}

	/** The pattern with the request's path parameters filled in. */
	static String fill(String pattern, Request request) {
		for (Map.Entry<String, String> param : request.params.entrySet()) {
			pattern = pattern.replace("{" + param.getKey() + "}", param.getValue());
		}
		return pattern;
	}

	/**
	 * A collection kept under its path: GET lists it as list gives, POST adds an item (its
	 * keyField generated when that is "id", else needed and unique), and path/param is an item
	 * that GET answers, PUT updates (but for its key) and DELETE removes.
	 */
	static void collection(IdentityServerStub stub, String path, String param, String keyField, String what,
			Function<Map<String, JsonObject>, Object> list) {
		String name = param.substring(1, param.length() - 1);
		Handler find = request -> stub.find(fill(path, request), request.param(name), what);
		stub.route("GET", path, request -> list.apply(stub.table(fill(path, request))));
		stub.route("POST", path, request -> {
			JsonObject item = request.json();
			Map<String, JsonObject> items = stub.table(fill(path, request));
			String key = "id".equals(keyField) ? IdentityServerStub.newId() : text(item, keyField);
			if (key.isEmpty()) {
				throw new StubError(400, keyField + " not provided", keyField);
			}
			if (items.containsKey(key)) {
				throw new StubError(409, what + " already exists: " + key, keyField);
			}
			item.addProperty(keyField, key);
			items.put(key, item);
			return item;
		});
		stub.route("GET", path + "/" + param, find);
		stub.route("PUT", path + "/" + param,
				request -> CompanyPaths.update((JsonObject) find.handle(request), request.json(), keyField));
		stub.route("DELETE", path + "/" + param, request -> {
			find.handle(request);
			return String.valueOf(stub.table(fill(path, request)).remove(request.param(name)) != null);
		});
	}

	/** One of the company's applications, or 404. */
	static JsonObject app(IdentityServerStub stub, Request request, String appId) throws StubError {
		return stub.find(CompanyPaths.apps(request.param("c")), appId, "application");
	}

	/** The issuer of the company's application: its address on this server. */
	static String issuer(Request request) {
		return "http://" + request.header("Host") + fill(IdentityServerStub.ROOT + "companies/{c}/apps/{a}", request);
	}

	static IdentityServerStub.Reply xmlReply(String xml) {
		return new IdentityServerStub.Reply(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml, "application/xml");
	}

	/** Text escaped for XML content and attributes. */
	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An application assigned to the request's user, or 404. */
	private static JsonObject assigned(IdentityServerStub stub, Request request, String appId) throws StubError {
		JsonObject app = app(stub, request, appId);
		if (!stub.set(fill(USER_APPS, request)).contains(appId)) {
			throw new StubError(404, "application not assigned to the user: " + appId, "appId");
		}
		return app;
	}

	/** The user's login in an assigned application; one with no values yet when never set. */
	private static JsonObject login(IdentityServerStub stub, Request request, String appId) throws StubError {
		assigned(stub, request, appId);
		return stub.table(fill(LOGINS, request)).computeIfAbsent(appId, id -> {
			JsonObject login = new JsonObject();
			login.addProperty("applicationId", id);
			return login;
		});
	}

	/** The pending operations of the request's application: of one user, or of all when userId is null. */
	private static List<JsonObject> operations(IdentityServerStub stub, Request request, String userId)
			throws StubError {
		app(stub, request, request.param("a"));
		List<JsonObject> operations = new ArrayList<>();
		for (JsonObject operation : stub.table(fill(OPERATIONS, request)).values()) {
			if (userId == null || userId.equals(text(operation, "userId"))) {
				operations.add(operation);
			}
		}
		return operations;
	}

	/** Removes the listed operations among those; answers whether any was removed. */
	private static String clearOperations(IdentityServerStub stub, Request request, String userId) throws StubError {
		Set<String> ids = new LinkedHashSet<>();
		for (JsonElement id : request.jsonArray()) {
			ids.add(id.getAsString());
		}
		boolean cleared = false;
		for (JsonObject operation : operations(stub, request, userId)) {
			if (ids.contains(text(operation, "id"))) {
				cleared |= stub.table(fill(OPERATIONS, request)).remove(text(operation, "id")) != null;
			}
		}
		return String.valueOf(cleared);
	}

	/** The users of every company. */
	private static List<JsonObject> accounts(IdentityServerStub stub) {
		List<JsonObject> users = new ArrayList<>();
		for (String companyId : stub.table("companies").keySet()) {
			users.addAll(stub.table("companies/" + companyId + "/users").values());
		}
		return users;
	}

	private static JsonObject account(IdentityServerStub stub, String field, String value) throws StubError {
		for (JsonObject user : accounts(stub)) {
			if (text(user, field).equalsIgnoreCase(value)) {
				return user;
			}
		}
		throw new StubError(404, "user not found: " + value, field);
	}

	/** Whether the request's e-mail and password are the user's; logs the sign-in when they are. */
	private static boolean signsIn(IdentityServerStub stub, JsonObject user, Request request) {
		boolean valid = text(user, "email").equalsIgnoreCase(String.valueOf(request.form("email")))
				&& text(user, "password").equals(request.form("password"));
		if (valid) {
			stub.logEvent(text(user, "companyId"), "LOGIN", "validated", text(user, "id"), null, null);
		}
		return valid;
	}
}
