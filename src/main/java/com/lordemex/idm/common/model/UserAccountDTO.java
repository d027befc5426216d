package com.lordemex.idm.common.model;

/**
 * A user account across companies.
 */
public class UserAccountDTO extends BaseDTO {

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
