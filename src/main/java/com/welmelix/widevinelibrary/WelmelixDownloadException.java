/*
 * Checked exception for download failures, carrying either a message or a cause.
 */
package com.welmelix.widevinelibrary;

public class WelmelixDownloadException extends Exception {
	private static final long serialVersionUID = 271059424697898199L;
	
	public WelmelixDownloadException() {}
	
	
	public WelmelixDownloadException(String errorMessage) {
		super(errorMessage);
	}
	
	public WelmelixDownloadException(Throwable cause) {
		super(cause);
	}
}
