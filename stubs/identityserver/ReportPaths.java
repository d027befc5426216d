package identityserver;

import static identityserver.CompanyPaths.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import identityserver.IdentityServerStub.Request;
import identityserver.IdentityServerStub.StubError;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the identity server's licensing report summaries and activity reports. A report
 * lists the logged events of the one event type its report type belongs to.
 */
class ReportPaths {

	/** The event type of each report type. */
	private static final Map<String, String> REPORTS = new LinkedHashMap<>();

	static {
		REPORTS.put("USERS_BY_APPLICATIONS", "USER_APPLICATION");
		REPORTS.put("APPLICATIONS_BY_GROUPS", "GROUP_APPLICATION");
		REPORTS.put("USERS_BY_GROUPS", "USER_GROUP");
		REPORTS.put("NTFS_GROUP_ACTIVITIES", "NTFS_PERMISSION");
		REPORTS.put("NTFS_USER_ACTIVITIES", "NTFS_PERMISSION");
		REPORTS.put("APPLICATION_LAUNCH", "APPLICATION_LAUNCH");
		REPORTS.put("USER_LOGIN_ACTIVITIES", "LOGIN");
		REPORTS.put("APPLICATION_GROUP_ACTIVITIES", "GROUP_APPLICATION");
		REPORTS.put("USER_APPLICATION_ACTIVITIES", "USER_APPLICATION");
		REPORTS.put("USER_GROUP_ACTIVITIES", "USER_GROUP");
		REPORTS.put("USER_ENTITLEMENT_ACTIVITIES", "USER_ENTITLEMENT");
		REPORTS.put("GROUP_ENTITLEMENT_ACTIVITIES", "GROUP_ENTITLEMENT");
	}

	static void register(IdentityServerStub stub) {
		stub.route("PUT", "licensing/{c}/report", request -> {
			for (JsonElement element : request.jsonArray()) {
				JsonObject summary = element.getAsJsonObject();
				summary.addProperty("companyId", request.param("c"));
				stub.table(licensing(request)).put(String.valueOf(reportDate(summary)), summary);
			}
			return "true";
		});
		stub.route("GET", "licensing/{c}/report-ms", request -> {
			long start = millis(request, "startDate");
			long end = millis(request, "endDate");
			List<JsonObject> summaries = new ArrayList<>();
			for (JsonObject summary : stub.table(licensing(request)).values()) {
				if (reportDate(summary) >= start && reportDate(summary) <= end) {
					summaries.add(summary);
				}
			}
			return summaries;
		});

		stub.route("POST", "reports/companies/{c}/type/{type}/_search", request -> {
			String eventType = REPORTS.get(request.param("type"));
			if (eventType == null) {
				throw new StubError(404, "report type not found: " + request.param("type"), "reportType");
			}
			JsonElement filter = IdentityServerStub.GSON.fromJson(request.body, JsonElement.class);
			// NTFS changes are logged with no group: a group report lists those of the group's members.
			JsonElement group = "NTFS_GROUP_ACTIVITIES".equals(request.param("type")) && filter != null
					&& filter.isJsonObject() ? filter.getAsJsonObject().remove("groupId") : null;
			Set<String> members = group == null || group.isJsonNull() ? null
					: stub.set("companies/" + request.param("c") + "/groups/" + group.getAsString() + "/users");
			List<JsonObject> records = new ArrayList<>();
			for (JsonObject event : stub.events()) {
				if (text(event, "companyId").equals(request.param("c")) && text(event, "eventType").equals(eventType)
						&& (filter == null || !filter.isJsonObject() || matches(event, filter.getAsJsonObject()))
						&& (members == null || members.contains(text(event, "userId")))) {
					records.add(event);
				}
			}
			int size = Integer.parseInt(request.query.getOrDefault("size", String.valueOf(Math.max(1, records.size()))));
			int from = Math.max(0, Integer.parseInt(request.query.getOrDefault("page", "0")) * size);
			return response(records.subList(Math.min(from, records.size()), Math.min(from + size, records.size())),
					records.size());
		});
		stub.route("GET", "reports/report-types", request -> response(new ArrayList<>(REPORTS.keySet()), REPORTS.size()));
		stub.route("GET", "reports/event-types", request -> {
			List<String> eventTypes = new ArrayList<>(new LinkedHashSet<>(REPORTS.values()));
			return response(eventTypes, eventTypes.size());
		});
	}

	private static String licensing(Request request) {
		return "licensing/" + request.param("c") + "/report";
	}

	/** A summary's date in milliseconds, read as the library writes it. */
	private static long reportDate(JsonObject summary) throws StubError {
		if (!summary.has("reportDate")) {
			throw new StubError(400, "reportDate not provided", "reportDate");
		}
		return IdentityServerStub.GSON.fromJson(summary.get("reportDate"), Date.class).getTime();
	}

	private static long millis(Request request, String name) throws StubError {
		try {
			return Long.parseLong(request.query.get(name));
		} catch (NumberFormatException e) {
			throw new StubError(400, name + " not provided", name);
		}
	}

	/** Whether the event has every value the filter gives. */
	private static boolean matches(JsonObject event, JsonObject filter) {
		for (Map.Entry<String, JsonElement> entry : filter.entrySet()) {
			if (!entry.getValue().isJsonNull() && !text(event, entry.getKey()).equals(entry.getValue().getAsString())) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, Object> response(List<?> records, int totalRecords) {
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("records", records);
		response.put("totalRecords", totalRecords);
		return response;
	}
}
