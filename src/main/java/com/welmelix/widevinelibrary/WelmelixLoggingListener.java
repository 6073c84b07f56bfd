package com.welmelix.widevinelibrary;

/**
 * Receives each formatted log line along with the filtered stack trace text.
 */
public interface WelmelixLoggingListener {
	void log(String logLine, String exception);
}
