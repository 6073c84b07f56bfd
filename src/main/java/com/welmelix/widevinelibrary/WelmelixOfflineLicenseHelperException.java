/*
 * Checked exception for offline license helper failures, with a message or a cause.
 */
package com.welmelix.widevinelibrary;

public class WelmelixOfflineLicenseHelperException extends Exception {
	private static final long serialVersionUID = 271059424697898199L;

	public WelmelixOfflineLicenseHelperException(String errorMessage) {
		super(errorMessage);
	}
	
	public WelmelixOfflineLicenseHelperException(Throwable cause) {
		super(cause);
	}
}
