package com.lordemex.idm.rest.client.helper;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

/**
 * Class to manage URLs related with the IDM REST API.
 * Static methods
 * 
 */
public class RestUrls {

	private static final String ROOT_URL = "/rest/v2/";

	/**
	 * Only the getScim... methods without "New" in their name build paths under this prefix. The
	 * getScimNew... methods and getOldScimUserEntitlementsResourceBaseURI use the "scim/v2/"
	 * prefix below.
	 */
	private static final String SCIM_BASE_URL = "scim-old/v2/";
	private static final String SCIM_NEW_BASE_URL = "scim/v2/";

	/**
	 * These placeholder texts use the same brace form as UriBuilder templates. Every one must be
	 * replaced before UriBuilder.fromUri(...).build() runs, because build() with no values throws
	 * IllegalArgumentException on any template left unresolved.
	 */
	private static final String COMPANY_URL_TEMPLATE_STRING = "{companyId}";
	private static final String APPLICATION_URL_TEMPLATE_STRING = "{appId}";
	private static final String USER_URL_TEMPLATE_STRING = "{userId}";

	/**
	 * The placeholders are filled later with String.replace, which replaces every occurrence. A
	 * placeholder may therefore appear in a constant more than once.
	 */
	private static final String SCIM_NEW_CMPY_APP_BASE_URL = "Companies/"
			+ COMPANY_URL_TEMPLATE_STRING + "/Applications"
			+ "/" + APPLICATION_URL_TEMPLATE_STRING;

	private static final String SCIM_NEW_CMPY_APP_USER_BASE_URL = "Companies/"
			+ COMPANY_URL_TEMPLATE_STRING + "/Applications"
			+ "/" + APPLICATION_URL_TEMPLATE_STRING + "/Users"
			+ "/" + USER_URL_TEMPLATE_STRING;

	private static final String SCIM_NEW_CMPY_USER_BASE_URL = "Companies/"
			+ COMPANY_URL_TEMPLATE_STRING 
			+ "/Users" + "/" + USER_URL_TEMPLATE_STRING;

	private static final String VIRTUAL_APP_REGISTER_BASE_URL = 
			"virtual-app/register";

	/**
	 * The trailing slash lets getLicensingBaseURI append its apiUrl argument without adding one.
	 */
	private static final String LICENSING_BASE_URL = "licensing/";

	private static final String CMPY_BASE_URL = "companies/" + 
			COMPANY_URL_TEMPLATE_STRING;

	private static final String CMPY_USER_APP_NOTIFICATION = "companies/"
			+ COMPANY_URL_TEMPLATE_STRING + "/users"
			+ "/" + USER_URL_TEMPLATE_STRING + "/apps"
			+ "/" + APPLICATION_URL_TEMPLATE_STRING + "/notification";

	private static final String CMPY_USER_NOTIFICATION = "companies/"
			+ COMPANY_URL_TEMPLATE_STRING + "/users"
			+ "/" + USER_URL_TEMPLATE_STRING + "/notification";

	private static final String REPORT_BASE_URL = "reports/";

	private static final String REPORT_TYPE_TEMPLATE_STRING = "{reportType}";

	/**
	 * This expands to "reports/companies/{companyId}/type/{reportType}/_search". Both placeholders
	 * are filled in getReportsURI.
	 */
	private static final String REPORT_SEARCH_URL = REPORT_BASE_URL
			+ "companies" + "/" + COMPANY_URL_TEMPLATE_STRING + "/type"
			+ "/" + REPORT_TYPE_TEMPLATE_STRING + "/_search";

	/**
	 * Every public builder returns an absolute URI only when baseUrl carries a scheme and host.
	 * UriBuilder.fromUri rejects a null or unparsable string with IllegalArgumentException.
	 */
	public static URI getVirtualAppRegisterBaseURI(final String baseUrl) {
		// Build the URI.
		return UriBuilder.fromUri(baseUrl + ROOT_URL + VIRTUAL_APP_REGISTER_BASE_URL).build();
	}

	public static URI getConfigurationsBaseURI(final String baseUrl) {
		return UriBuilder.fromUri(baseUrl + ROOT_URL + "configurations").build();
	}

	public static URI getCompaniesBaseURI(final String baseUrl) {
		// Build the URI.
		return UriBuilder.fromUri(baseUrl + ROOT_URL + "companies").build();
	}

	/**
	 * The id is concatenated unescaped. A null id becomes the text "null" in the path. An id
	 * holding "{...}" is read as a template by UriBuilder and makes build() throw.
	 */
	public static URI getCompanyURI(final String baseUrl, final String companyId) {
		// Build the URI.
		return UriBuilder.fromUri(baseUrl + ROOT_URL + "companies/" + companyId).build();
	}

