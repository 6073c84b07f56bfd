/*
 * Mutable holder for one crash event: its string fields start empty rather than null, and its
 * nested parts stay null until assigned.
 */
package com.payu.crashlogger.request;

public final class CrashReport {

  public String eventId = "";

  public String timestamp = "";

  public String platform = "";

  public String level = "";

  public Contexts contexts;

  public Stacktrace stackTrace;

  public Sdk sdk;

  public ExceptionInfo exception;

  public User user;

  public Extra extra;

  public String release = "";
}
