/*
 * Holds an error code, a message and a responsible field. All three are set once in the
 * constructor and then only read through the getters. toString joins them into one bracketed line.
 */
package com.lordemex.idm.common.exception;

/**
 * The error body the identity server answers with.
 */
public class FluigIdentityError {

	private int errorCode;
	private String errorMessage;
	private String possibleResponsibleField;

	public FluigIdentityError(int errorCode, String errorMessage, String possibleResponsibleField) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.possibleResponsibleField = possibleResponsibleField;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getPossibleResponsibleField() {
		return possibleResponsibleField;
	}

	@Override
	public String toString() {
		// For code 404, message "x" and a null field this gives FluigIdentityError [errorCode=404,
		// errorMessage=x, possibleResponsibleField=null].
		return "FluigIdentityError [errorCode=" + errorCode + ", errorMessage=" + errorMessage
				+ ", possibleResponsibleField=" + possibleResponsibleField + "]";
	}
}
