/*
 * Adds a company id and an email to the id inherited from BaseDTO, each a plain string with a
 * getter and setter.
 */
package com.lordemex.idm.common.model;

/**
 * A user provisioned from an active directory.
 */
public class ADUserDTO extends BaseDTO {

	private String companyId;
	private String email;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
