package com.lordemex.idm.common.util;

/**
 * What a change of a group's members came to.
 */
public enum ReturnMessageEnum {
	SUCCESS,
	USER_NOT_FOUND,
	USER_ALREADY_IN_GROUP,
	USER_NOT_IN_GROUP
}
