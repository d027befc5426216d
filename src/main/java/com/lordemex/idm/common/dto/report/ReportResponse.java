/*
 * Pairs a list of untyped records with a long total count; the two are set separately, so the
 * total need not equal the list's size.
 */
package com.lordemex.idm.common.dto.report;

import java.util.List;

/**
 * One page of a report.
 */
public class ReportResponse {

	private List<Object> records;
	private long totalRecords;

	public List<Object> getRecords() {
		return records;
	}

	public void setRecords(List<Object> records) {
		this.records = records;
	}

	public long getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(long totalRecords) {
		this.totalRecords = totalRecords;
	}
}
