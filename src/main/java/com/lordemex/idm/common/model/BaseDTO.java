package com.lordemex.idm.common.model;

/**
 * Base of the DTOs that the server identifies by an id.
 */
public class BaseDTO {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
