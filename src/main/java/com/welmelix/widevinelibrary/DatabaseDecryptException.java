/*
 * Checked exception that wraps the cause of a failed database decryption.
 */
package com.welmelix.widevinelibrary;

public class DatabaseDecryptException extends Exception {
	private static final long serialVersionUID = 271059424697898199L;

	public DatabaseDecryptException(Throwable cause) {
		super(cause);
	}
}
