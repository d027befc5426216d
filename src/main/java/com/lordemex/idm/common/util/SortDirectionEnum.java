package com.lordemex.idm.common.util;

/**
 * The direction of a sort.
 */
public enum SortDirectionEnum {
	ASCENDING,
	DESCENDING
}
