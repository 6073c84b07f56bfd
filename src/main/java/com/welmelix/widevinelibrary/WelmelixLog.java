/*
 * Forwards log messages to one static listener. Each message is prefixed with the calling class
 * and method, and is sent together with a trimmed stack trace.
 */
package com.welmelix.widevinelibrary;

import android.util.Log;

class WelmelixLog {
	
	private static WelmelixLoggingListener mLoggingListener;
	
	public WelmelixLog() {
		
	}
	
	/**
	 * Only frames containing "com.welmelix." are kept, and frames from WelmelixLog itself are
	 * dropped, so the trace starts at the caller.
	 */
	private static String getStackTrace() {
		String stackTraceLine = Log.getStackTraceString(new Exception());
		String[] splitedLogs = stackTraceLine.split(System.getProperty("line.separator"));
		for(int i = 0 ; i < splitedLogs.length ; i++) {
			if(!splitedLogs[i].contains("com.welmelix.") || splitedLogs[i].contains(".WelmelixLog.")) {
				splitedLogs[i] = "";
			}
		}
		StringBuilder sb = new StringBuilder("");
		for(String line: splitedLogs) {
			if(!line.equals("")) {
				sb.append(line);
				sb.append(System.getProperty("line.separator"));
			}
		}
		return "WelmelixLog\n"+sb.toString();
	}
	
	public static final void log(String msg) {
		// The field is read once into a local, so a listener cleared midway does not cause a null
		// call.
		WelmelixLoggingListener listener = mLoggingListener;
		if(listener != null) {
			listener.log(makeLogBody(msg), getStackTrace());
		}
	}
	
	
	private static String makeLogBody(String msg) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// Frame 4 is taken to be the caller of log. This holds only while makeLogBody is called
		// directly from log.
		StackTraceElement e = ste[4];
		String methodName = e.getMethodName();
		String className = e.getFileName();
		className = className.replace(".java", "");
		return "["+className+"::"+methodName+"] " + msg;
	}
	
	public static final void setLoggingListener(WelmelixLoggingListener listener) {
		if(listener != null) {
			mLoggingListener = listener;
		} else {
			mLoggingListener = null;
		}
	}
}
