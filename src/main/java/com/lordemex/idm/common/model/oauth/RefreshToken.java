package com.lordemex.idm.common.model.oauth;

/**
 * An OAuth2 refresh token with the access token last issued for it.
 */
public class RefreshToken {

	private String refreshToken;
	private String accessToken;
	private long timeIssuedInMillis;

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getTimeIssuedInMillis() {
		return timeIssuedInMillis;
	}

	public void setTimeIssuedInMillis(long timeIssuedInMillis) {
		this.timeIssuedInMillis = timeIssuedInMillis;
	}
}
