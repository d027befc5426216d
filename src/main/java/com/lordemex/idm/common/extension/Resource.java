/*
 * Describes one application resource by its ids, its name, a type and an optional parent id, all
 * read and written through plain accessors.
 */
package com.lordemex.idm.common.extension;

import com.lordemex.idm.common.util.ScimResourceTypeEnum;

/**
 * A resource of an application, such as a menu.
 */
public class Resource {

	private String id;
	private String companyId;
	private String applicationId;
	private String name;
	/**
	 * Limited to the values of ScimResourceTypeEnum, MENU or INDICATOR, or null while unset.
	 */
	private ScimResourceTypeEnum type;
	/**
	 * Holds another resource's id as a plain string; this class neither looks that resource up nor
	 * checks that it exists.
	 */
	private String parentId;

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

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ScimResourceTypeEnum getType() {
		return type;
	}

	public void setType(ScimResourceTypeEnum type) {
		this.type = type;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
