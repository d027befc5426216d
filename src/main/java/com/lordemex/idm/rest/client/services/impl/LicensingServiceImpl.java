/*
 * Reads and updates licensing report summaries. getLicensingReportSummary cuts both Dates to whole
 * days and passes the millisecond values to getLicensingReportSummaryMs, which checks its
 * arguments and sends them as query parameters. updateLicensingReportSummaries PUTs a whole list
 * to the URL of the first entry's company. Requests go through this instance's APIExecutor, and
 * responses are read as text and decoded with a static Gson.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.LicensingReportSummaryDTO;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.LicensingService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class LicensingServiceImpl implements LicensingService {
	private final FluigIdentityCredentials credentials;
	private static final Client restClient = ClientHelper.createClient();
	private static final Gson gson = new Gson();
	private final APIExecutor apiExecutor;
	
	public LicensingServiceImpl(FluigIdentityCredentials credentials) {
	       this.credentials = credentials;
	       apiExecutor = new APIExecutor(this.credentials);
	}

	@Override
	public List<LicensingReportSummaryDTO> getLicensingReportSummaryMs(
			String companyId, Long startDate, Long endDate)
			throws FluigIdentityException {
		// companyId must be non-null and non-empty, and both dates non-null, before any call is
		// made; the range is sent as the startDate and endDate query parameters.
		if(companyId == null || companyId.isEmpty()) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Company ID is a required parameter.", "companyId");
        }
		if(startDate == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Start date is a required parameter.", "startDate");
        }
		if(endDate == null) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "End date is a required parameter.", "endDate");
        }
		
		// The Long values are sent as their decimal text, so 1700000000000L becomes
		// startDate=1700000000000 in the query string.
		WebResource webResource = restClient.resource(RestUrls.getLicensingReportSummaryURIMs(credentials.getBaseUrl(), companyId))
				.queryParam("startDate", startDate.toString()).queryParam("endDate", endDate.toString());
		
		//deserializing list<LicensingReportSummaryDTO>
		Type listType = new TypeToken<ArrayList<LicensingReportSummaryDTO>>(){}.getType();
		
		// Unlike the other GETs here, a JSON content type is passed along with the JSON accept
		// type, though no body is sent.
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		
		//convert JSon into response object 
		return gson.fromJson(response.getEntity(String.class), listType);
	}

	@Override
	public List<LicensingReportSummaryDTO> getLicensingReportSummary(String companyId,
			Date startDate, Date endDate) throws FluigIdentityException {
		
		// One Calendar serves both ends; each end is cut to a whole day by zeroing hour, minute,
		// second and millisecond after the zone is set to UTC.
		Calendar cal = Calendar.getInstance();
		
		cal.setTimeInMillis(startDate.getTime());
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				
		//clear out hour/minute/sec/milisec
		cal.set(Calendar.HOUR_OF_DAY, 0); 
		cal.set(Calendar.MINUTE, 0); 
		cal.set(Calendar.SECOND, 0); 
		cal.set(Calendar.MILLISECOND, 0);
					
		long msStart = cal.getTimeInMillis();
		
		// Reusing the Calendar means setTimeInMillis must come first, replacing the start instant
		// before the fields are zeroed again.
		cal.setTimeInMillis(endDate.getTime());
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				
		//clear out hour/minute/sec/milisec
		cal.set(Calendar.HOUR_OF_DAY, 0); 
		cal.set(Calendar.MINUTE, 0); 
		cal.set(Calendar.SECOND, 0); 
		cal.set(Calendar.MILLISECOND, 0);
				
		long msEnd = cal.getTimeInMillis();
		
		// Any time of day on either Date is dropped before the call, so the range passed on runs
		// between whole-day boundaries.
		return getLicensingReportSummaryMs(companyId, msStart, msEnd);

	}

	@Override
	public boolean updateLicensingReportSummaries(List<LicensingReportSummaryDTO> licensingReport) throws FluigIdentityException {
		// Null and empty lists are refused with a 400 code before the first element is read.
		if(licensingReport == null || licensingReport.isEmpty()) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Licensing report summaries list is a required parameter.", "licensingReportSummaries");
        }
		
		// The company comes from the first summary only; the whole list goes to that company's URL
		// whatever companyId the other entries hold.
		String companyId = licensingReport.get(0).getCompanyId();
		
		WebResource webResource = restClient.resource(RestUrls.getLicensingReportSummaryURI(credentials.getBaseUrl(), companyId));
		// JSON is accepted, but the body is parsed with Boolean.parseBoolean, so only the text
		// "true", ignoring case, gives true.
		ClientResponse response = apiExecutor.executeCall("PUT", webResource, licensingReport, MediaType.APPLICATION_JSON, MediaType.APPLICATION_JSON);
		//convert JSon into response object 
		return Boolean.parseBoolean(response.getEntity(String.class));

	}
}
