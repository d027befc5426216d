package com.lordemex.idm.common.model;

/**
 * An application of a company.
 */
public class ApplicationDTO extends BaseDTO {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
