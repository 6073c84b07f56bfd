/*
 * Checked exception for server responses. It can carry a numeric error code next to its message.
 */
package com.welmelix.widevinelibrary;

public class WelmelixServerResponseException extends Exception {
	private static final long serialVersionUID = 271059424697898199L;
	
	/**
	 * The code stays 0 unless the two-argument constructor sets it.
	 */
	public int errorCode;
	
	
	public WelmelixServerResponseException(String errorMessage) {
		super(errorMessage);
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public WelmelixServerResponseException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}
	
	public WelmelixServerResponseException(Throwable cause) {
		super(cause);
	}
}
