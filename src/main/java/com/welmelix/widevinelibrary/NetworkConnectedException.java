/*
 * Checked exception that only wraps a cause and passes it to Exception.
 */
package com.welmelix.widevinelibrary;

public class NetworkConnectedException extends Exception {
	private static final long serialVersionUID = 271059424697898199L;

	public NetworkConnectedException(Throwable cause) {
		super(cause);
	}
}
