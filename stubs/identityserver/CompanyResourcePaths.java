/*
 * These routes are installed by CompanyDetailPaths.register and reuse its collection, fill, app
 * and xml helpers, so groups and directories get the same GET, POST, PUT and DELETE routes as the
 * other collections. Group membership routes answer a ReturnMessageEnum name as text when the user
 * is missing or already placed, rather than throwing. Directory users are stored and looked up by
 * lowercased e-mail, so two addresses that differ only in case count as the same user.
 */
package identityserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import identityserver.IdentityServerStub.Request;
import identityserver.IdentityServerStub.StubError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static identityserver.CompanyDetailPaths.app;
import static identityserver.CompanyDetailPaths.collection;
import static identityserver.CompanyDetailPaths.fill;
import static identityserver.CompanyDetailPaths.xml;
import static identityserver.CompanyPaths.text;

/**
 * STAND-IN for the identity server: a company's groups, applications and active directories. A
 * group's users and applications are sets of ids; a directory's groups and organizational units
 * come from the seed file, its provisioned users are kept by e-mail.
 */
class CompanyResourcePaths {

	private static final String GROUPS = "companies/{c}/groups";
	private static final String GROUP = GROUPS + "/{g}";
	private static final String DIRECTORIES = "companies/{c}/active-directories";
	private static final String DIRECTORY_USER = DIRECTORIES + "/{d}/users/email/{email}";

	static void register(IdentityServerStub stub) {
		collection(stub, GROUPS, "{g}", "id", "group", Map::values);
		stub.route("POST", GROUP + "/users", request -> addUser(stub, request, request.body.trim()));
		stub.route("POST", GROUP + "/users/batch", request -> {
			boolean added = false;
			for (JsonElement email : request.jsonArray()) {
				added |= "SUCCESS".equals(addUser(stub, request, email.getAsString()));
			}
			return String.valueOf(added);
		});
		stub.route("DELETE", GROUP + "/users/{email}", request -> {
			stub.find(fill(GROUPS, request), request.param("g"), "group");
			JsonObject user = CompanyPaths.byEmail(stub, request, request.param("email"));
			if (user == null) {
				return "USER_NOT_FOUND";
			}
			if (!stub.set(fill(GROUP + "/users", request)).remove(text(user, "id"))) {
				return "USER_NOT_IN_GROUP";
			}
			stub.logEvent(request.param("c"), "USER_GROUP", "removed", text(user, "id"), request.param("g"), null);
			return "SUCCESS";
		});
		stub.route("POST", GROUP + "/apps", request -> {
			stub.find(fill(GROUPS, request), request.param("g"), "group");
			String appId = request.body.trim();
			app(stub, request, appId);
			boolean added = stub.set(fill(GROUP + "/apps", request)).add(appId);
			if (added) {
				stub.logEvent(request.param("c"), "GROUP_APPLICATION", "assigned", null, request.param("g"), appId);
			}
			return String.valueOf(added);
		});

		stub.route("GET", "companies/{c}/apps", request -> {
			boolean racOnly = "true".equals(request.query.get("rac-enabled"));
			List<JsonObject> apps = new ArrayList<>();
			for (JsonObject app : stub.table(CompanyPaths.apps(request.param("c"))).values()) {
				if (!racOnly || app.get("racEnabled").getAsBoolean()) {
					apps.add(app);
				}
			}
			return apps;
		});
		stub.route("GET", "companies/{c}/apps/{a}", request -> app(stub, request, request.param("a")));
		stub.route("PUT", "companies/{c}/apps/{a}", request -> CompanyPaths.update(app(stub, request,
				request.param("a")), request.json(), "id", "token"));
		stub.route("GET", "companies/{c}/apps/{a}/metadata", request -> {
			JsonObject app = app(stub, request, request.param("a"));
			JsonObject company = stub.find("companies", request.param("c"), "company");
			String issuer = xml(CompanyDetailPaths.issuer(request));
			return CompanyDetailPaths.xmlReply("<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\""
					+ " entityID=\"" + issuer + "\"><md:IDPSSODescriptor protocolSupportEnumeration="
					+ "\"urn:oasis:names:tc:SAML:2.0:protocol\"><md:NameIDFormat>"
					+ "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress</md:NameIDFormat><md:SingleSignOnService"
					+ " Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" Location=\"" + issuer + "/sso\"/>"
					+ "</md:IDPSSODescriptor><md:Organization><md:OrganizationName xml:lang=\"en\">"
					+ xml(text(company, "name")) + "</md:OrganizationName><md:OrganizationDisplayName xml:lang=\"en\">"
					+ xml(text(app, "name")) + "</md:OrganizationDisplayName><md:OrganizationURL xml:lang=\"en\">"
					+ issuer + "</md:OrganizationURL></md:Organization></md:EntityDescriptor>");
		});

		collection(stub, DIRECTORIES, "{d}", "id", "active directory", Map::values);
		stub.route("GET", DIRECTORIES + "/{d}/groups", request -> {
			directory(stub, request);
			List<JsonObject> groups = new ArrayList<>();
			for (JsonElement seedGroup : stub.seed.getAsJsonArray("directoryGroups")) {
				JsonObject group = seedGroup.getAsJsonObject().deepCopy();
				group.addProperty("companyId", request.param("c"));
				groups.add(group);
			}
			return groups;
		});
		stub.route("GET", DIRECTORIES + "/{d}/organizational-units", request -> {
			directory(stub, request);
			return stub.seed.getAsJsonArray("organizationalUnits");
		});
		stub.route("POST", DIRECTORIES + "/{d}/users", request -> {
			directory(stub, request);
			JsonObject user = request.json();
			String email = text(user, "email").toLowerCase();
			Map<String, JsonObject> users = stub.table(fill(DIRECTORIES + "/{d}/users", request));
			if (email.isEmpty()) {
				throw new StubError(400, "email not provided", "email");
			}
			if (users.containsKey(email)) {
				throw new StubError(409, "directory user already exists: " + email, "email");
			}
			user.addProperty("id", IdentityServerStub.newId());
			users.put(email, user);
			return user;
		});
		stub.route("GET", DIRECTORY_USER, request -> directoryUser(stub, request));
		stub.route("DELETE", DIRECTORY_USER, request -> {
			directoryUser(stub, request);
			stub.table(fill(DIRECTORIES + "/{d}/users", request)).remove(request.param("email").toLowerCase());
			return "true";
		});
	}

	/** Adds the company's user with that e-mail to the request's group; answers a ReturnMessageEnum name. */
	private static String addUser(IdentityServerStub stub, Request request, String email) throws StubError {
		stub.find(fill(GROUPS, request), request.param("g"), "group");
		JsonObject user = CompanyPaths.byEmail(stub, request, email);
		if (user == null) {
			return "USER_NOT_FOUND";
		}
		if (!stub.set(fill(GROUP + "/users", request)).add(text(user, "id"))) {
			return "USER_ALREADY_IN_GROUP";
		}
		stub.logEvent(request.param("c"), "USER_GROUP", "added", text(user, "id"), request.param("g"), null);
		return "SUCCESS";
	}

	private static JsonObject directory(IdentityServerStub stub, Request request) throws StubError {
		return stub.find(fill(DIRECTORIES, request), request.param("d"), "active directory");
	}

	private static JsonObject directoryUser(IdentityServerStub stub, Request request) throws StubError {
		directory(stub, request);
		return stub.find(fill(DIRECTORIES + "/{d}/users", request), request.param("email").toLowerCase(),
				"directory user");
	}
}
