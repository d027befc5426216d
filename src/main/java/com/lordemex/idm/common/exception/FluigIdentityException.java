package com.lordemex.idm.common.exception;

/**
 * Checked error of a call to the identity server: the HTTP status code, the message and the field
 * the server holds responsible.
 */
public class FluigIdentityException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;
	private final String responsibleField;

	public FluigIdentityException(int statusCode, String message, String responsibleField) {
		super(message);
		this.statusCode = statusCode;
		this.responsibleField = responsibleField;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponsibleField() {
		return responsibleField;
	}
}
