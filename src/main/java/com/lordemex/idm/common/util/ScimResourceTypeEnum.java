package com.lordemex.idm.common.util;

/**
 * The types of an application's resources.
 */
public enum ScimResourceTypeEnum {
	MENU,
	INDICATOR
}
