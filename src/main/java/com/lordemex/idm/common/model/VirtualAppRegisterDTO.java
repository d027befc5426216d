package com.lordemex.idm.common.model;

/**
 * What the server answers to a virtual appliance registration.
 */
public class VirtualAppRegisterDTO {

	private String companyId;
	private String clientId;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
