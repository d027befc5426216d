/*
 * Wraps a single status string with a plain getter and setter.
 */
package com.lordemex.idm.common.model;

/**
 * The server's status.
 */
public class ServerStatusDTO {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
