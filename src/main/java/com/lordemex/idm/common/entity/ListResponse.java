/*
 * Holds paging figures (total, start index, items per page), an untyped list of resources and an
 * error message as separate fields with plain accessors. Nothing keeps the error and the resources
 * apart: both can be set at once. The int figures start at zero, and the list and the message
 * start at null.
 */
package com.lordemex.idm.common.entity;

import java.util.List;

/**
 * A SCIM list: one page of resources, or the error that replaced it.
 */
public class ListResponse {

	private int totalResults;
	private int startIndex;
	private int itemsPerPage;
	private List<Object> resources;
	private String errorMessage;

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public List<Object> getResources() {
		return resources;
	}

	public void setResources(List<Object> resources) {
		this.resources = resources;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
