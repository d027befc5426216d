/*
 * Holds a company's id, name and subdomain. Unlike the BaseDTO types it keeps its own companyId
 * field, which holds the id the server assigns on creation.
 */
package com.lordemex.idm.common.model;

/**
 * A company of the identity server.
 */
public class CompanyDTO {

	private String companyId;
	private String name;
	private String subDomain;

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

	public String getSubDomain() {
		return subDomain;
	}

	public void setSubDomain(String subDomain) {
		this.subDomain = subDomain;
	}
}
