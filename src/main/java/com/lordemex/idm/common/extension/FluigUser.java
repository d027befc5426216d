/*
 * Holds a user's id, company id, email and password as four plain strings with getters and
 * setters; the password is stored and returned exactly as set, and nothing checks the email or the
 * company id.
 */
package com.lordemex.idm.common.extension;

/**
 * A SCIM user of a company.
 */
public class FluigUser {

	private String id;
	private String companyId;
	private String email;
	private String password;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
