package identityserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import identityserver.IdentityServerStub.StubError;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * STAND-IN for the identity server's OAuth2 paths: a signed JWT assertion is traded for a refresh
 * token and an access token, and a refresh token for a new access token. The assertion's claims
 * are read, its signature is not checked.
 */
class OAuthPaths {

	private static final String REFRESH_TOKENS = "oauth2/refresh-tokens";

	static void register(IdentityServerStub stub) {
		stub.openRoute("POST", IdentityServerStub.ROOT + "oauth2/auth", request -> {
			if (!"JWT".equals(request.form("grant_type"))) {
				throw new StubError(401, "unsupported grant type: " + request.form("grant_type"), "grant_type");
			}
			String clientId = issuer(request.form("assertion"));
			JsonObject refreshToken = new JsonObject();
			refreshToken.addProperty("clientId", clientId);
			refreshToken.addProperty("refreshToken", IdentityServerStub.newId() + IdentityServerStub.newId());
			issueAccessToken(stub, refreshToken);
			stub.table(REFRESH_TOKENS).put(refreshToken.get("refreshToken").getAsString(), refreshToken);
			return refreshToken;
		});
		stub.openRoute("POST", IdentityServerStub.ROOT + "oauth2/token", request -> {
			JsonObject refreshToken = stub.table(REFRESH_TOKENS).get(String.valueOf(request.form("refresh_token")));
			if (refreshToken == null) {
				throw new StubError(401, "unknown refresh token", "refresh_token");
			}
			stub.accessTokens.remove(refreshToken.get("accessToken").getAsString());
			issueAccessToken(stub, refreshToken);
			JsonObject accessToken = refreshToken.deepCopy();
			accessToken.remove("refreshToken");
			return accessToken;
		});
	}

	private static void issueAccessToken(IdentityServerStub stub, JsonObject refreshToken) {
		String accessToken = IdentityServerStub.newId() + IdentityServerStub.newId();
		long now = System.currentTimeMillis();
		stub.accessTokens.put(accessToken, now);
		refreshToken.addProperty("accessToken", accessToken);
		refreshToken.addProperty("timeIssuedInMillis", now);
	}

	/** The iss claim of a JWT, or 401 when the JWT is malformed or has none. */
	private static String issuer(String assertion) throws StubError {
		try {
			String payload = assertion.split("\\.")[1];
			JsonObject claims = JsonParser.parseString(
					new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getAsJsonObject();
			if (claims.has("iss") && !claims.get("iss").getAsString().isEmpty()) {
				return claims.get("iss").getAsString();
			}
		} catch (RuntimeException e) {
			throw new StubError(401, "malformed assertion", "assertion");
		}
		throw new StubError(401, "assertion without iss", "assertion");
	}
}
