/*
 * Holds the id of the sending application and the message text as two plain strings, each null
 * until set.
 */
package com.lordemex.idm.common.model;

/**
 * A notification to a user from an application.
 */
public class Notification {

	private String applicationId;
	private String message;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
