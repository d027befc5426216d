/*
 * Ties a username and an executable path to one application id, all three plain strings with
 * getters and setters; nothing checks the path or that the application exists.
 */
package com.lordemex.idm.common.model;

/**
 * A user's login in one application.
 */
public class UserApplicationLoginDTO {

	private String applicationId;
	private String username;
	private String executablePath;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getExecutablePath() {
		return executablePath;
	}

	public void setExecutablePath(String executablePath) {
		this.executablePath = executablePath;
	}
}
