/*
 * Checked exception for DRM failures, wrapping a message or a cause.
 */
package com.welmelix.widevinelibrary;

public class WelmelixDrmException extends Exception{
	private static final long serialVersionUID = 271059424697898199L;

	public WelmelixDrmException(String errorMessage) {
		super(errorMessage);
	}
	
	public WelmelixDrmException(Throwable cause) {
		super(cause);
	}
}
