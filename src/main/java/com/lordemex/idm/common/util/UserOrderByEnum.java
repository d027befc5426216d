package com.lordemex.idm.common.util;

/**
 * What a page of users is ordered by.
 */
public enum UserOrderByEnum {
	FIRST_NAME,
	LAST_NAME,
	EMAIL
}
