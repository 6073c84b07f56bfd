/*
 * Checked exception for devices reported as unable to use Widevine DRM.
 */
package com.welmelix.widevinelibrary;

public class UnAuthorizedDeviceException extends Exception {
private static final long serialVersionUID = 271059424697898199L;
	
	public UnAuthorizedDeviceException() {}
	
	
	public UnAuthorizedDeviceException(String errorMessage) {
		super(errorMessage);
	}
	
	public UnAuthorizedDeviceException(Throwable cause) {
		super(cause);
	}
}
