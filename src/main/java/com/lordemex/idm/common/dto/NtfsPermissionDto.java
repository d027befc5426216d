/*
 * Carries a path and a permission as two plain strings, each read and written through a getter and
 * setter, and neither is checked.
 */
package com.lordemex.idm.common.dto;

/**
 * A change of an NTFS permission.
 */
public class NtfsPermissionDto {

	private String path;
	private String permission;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
