package com.lordemex.idm.common.util;

/**
 * How a user came out of a batch creation.
 */
public enum UserStatusEnum {
	CREATED,
	ALREADY_EXISTS
}
