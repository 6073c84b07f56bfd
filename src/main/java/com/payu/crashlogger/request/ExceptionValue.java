/*
 * Mutable record of one exception: its strings default to empty, while the thread id and stack
 * trace stay null until set.
 */
package com.payu.crashlogger.request;

public final class ExceptionValue {

  public String type = "";

  public String value = "";

  public String module = "";

  public Long threadId;

  public Stacktrace stackTrace;
}
