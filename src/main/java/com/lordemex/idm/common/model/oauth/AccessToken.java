package com.lordemex.idm.common.model.oauth;

/**
 * An OAuth2 access token of one client and the time it was issued.
 */
public class AccessToken {

	/**
	 * How long an access token is taken to live after its issue time.
	 */
	private static final long LIFETIME_IN_MILLIS = 60 * 60 * 1000L;

	private String clientId;
	private String accessToken;
	private long timeIssuedInMillis;

	public AccessToken(String clientId, String accessToken, long timeIssuedInMillis) {
		this.clientId = clientId;
		this.accessToken = accessToken;
		this.timeIssuedInMillis = timeIssuedInMillis;
	}

	public String getClientId() {
		return clientId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getTimeIssuedInMillis() {
		return timeIssuedInMillis;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() - timeIssuedInMillis >= LIFETIME_IN_MILLIS;
	}
}
