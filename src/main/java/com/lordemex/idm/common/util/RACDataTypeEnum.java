package com.lordemex.idm.common.util;

/**
 * The type of a pending operation's data.
 */
public enum RACDataTypeEnum {
	FLUIG_USER,
	USER_ID,
	RESOURCES_LIST,
	RAC_RESOURCES_DTO,
	RAC_RESOURCES_DTO_LIST
}
