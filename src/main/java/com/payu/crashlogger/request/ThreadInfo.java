/*
 * Mutable snapshot of one thread; priority starts at -1 and the name and state start empty until
 * set.
 */
package com.payu.crashlogger.request;

public final class ThreadInfo {

  public long id;

  public boolean crashed;

  public boolean current;

  public boolean daemon;

  public String name = "";

  public int priority = -1;

  public String state = "";
}
