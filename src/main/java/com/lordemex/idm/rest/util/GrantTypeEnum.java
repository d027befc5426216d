package com.lordemex.idm.rest.util;

/**
 * Grant types sent to oauth2/auth.
 */
public enum GrantTypeEnum {
	JWT
}
