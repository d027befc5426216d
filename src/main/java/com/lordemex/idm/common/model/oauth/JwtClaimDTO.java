package com.lordemex.idm.common.model.oauth;

/**
 * Claims of the JWT assertion a client signs to be granted tokens.
 */
public class JwtClaimDTO {

	private String iss;

	public String getIss() {
		return iss;
	}

	public void setIss(String iss) {
		this.iss = iss;
	}
}
