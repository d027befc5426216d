/*
 * Holds three optional ids, for a user, a group and an application, as plain strings with getters
 * and setters; each starts null and none is checked.
 */
package com.lordemex.idm.common.dto.report;

/**
 * Narrows a report.
 */
public class ReportFilter {

	private String userId;
	private String groupId;
	private String applicationId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
}
