/*
 * Checked exception for permission failures, with an optional message or a cause.
 */
package com.welmelix.widevinelibrary;

public class WelmelixPermissionException extends Exception {
	private static final long serialVersionUID = 271059424697898199L;
	
	public WelmelixPermissionException() {}
	
	public WelmelixPermissionException(String errorMessage) {
		super(errorMessage);
	}
	
	public WelmelixPermissionException(Throwable cause) {
		super(cause);
	}
}
