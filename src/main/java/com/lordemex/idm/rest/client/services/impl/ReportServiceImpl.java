/*
 * Fetches paged activity reports and report metadata for a company from the REST API. Each public
 * report method fixes one ReportTypeEnum value and delegates to getActivities, which validates the
 * company id, builds the report URI with optional page and size query parameters, POSTs the filter
 * as JSON and parses the body into a ReportResponse. The Jersey client, Gson instance, executor
 * and base URL are inherited from BaseService, which is built from the credentials passed to the
 * constructor. The NTFS variants also stamp a group or user id into the filter, and getReportTypes
 * and getEventTypes use bodiless GETs that parse into the same response type.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.dto.report.ReportFilter;
import com.lordemex.idm.common.dto.report.ReportResponse;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.util.ReportTypeEnum;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.ReportService;

import java.lang.reflect.Type;

import javax.ws.rs.core.Response;

public class ReportServiceImpl extends BaseService implements ReportService {

	/**
	 * Passes the credentials to BaseService, whose base URL and executor every method here reads.
	 */
	public ReportServiceImpl(final FluigIdentityCredentials credentials) {
		super(credentials);
	}

	// Report entities type
	private static Type reportResponseType = new TypeToken<ReportResponse>() {
	}.getType();

	@Override
	public ReportResponse applicationsByUsers(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.USERS_BY_APPLICATIONS);
	}

	@Override
	public ReportResponse applicationsByGroups(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.APPLICATIONS_BY_GROUPS);
	}

	@Override
	public ReportResponse usersByGroups(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.USERS_BY_GROUPS);
	}

	@Override
	public ReportResponse ntfsGroupActivities(final String companyId, final String groupId, final Integer pageNumber,
			final Integer numberOfRecordsInAPage, final ReportFilter filter) throws FluigIdentityException {
		// With no filter a fresh one is created; otherwise the caller's own filter object is
		// modified, so its groupId stays set after the call returns.
		final ReportFilter ntfsFilter = filter == null ? new ReportFilter() : filter;
		ntfsFilter.setGroupId(groupId);
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, ntfsFilter, ReportTypeEnum.NTFS_GROUP_ACTIVITIES);
	}

	@Override
	public ReportResponse ntfsUserActivities(final String companyId, final String userId, final Integer pageNumber,
			final Integer numberOfRecordsInAPage, final ReportFilter filter) throws FluigIdentityException {
		// Same pattern as the group variant: the caller's filter gains this userId, or a new
		// filter is made when none is passed.
		final ReportFilter ntfsFilter = filter == null ? new ReportFilter() : filter;
		ntfsFilter.setUserId(userId);
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, ntfsFilter, ReportTypeEnum.NTFS_USER_ACTIVITIES);
	}

	@Override
	public ReportResponse applicationLaunchActivities(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.APPLICATION_LAUNCH);
	}

	@Override
	public ReportResponse userLoginActivities(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.USER_LOGIN_ACTIVITIES);
	}

	@Override
	public ReportResponse groupApplicationActivities(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.APPLICATION_GROUP_ACTIVITIES);
	}

	@Override
	public ReportResponse applicationUserActivities(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.USER_APPLICATION_ACTIVITIES);
	}

	@Override
	public ReportResponse groupUserActivities(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.USER_GROUP_ACTIVITIES);
	}

	@Override
	public ReportResponse userEntitlementsActivities(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.USER_ENTITLEMENT_ACTIVITIES);
	}

	@Override
	public ReportResponse groupEntitlementsActivities(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage,
			final ReportFilter filter) throws FluigIdentityException {
		return this.getActivities(companyId, pageNumber, numberOfRecordsInAPage, filter, ReportTypeEnum.GROUP_ENTITLEMENT_ACTIVITIES);
	}

	@Override
	public ReportResponse getActivities(final String companyId, final Integer pageNumber, final Integer numberOfRecordsInAPage, final ReportFilter filter,
			final ReportTypeEnum reportType) throws FluigIdentityException {
		// Only the company id is validated; a null or empty one fails fast with a 400-coded
		// FluigIdentityException before any URI is built.
		if (companyId == null || companyId.isEmpty())
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Required fields not provided.", "companyId: " + companyId);
		// The enum constant's name becomes part of the path, for example USERS_BY_GROUPS, so
		// renaming a constant changes the URL; reportType must be non-null or name() throws.
		WebResource webResource = restClient.resource(RestUrls.getReportsURI(this.getBaseUrl(), companyId, reportType.name()));
		// Paging is optional: pageNumber 2 and numberOfRecordsInAPage 50 add page=2 and size=50,
		// while a null value leaves that parameter out entirely.
		if (pageNumber != null)
			webResource = webResource.queryParam("page", Integer.toString(pageNumber));
		if (numberOfRecordsInAPage != null)
			webResource = webResource.queryParam("size", Integer.toString(numberOfRecordsInAPage));
		// The filter is serialised to JSON text here before the call; a null filter becomes the
		// JSON literal null as the body.
		ClientResponse response = this.apiExecutor.executeCall("POST", webResource, gson.toJson(filter), "application/json", "application/json");
		// The whole body maps to a single ReportResponse.
		ReportResponse eventLogs = gson.fromJson(response.getEntity(String.class), reportResponseType);
		return eventLogs;
	}

	@Override
	public ReportResponse getReportTypes() throws FluigIdentityException {
		// Report types come from a fixed URI that needs no company id, fetched with a GET that
		// sends no body.
		WebResource webResource = restClient.resource(RestUrls.getReportTypesURI(this.getBaseUrl()));
		ClientResponse response = this.apiExecutor.executeCall("GET", webResource, null, "application/json", "application/json");
		// Parsed with the shared reportResponseType, the same TypeToken type used for activity
		// reports.
		ReportResponse reportTypes = gson.fromJson(response.getEntity(String.class), reportResponseType);
		return reportTypes;
	}

	@Override
	public ReportResponse getEventTypes() throws FluigIdentityException {
		// Same flow as getReportTypes, only against the event types URI.
		WebResource webResource = restClient.resource(RestUrls.getEventTypesURI(this.getBaseUrl()));
		ClientResponse response = this.apiExecutor.executeCall("GET", webResource, null, "application/json", "application/json");
		ReportResponse eventTypes = gson.fromJson(response.getEntity(String.class), reportResponseType);
		return eventTypes;
	}
}
