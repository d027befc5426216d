/*
 * Adds a company id and a name to the id inherited from BaseDTO; all three are plain strings set
 * through accessors.
 */
package com.lordemex.idm.common.model;

/**
 * An active directory of a company.
 */
public class ADDetailDTO extends BaseDTO {

	private String companyId;
	private String name;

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
