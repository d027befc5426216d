package com.lordemex.idm.common.exception;

/**
 * Checked error of a smart sync operation, such as an NTFS permission change.
 */
public class SmartSyncException extends Exception {

	private static final long serialVersionUID = 1L;

	public SmartSyncException(String message) {
		super(message);
	}
}