	public static URI getUsersBaseURI(final String baseUrl) {
		// Build the URI.
		return UriBuilder.fromUri(baseUrl + ROOT_URL + "users").build();
	}

	public static URI getOAuth2BaseURI(final String baseUrl) {
		return UriBuilder.fromUri(baseUrl + ROOT_URL + "oauth2").build();
	}

	public static URI getCompanyUsersBaseURI(final String baseUrl, final String companyId) {
		// Get company URI.
		final String url = getCompanyURI(baseUrl, companyId) + "/users";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getCompanyUserURI(final String baseUrl, final String companyId, final String userId) {
		// Get company user base URI.
		final String url = getCompanyUsersBaseURI(baseUrl, companyId) + "/" + userId; 
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getCompanyUserScheduledDeactivationURI(
			final String baseUrl, final String companyId, final String userId) {
		// Get company user base URI.
		final String url = getCompanyUsersBaseURI(baseUrl, companyId) 
				+ "/" + userId + "/scheduled-deactivations"; 
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getUserCustomFieldsBaseURI(final String baseUrl, final String companyId) {
		// Get company URI.
		final String url = getCompanyURI(baseUrl, companyId) + "/users/custom-fields";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getCompanyGroupsBaseURI(final String baseUrl, final String companyId) {
		// Get company URI.
		final String url = getCompanyURI(baseUrl, companyId) + "/groups";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getCompanyADsBaseURI(final String baseUrl, final String companyId) {
		// Get company URI.
		final String url = getCompanyURI(baseUrl, companyId) + "/active-directories";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getCompanyADURI(final String baseUrl, final String companyId, String adId) {
		// Get AD base URI.
		final String url = getCompanyADsBaseURI(baseUrl, companyId) + "/" + adId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getCompanyGroupURI(final String baseUrl, final String companyId, final String groupId) {
		// Get group base URI.
		final String url = getCompanyGroupsBaseURI(baseUrl, companyId) + "/" + groupId; 
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getCompanyAppsBaseURI(final String baseUrl, final String companyId) {
		// Get company URI.
		final String url = getCompanyURI(baseUrl, companyId) + "/apps";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getCompanyAppURI(final String baseUrl, final String companyId, final String appId) {
		// Get app base URI.
		final String url = getCompanyAppsBaseURI(baseUrl, companyId) + "/" + appId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getScimExtensionBaseURI(final String baseUrl) {
		// Put all together.
		final String url = baseUrl + ROOT_URL + SCIM_BASE_URL + "extension/";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * This path puts the company after the user segment. A call with "c1" gives
	 * ".../extension/Users/Companies/c1".
	 */
	public static URI getScimUsersCompaniesURI(final String baseUrl,
			final String companyId) {
		// Get base URI.
		final String url = getScimExtensionBaseURI(baseUrl) + "Users/Companies/" + companyId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getAScimUserInCompanyURI(final String baseUrl,
			final String companyId, final String userId) {
		// Get base URI.
		final String url = getScimExtensionBaseURI(baseUrl) 
				+ "Users/" + userId + "/Companies/" + companyId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getFavoritesForScimUserInCompanyURI(final String baseUrl,
			final String companyId, final String userId) {
		// Get base URI.
		final String url = getAScimUserInCompanyURI(baseUrl, companyId, userId) 
				+ "/Favorites";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getAFavoriteForScimUserInCompanyURI(final String baseUrl,
			final String companyId, final String userId, final String resourceId) {
		// Get base URI.
		final String url = getFavoritesForScimUserInCompanyURI(baseUrl, companyId, userId) + "/" + resourceId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getEntitlementsForScimUserInCompanyURI(
			final String baseUrl, final String companyId, final String userId) {
		// Get base URI.
		final String url = getAScimUserInCompanyURI(baseUrl, companyId, userId) 
				+ "/Entitlements";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getMenuEntitlementsForApplicationForUserInCompanyURI(
			final String baseUrl, final String companyId, final String userId,
			final String appId) {
		// Get base URI.
		final String url = getEntitlementsForScimUserInCompanyURI(baseUrl, companyId, userId) 
				+ "/Applications/" + appId + "/Menus";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getIndicatorEntitlementsForApplicationForUserInCompanyURI(
			final String baseUrl, final String companyId, final String userId,
			final String appId) {
		// Get base URI.
		final String url = getEntitlementsForScimUserInCompanyURI(baseUrl, companyId, userId) 
				+ "/Applications/" + appId + "/Indicators";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getUserEntitlementsWhichAreChildrenOfResourceByTypeURI(
			final String baseUrl, final String companyId, final String userId,
			final String appId, final String resourceId, final String resourceType) {
		// Get base URI.
		final String url = getEntitlementsForScimUserInCompanyURI(baseUrl, companyId, userId) 
				+ "/Applications/" + appId + "/Entitlements/" + resourceId 
				+ "/"+ resourceType;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getAResourceForScimUserInCompanyURI(final String baseUrl,
			final String companyId, final String userId, final String resourceId) {
		// Get base URI.
		final String url = getAScimUserInCompanyURI(baseUrl, companyId, userId) + 
				"/Resources/" + resourceId + "/Accessed";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * Unlike most builders here, the argument order is resourceId, then companyId. Swapping them
	 * still builds a valid URI, so the compiler will not catch the mistake.
	 */
	public static URI getAResourceURI(final String baseUrl, final String resourceId,
			final String companyId) {
		// Get base URI.
		final String url = getScimExtensionBaseURI(baseUrl) + 
				"Resources/" + resourceId + "/Companies/" + companyId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * The argument order here is appId, then companyId.
	 */
	public static URI getApplicationResourcesURI(final String baseUrl,
			final String appId, final String companyId) {
		// Get base URI.
		final String url = getScimExtensionBaseURI(baseUrl) + 
				"Resources/Applications/" + appId + "/Companies/" + companyId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * The argument order here is roleId, then companyId.
	 */
	public static URI getARoleURI(final String baseUrl, final String roleId, final String companyId) {
		// Get base URI.
		final String url = getScimExtensionBaseURI(baseUrl) + 
				"Roles/" + roleId + "/Companies/" + companyId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getACompanyRole(final String baseUrl, final String companyId) {
		// Get base URI.
		final String url = getScimExtensionBaseURI(baseUrl) + 
				"Roles/Companies/" + companyId;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getScimSchemasBaseURI(final String baseUrl) {
		// Put all together.
		final String url = baseUrl + ROOT_URL + SCIM_BASE_URL + "Schemas";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getScimServiceProviderBaseURI(final String baseUrl) {
		// Put all together.
		final String url = baseUrl + ROOT_URL + SCIM_BASE_URL + "ServiceProviderConfig";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getScimResourceTypeBaseURI(final String baseUrl) {
		// Put all together.
		final String url = baseUrl + ROOT_URL + SCIM_BASE_URL + "ResourceTypes";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * apiUrl is appended after "licensing/" as it stands. For companyId "c1"
	 * getLicensingReportSummaryURI yields ".../rest/v2/licensing/c1/report".
	 */
	private static URI getLicensingBaseURI(final String baseUrl, final String apiUrl) {
		// Put all together.
		final String url = baseUrl + ROOT_URL + LICENSING_BASE_URL + apiUrl;
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getLicensingReportSummaryURI(final String baseUrl, final String companyId) {
		return getLicensingBaseURI(baseUrl, companyId + "/report");
	}

	public static URI getLicensingReportSummaryURIMs(final String baseUrl, final String companyId) {
		return getLicensingBaseURI(baseUrl, companyId + "/report-ms");
	}

	/**
	 * Only the company and user placeholders exist in CMPY_USER_NOTIFICATION. No app placeholder
	 * has to be filled.
	 */
	public static URI getAddNotificationURI(final String baseUrl, final String companyId,
			final String userId) {
		// String.replace throws NullPointerException for a null replacement. A null id therefore
		// fails here, not by producing "null" in the path as the concatenating builders do.
		String url = baseUrl + ROOT_URL + CMPY_USER_NOTIFICATION;
		// Replace the company and user template-strings with the passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(USER_URL_TEMPLATE_STRING, userId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * The arguments come in the order userId, appId. In the path the order is
	 * users/{userId}/apps/{appId}.
	 */
	public static URI getUserNotificationsURI(final String baseUrl, final String companyId,
			final String userId, final String appId) {
		// The replacements run one after another over the growing string. A companyId or userId
		// that itself contains "{appId}" or "{userId}" text would be rewritten by a later replace.
		String url = baseUrl + ROOT_URL + CMPY_USER_APP_NOTIFICATION;
		// Replace the company, app and user template-strings with the passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(USER_URL_TEMPLATE_STRING, userId).
				replace(APPLICATION_URL_TEMPLATE_STRING, appId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * reportType is inserted unescaped as one path segment, between "/type/" and "/_search".
	 */
	public static URI getReportsURI(final String baseUrl, final String companyId,
			final String reportType) {
		String url = baseUrl + ROOT_URL + REPORT_SEARCH_URL;
		// Replace the company and report type template-strings with the passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(REPORT_TYPE_TEMPLATE_STRING, reportType);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getReportTypesURI(final String baseUrl) {
		final String url = baseUrl + ROOT_URL + REPORT_BASE_URL + "report-types";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getEventTypesURI(final String baseUrl) {
		final String url = baseUrl + ROOT_URL + REPORT_BASE_URL + "event-types";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * The result ends with "/". Callers append "Resources/", "Users/", "Favorites/" or
	 * "Entitlements/", followed by a "Companies/..." template.
	 */
	public static URI getScimNewExtensionsBaseURI(final String baseUrl) {
		// Put all together.
		final String url = baseUrl + ROOT_URL + SCIM_NEW_BASE_URL + "extensions/";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * Example: companyId "c1" and appId "a1" give
	 * ".../scim/v2/extensions/Resources/Companies/c1/Applications/a1".
	 */
	public static URI getScimNewAppResourcesBaseURI(final String baseUrl, final String companyId,
			final String appId) {
		String url = getScimNewExtensionsBaseURI(baseUrl) + 
				"Resources/" + SCIM_NEW_CMPY_APP_BASE_URL;
		// Replace the company and application template-strings with the passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(APPLICATION_URL_TEMPLATE_STRING, appId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getScimNewUserResourcesBaseURI(final String baseUrl, final String companyId,
			final String appId) {
		String url = getScimNewExtensionsBaseURI(baseUrl) + 
				"Users/" + SCIM_NEW_CMPY_APP_BASE_URL;
		// Replace the company and application template-strings with the passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(APPLICATION_URL_TEMPLATE_STRING, appId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * The arguments are ordered companyId, appId, userId, which matches the path order
	 * .../Applications/{appId}/Users/{userId}.
	 */
	public static URI getScimNewUserFavsResourcePerAppBaseURI(final String baseUrl,
			final String companyId, final String appId, final String userId) {
		String url = getScimNewExtensionsBaseURI(baseUrl) + 
				"Favorites/" + SCIM_NEW_CMPY_APP_USER_BASE_URL;
		// Replace the company, application and user template-strings with the 
		// passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(APPLICATION_URL_TEMPLATE_STRING, appId).
				replace(USER_URL_TEMPLATE_STRING, userId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getScimNewUserEntitlementsResourcePerAppBaseURI(final String baseUrl,
			final String companyId, final String appId, final String userId) {
		String url = getScimNewExtensionsBaseURI(baseUrl) + 
				"Entitlements/" + SCIM_NEW_CMPY_APP_USER_BASE_URL;
		// Replace the company, application and user template-strings with the 
		// passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(APPLICATION_URL_TEMPLATE_STRING, appId).
				replace(USER_URL_TEMPLATE_STRING, userId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getScimNewUserFavsResourceBaseURI(final String baseUrl,
			final String companyId, final String userId) {
		String url = getScimNewExtensionsBaseURI(baseUrl) + 
				"Favorites/" + SCIM_NEW_CMPY_USER_BASE_URL;
		// Replace the company and user template-strings with the passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(USER_URL_TEMPLATE_STRING, userId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	public static URI getScimNewUserEntitlementsResourceBaseURI(final String baseUrl,
			final String companyId, final String userId) {
		String url = getScimNewExtensionsBaseURI(baseUrl) +
				"Entitlements/" + SCIM_NEW_CMPY_USER_BASE_URL;
		// Replace the company and user template-strings with the passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(USER_URL_TEMPLATE_STRING, userId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * Despite the name, this path lives under the "scim/v2/" prefix and not "scim-old/v2/". Only
	 * the trailing "/old" segment sets it apart from getScimNewUserEntitlementsResourceBaseURI.
	 */
	public static URI getOldScimUserEntitlementsResourceBaseURI(final String baseUrl,
			final String companyId, final String userId) {
		String url = getScimNewExtensionsBaseURI(baseUrl) +
				"Entitlements/" + SCIM_NEW_CMPY_USER_BASE_URL + "/old";
		// Replace the company and user template-strings with the passed values.
		url = url.replace(COMPANY_URL_TEMPLATE_STRING, companyId).
				replace(USER_URL_TEMPLATE_STRING, userId);
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}
	
	// NTFS.

	public static URI getChangeNtfsPermissionURI(final String baseUrl, final String companyId) {
		// Example: companyId "c1" gives ".../rest/v2/companies/c1/ntfs/permission".
		final String url = getCompanyURI(baseUrl, companyId) + "/ntfs/permission";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}
 
	public static URI getUserAuthTokenURI(final String baseUrl, final String companyId) {
		// Get company user base URI.
		final String url = getCompanyUsersBaseURI(baseUrl, companyId) + "/token-auth";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}
	
	public static URI getFrontendBaseURI(final String baseUrl) {
		final String url = baseUrl + "/cloudpass";
		// Build the URI.
		return UriBuilder.fromUri(url).build();
	}

}
