/*
 * Checked exception for encrypter failures, wrapping a message or a cause.
 */
package com.welmelix.widevinelibrary;

public class WelmelixEncrypterException extends Exception {
	private static final long serialVersionUID = 271059424697898199L;

	public WelmelixEncrypterException(String errorMessage) {
		super(errorMessage);
	}
	
	public WelmelixEncrypterException(Throwable cause) {
		super(cause);
	}
}
