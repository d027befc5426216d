/*
 * Reads and posts user notifications for a company through the REST API. Both methods refuse null
 * or empty ids with a 400 FluigIdentityException before any request is made. They then build the
 * URL with RestUrls, send through this instance's APIExecutor and decode the body with a static
 * Gson set up with DTOExclusionStrategy.
 */
package com.lordemex.idm.rest.client.services.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.lordemex.idm.common.exception.FluigIdentityException;
import com.lordemex.idm.common.model.Notification;
import com.lordemex.idm.common.util.DTOExclusionStrategy;
import com.lordemex.idm.rest.client.ClientHelper;
import com.lordemex.idm.rest.client.credentials.FluigIdentityCredentials;
import com.lordemex.idm.rest.client.helper.APIExecutor;
import com.lordemex.idm.rest.client.helper.RestUrls;
import com.lordemex.idm.rest.client.services.CompanyUserNotificationService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class CompanyUserNotificationServiceImpl implements CompanyUserNotificationService {
	
	private final FluigIdentityCredentials credentials;
	private static final Client restClient = ClientHelper.createClient();
	/**
	 * Unlike a plain Gson, this one applies DTOExclusionStrategy, so whatever that strategy
	 * excludes is skipped when replies are decoded.
	 */
	private static final Gson gson = new GsonBuilder().setExclusionStrategies(new DTOExclusionStrategy()).create();
	private final APIExecutor apiExecutor;
	
	public CompanyUserNotificationServiceImpl(FluigIdentityCredentials credentials) {
	       this.credentials = credentials;
	       apiExecutor = new APIExecutor(this.credentials);
	}
	
	@Override
	public List<Notification> getNotifications(String companyId, String userId, String appId)
			throws FluigIdentityException {
		// All three ids must be non-null and non-empty; the error detail repeats their values, so
		// a missing one shows up as the text "null".
		if(companyId == null || companyId.isEmpty() || userId == null 
				|| userId.isEmpty() || appId == null || appId.isEmpty()) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Required fields not provided.", 
					"companyId: " + companyId + ", userId: " + userId + ", appId: " + appId);
        }
		
		//deserializing list<notification>
		Type listType = new TypeToken<ArrayList<Notification>>(){}.getType();	
				
		WebResource webResource = restClient.resource(RestUrls.getUserNotificationsURI(credentials.getBaseUrl(), companyId, userId, appId));
		ClientResponse response = apiExecutor.executeCall("GET", webResource, null, null, MediaType.APPLICATION_JSON);
		List<Notification> notifications = gson.fromJson(response.getEntity(String.class), listType);
	
		return notifications;
	}

	@Override
	public boolean addNotification(String companyId, String userId, Notification notification) throws FluigIdentityException {
		// companyId and userId are checked first; the notification and its applicationId are
		// checked separately below, with the same message and detail.
		if(companyId == null || companyId.isEmpty() || userId == null 
				|| userId.isEmpty()) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Required fields not provided.", 
					"companyId: " + companyId + ", userId: " + userId + ", notification.applicationId: " + 
					((notification != null) ? notification.getApplicationId() : ""));
        }
		// The applicationId comes from the notification rather than from an argument; in the
		// detail the conditional avoids dereferencing a null notification, so a null one ends the
		// detail with "notification.applicationId: " followed by nothing.
		if(notification == null || notification.getApplicationId() == null || notification.getApplicationId().isEmpty()) {
			throw new FluigIdentityException(Response.Status.BAD_REQUEST.getStatusCode(), "Required fields not provided.", 
					"companyId: " + companyId + ", userId: " + userId + ", notification.applicationId: " + 
					((notification != null) ? notification.getApplicationId() : ""));
        }
		
		WebResource webResource = restClient.resource(RestUrls.getAddNotificationURI(credentials.getBaseUrl(), companyId, userId));
		ClientResponse response = apiExecutor.executeCall("POST", webResource, notification, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN);
	
		//convert JSon into response object 
		boolean successful = gson.fromJson(response.getEntity(String.class), Boolean.class);
		
		// Gson reads the plain-text body "true" or "false" as a Boolean; unboxing it into the
		// primitive throws NullPointerException if Gson returns null for an empty body.
		return successful;
	}

}
