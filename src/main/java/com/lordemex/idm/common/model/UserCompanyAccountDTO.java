/*
 * Adds to BaseDTO's id the company id, email, password and first and last names of one account,
 * each a plain string with accessors.
 */
package com.lordemex.idm.common.model;

/**
 * A user account inside one company.
 */
public class UserCompanyAccountDTO extends BaseDTO {

	/**
	 * Can stay null on a create request: the example passes the company id to createUser as a
	 * separate argument and never sets this field.
	 */
	private String companyId;
	private String email;
	private String password;
	private String firstName;
	private String lastName;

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

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
