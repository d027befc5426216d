package com.lordemex.idm.common.model;

/**
 * A custom field that the users of a company carry.
 */
public class CustomFieldDTO {

	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
