package identityserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the identity server, which can't be had here. It serves the REST paths the
 * library calls, in memory, on 127.0.0.1 only, with answers computed from the requests and the
 * state they left. Settings: the port (first argument or -Dstub.port, default 18090) and the
 * access-token lifetime in milliseconds (second argument or -Dstub.tokenLifetimeMillis, default
 * one hour).
 */
public class IdentityServerStub {

	public static final Gson GSON = new Gson();

	/** Answers one request: a String is sent as text, a Reply as it is, anything else as JSON. */
	public interface Handler {
		Object handle(Request request) throws StubError;
	}

	/** An error answered as the server's error body, with its code as the status. */
	public static class StubError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;
		final String field;

		public StubError(int code, String message, String field) {
			super(message);
			this.code = code;
			this.field = field;
		}
	}

	/** A reply with its own status, content type or headers. */
	public static class Reply {
		final int status;
		final String body;
		final String contentType;
		final Map<String, List<String>> headers = new LinkedHashMap<>();

		public Reply(int status, String body, String contentType) {
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}

		public Reply header(String name, String value) {
			headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
			return this;
		}
	}

	/** One request: its path parameters, query and form parameters, body and headers. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, String> query;
		public final String body;
		final HttpExchange exchange;

		Request(HttpExchange exchange, String body) {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.path = exchange.getRequestURI().getPath();
			this.query = decodeForm(exchange.getRequestURI().getRawQuery());
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}

		/** A form field of the body. */
		public String form(String name) {
			return decodeForm(body).get(name);
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		public JsonObject json() throws StubError {
			return parse(body).getAsJsonObject();
		}

		public JsonArray jsonArray() throws StubError {
			return parse(body).getAsJsonArray();
		}

		private static JsonElement parse(String body) throws StubError {
			try {
				return JsonParser.parseString(body);
			} catch (RuntimeException e) {
				throw new StubError(400, "malformed JSON body", "body");
			}
		}
	}

	private static class Route {
		final String method;
		final String[] segments;
		final boolean open;
		final Handler handler;

		Route(String method, String pattern, boolean open, Handler handler) {
			this.method = method;
			this.segments = pattern.split("/");
			this.open = open;
			this.handler = handler;
		}

		/** The number of literal segments matched, or -1. */
		int match(String[] path, Map<String, String> params) {
			if (path.length != segments.length) {
				return -1;
			}
			int literals = 0;
			for (int i = 0; i < path.length; i++) {
				if (segments[i].startsWith("{")) {
					params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
				} else if (segments[i].equals(path[i])) {
					literals++;
				} else {
					return -1;
				}
			}
			return literals;
		}
	}

	public static final String ROOT = "/rest/v2/";

	private final List<Route> routes = new ArrayList<>();
	private final Map<String, Map<String, JsonObject>> tables = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> sets = new ConcurrentHashMap<>();
	private final List<JsonObject> events = new ArrayList<>();
	/** Live access tokens, each with the time it was issued. */
	final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
	final long tokenLifetimeMillis;
	final JsonObject seed;
	private HttpServer server;

	public IdentityServerStub(long tokenLifetimeMillis) {
		this.tokenLifetimeMillis = tokenLifetimeMillis;
		try (InputStreamReader reader = new InputStreamReader(
				IdentityServerStub.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			this.seed = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		OAuthPaths.register(this);
		CompanyPaths.register(this);
		CompanyDetailPaths.register(this);
		ServicePaths.register(this);
		ScimOldPaths.register(this);
		ScimNewPaths.register(this);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "18090"));
		long lifetime = Long.parseLong(args.length > 1 ? args[1]
				: System.getProperty("stub.tokenLifetimeMillis", "3600000"));
		IdentityServerStub stub = new IdentityServerStub(lifetime);
		stub.start(port);
		System.out.println("Identity server stand-in listening on http://localhost:" + stub.port());
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a path under /rest/v2/ that needs a live access token. */
	public void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, ROOT + pattern, false, handler));
	}

	/** Adds a path, given whole, that needs no access token. */
	public void openRoute(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, true, handler));
	}

	/** The items stored under a key, such as "companies" or "companies/c1/groups", by id. */
	public Map<String, JsonObject> table(String key) {
		return tables.computeIfAbsent(key, k -> new LinkedHashMap<>());
	}

	/** A set of ids stored under a key, such as a user's favorites. */
	public Set<String> set(String key) {
		return sets.computeIfAbsent(key, k -> new LinkedHashSet<>());
	}

	/** The stored item, or a 404 naming what was looked for. */
	public JsonObject find(String key, String id, String what) throws StubError {
		JsonObject item = id == null ? null : table(key).get(id);
		if (item == null) {
			throw new StubError(404, what + " not found: " + id, what);
		}
		return item;
	}

	public static String newId() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	/**
	 * Logs a change served, for the reports: eventType is one of LOGIN, USER_APPLICATION,
	 * USER_GROUP, GROUP_APPLICATION, USER_ENTITLEMENT, GROUP_ENTITLEMENT, NTFS_PERMISSION and
	 * APPLICATION_LAUNCH; action says what happened; the ids that do not apply are null.
	 */
	public void logEvent(String companyId, String eventType, String action, String userId, String groupId,
			String applicationId) {
		JsonObject event = new JsonObject();
		event.addProperty("companyId", companyId);
		event.addProperty("eventType", eventType);
		event.addProperty("action", action);
		event.addProperty("userId", userId);
		event.addProperty("groupId", groupId);
		event.addProperty("applicationId", applicationId);
		event.addProperty("time", System.currentTimeMillis());
		synchronized (events) {
			events.add(event);
		}
	}

	/** The logged events, oldest first. */
	public List<JsonObject> events() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Request request = new Request(exchange, body);
			String[] path = exchange.getRequestURI().getRawPath().split("/");
			for (int i = 0; i < path.length; i++) {
				path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8); // "+" is "+" in a path
			}
			Route best = null;
			int bestLiterals = -1;
			for (Route route : routes) {
				Map<String, String> params = new LinkedHashMap<>();
				int literals = route.method.equals(request.method) ? route.match(path, params) : -1;
				if (literals > bestLiterals) {
					best = route;
					bestLiterals = literals;
					request.params.clear();
					request.params.putAll(params);
				}
			}
			if (best == null) {
				throw new StubError(404, "no such path: " + request.method + " " + exchange.getRequestURI(), "path");
			}
			synchronized (this) {
				if (!best.open) {
					checkAccessToken(request.header("Authorization"));
				}
				checkOwners(request);
				reply = toReply(best.handler.handle(request));
			}
		} catch (StubError e) {
			JsonObject error = new JsonObject();
			error.addProperty("errorCode", e.code);
			error.addProperty("errorMessage", e.getMessage());
			error.addProperty("possibleResponsibleField", e.field);
			reply = new Reply(e.code, error.toString(), "application/json");
		} catch (RuntimeException e) {
			e.printStackTrace();
			JsonObject error = new JsonObject();
			error.addProperty("errorCode", 500);
			error.addProperty("errorMessage", String.valueOf(e));
			reply = new Reply(500, error.toString(), "application/json");
		}
		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.getResponseHeaders().putAll(reply.headers);
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Reply toReply(Object result) {
		if (result instanceof Reply) {
			return (Reply) result;
		}
		if (result instanceof String) {
			return new Reply(200, (String) result, "text/plain");
		}
		return new Reply(200, GSON.toJson(result), "application/json");
	}

	private void checkAccessToken(String token) throws StubError {
		Long issued = token == null ? null : accessTokens.get(token);
		if (issued == null || System.currentTimeMillis() - issued > tokenLifetimeMillis) {
			throw new StubError(401, "access token expired or unknown", "Authorization");
		}
	}

	/** A company or user named in the path must exist. */
	private void checkOwners(Request request) throws StubError {
		String companyId = request.param("c");
		if (companyId != null) {
			find("companies", companyId, "company");
			if (request.param("u") != null) {
				find("companies/" + companyId + "/users", request.param("u"), "user");
			}
		}
	}

	static Map<String, String> decodeForm(String raw) {
		Map<String, String> values = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return values;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			values.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}
}
