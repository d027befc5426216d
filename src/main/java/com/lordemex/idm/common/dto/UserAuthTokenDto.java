/*
 * Holds a user id, an access token and a refresh token as three separate strings with plain
 * accessors; nothing ties the tokens to each other or to the id.
 */
package com.lordemex.idm.common.dto;

/**
 * The tokens a user is granted by logging in.
 */
public class UserAuthTokenDto {

	private String userId;
	private String accessToken;
	private String refreshToken;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
