package identityserver;

import static identityserver.CompanyPaths.text;

import com.google.gson.JsonObject;

import identityserver.IdentityServerStub.Reply;
import identityserver.IdentityServerStub.StubError;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * STAND-IN for the identity server: the paths of application configuration, virtual appliances,
 * user auth tokens, licensing, reports and NTFS permissions. A company's OAuth key and its
 * certificate are made on the first configuration asked for; the licensing and report paths are
 * in {@link ReportPaths}.
 */
class ServicePaths {

	static void register(IdentityServerStub stub) {
		stub.openRoute("GET", IdentityServerStub.ROOT + "configurations/{token}", request -> {
			for (JsonObject company : stub.table("companies").values()) {
				String companyId = text(company, "companyId");
				for (JsonObject app : stub.table(CompanyPaths.apps(companyId)).values()) {
					if (text(app, "token").equals(request.param("token"))) {
						JsonObject configuration = keys(stub, companyId).deepCopy();
						configuration.add("application", app);
						configuration.add("company", company);
						byte[] certificate = IdentityServerStub.GSON.fromJson(configuration.get("company_certificate"),
								byte[].class);
						configuration.addProperty("application_metadata", "<EntityDescriptor entityID=\"" + companyId + "/"
								+ text(app, "id") + "\"><X509Certificate>" + Base64.getEncoder().encodeToString(certificate)
								+ "</X509Certificate></EntityDescriptor>");
						return configuration;
					}
				}
			}
			throw new StubError(404, "application not found: " + request.param("token"), "applicationToken");
		});
		stub.openRoute("POST", IdentityServerStub.ROOT + "virtual-app/register", request -> {
			String[] login;
			try {
				login = new String(Base64.getDecoder().decode(String.valueOf(request.header("Authorization"))),
						StandardCharsets.UTF_8).split(":", 2);
			} catch (IllegalArgumentException e) {
				login = new String[] {""};
			}
			String companyId = request.form("companyId");
			JsonObject user = signIn(stub, companyId, login[0], login.length > 1 ? login[1] : null);
			JsonObject registration = new JsonObject();
			registration.addProperty("companyId", companyId);
			registration.addProperty("clientId", IdentityServerStub.newId());
			registration.addProperty("subDomain", request.form("subDomain"));
			registration.addProperty("userId", text(user, "id"));
			stub.table("companies/" + companyId + "/virtual-apps").put(text(registration, "clientId"), registration);
			return registration;
		});

		stub.route("POST", "companies/{c}/users/token-auth/authenticate", request -> {
			JsonObject user = signIn(stub, request.param("c"), request.form("email"), request.form("password"));
			stub.logEvent(request.param("c"), "LOGIN", "authenticated", text(user, "id"), null, null);
			return userTokens(stub, request.param("c"), text(user, "id"));
		});
		stub.route("POST", "companies/{c}/users/token-auth/{u}/refresh", request -> {
			if (stub.table(tokensKey(request.param("c"), request.param("u")))
					.remove(String.valueOf(request.form("refreshToken"))) == null) {
				throw new StubError(401, "unknown refresh token", "refreshToken");
			}
			return userTokens(stub, request.param("c"), request.param("u"));
		});
		stub.openRoute("POST", "/cloudpass/login/userAuthToken", request -> {
			JsonObject login = request.json();
			String companyId = text(login, "companyId");
			if (stub.table(tokensKey(companyId, text(login, "userId"))).values().stream()
					.noneMatch(tokens -> text(tokens, "accessToken").equals(text(login, "accessToken")))) {
				throw new StubError(401, "not an access token of this user", "accessToken");
			}
			String sessionId = IdentityServerStub.newId() + IdentityServerStub.newId();
			login.addProperty("sessionId", sessionId);
			stub.table("sessions").put(sessionId, login);
			return new Reply(200, login.toString(), "application/json")
					.header("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/cloudpass")
					.header("Set-Cookie", "cookie_balance=" + companyId);
		});

		stub.route("POST", "companies/{c}/ntfs/permission", request -> {
			JsonObject user = stub.find(CompanyPaths.users(request), request.query.get("loggedInUserId"), "user");
			JsonObject permission = request.json();
			permission.addProperty("changedBy", text(user, "id"));
			stub.table("companies/" + request.param("c") + "/ntfs-permissions").put(text(permission, "path"), permission);
			stub.logEvent(request.param("c"), "NTFS_PERMISSION", text(permission, "permission") + " " + text(permission, "path"),
					text(user, "id"), null, null);
			return "true";
		});
		ReportPaths.register(stub);
	}

	/** The user of the company with that e-mail and password; 401 for anyone else. */
	private static JsonObject signIn(IdentityServerStub stub, String companyId, String email, String password)
			throws StubError {
		for (JsonObject user : stub.table("companies/" + companyId + "/users").values()) {
			if (text(user, "email").equalsIgnoreCase(email) && text(user, "password").equals(password)) {
				return user;
			}
		}
		throw new StubError(401, "wrong e-mail or password", "password");
	}

	private static String tokensKey(String companyId, String userId) {
		return "companies/" + companyId + "/users/" + userId + "/auth-tokens";
	}

	/** New access and refresh tokens of a user, stored by the refresh token. */
	private static JsonObject userTokens(IdentityServerStub stub, String companyId, String userId) {
		JsonObject tokens = new JsonObject();
		tokens.addProperty("userId", userId);
		tokens.addProperty("accessToken", IdentityServerStub.newId() + IdentityServerStub.newId());
		tokens.addProperty("refreshToken", IdentityServerStub.newId() + IdentityServerStub.newId());
		stub.table(tokensKey(companyId, userId)).put(text(tokens, "refreshToken"), tokens);
		return tokens;
	}

	/** The company's RSA key (PKCS#8) and its self-signed X.509 certificate (DER), made once. */
	private static JsonObject keys(IdentityServerStub stub, String companyId) {
		Map<String, JsonObject> keys = stub.table("company-keys");
		if (!keys.containsKey(companyId)) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				KeyPair keyPair = generator.generateKeyPair();
				X500Name name = new X500Name("CN=" + companyId);
				long now = System.currentTimeMillis();
				byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now),
						new Date(now + 365L * 24 * 3600 * 1000), name, keyPair.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
				JsonObject pair = new JsonObject();
				pair.add("oauth_private_key", IdentityServerStub.GSON.toJsonTree(keyPair.getPrivate().getEncoded()));
				pair.add("company_certificate", IdentityServerStub.GSON.toJsonTree(certificate));
				keys.put(companyId, pair);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return keys.get(companyId);
	}
}
