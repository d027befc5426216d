/*
 * Describes one schema by an id, a name and a list of attribute names; the setter keeps the given
 * list reference, so later changes to that list show through the getter.
 */
package com.lordemex.idm.common.entity;

import java.util.List;

/**
 * The schemas the SCIM server serves.
 */
public class Schema {

	private String id;
	private String name;
	private List<String> attributes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<String> attributes) {
		this.attributes = attributes;
	}
}
