/*
 * Holds a role's id, company id and name as plain strings with getters and setters; none is
 * checked or derived from another.
 */
package com.lordemex.idm.common.extension;

/**
 * A SCIM role of a company.
 */
public class Group {

	private String id;
	private String companyId;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
