/*
 * Checked exception that carries only a message about a detected change to the device time.
 */
package com.welmelix.widevinelibrary;

public class DetectedDeviceTimeModifiedException extends Exception {
	private static final long serialVersionUID = 271059424697898199L;

	public DetectedDeviceTimeModifiedException(String errorMessage) {
		super(errorMessage);
	}
}
