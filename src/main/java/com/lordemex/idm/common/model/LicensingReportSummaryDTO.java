/*
 * Holds one company's id, a report date and an active user count, each with a plain getter and
 * setter.
 */
package com.lordemex.idm.common.model;

import java.util.Date;

/**
 * A company's licensing figures on one date.
 */
public class LicensingReportSummaryDTO {

	private String companyId;
	private Date reportDate;
	private int activeUsers;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public Date getReportDate() {
		return reportDate;
	}

	/**
	 * Keeps the given Date reference itself, so later changes to that Date object also change this
	 * report's date.
	 */
	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}

	public int getActiveUsers() {
		return activeUsers;
	}

	public void setActiveUsers(int activeUsers) {
		this.activeUsers = activeUsers;
	}
}
