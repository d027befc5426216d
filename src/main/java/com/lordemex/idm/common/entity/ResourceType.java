/*
 * Describes one resource type by three strings, its name, endpoint and schema, each null until set
 * through its accessor.
 */
package com.lordemex.idm.common.entity;

/**
 * The resource types the SCIM server serves.
 */
public class ResourceType {

	private String name;
	private String endpoint;
	private String schema;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}
}
