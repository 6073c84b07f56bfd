package com.payu.crashlogger.request;

public final class CrashReport {

  public String eventId = "";

  public String timestamp = "";

  public String platform = "";

  public String level = "";

  public Contexts contexts;

  public com.airbnb.lottie.animation.content.b stackTrace;

  public androidx.appcompat.widget.j sdk;

  public ExceptionInfo exception;

  public com.facebook.share.b user;

  public com.paytm.pgsdk.d extra;

  public String release = "";
}
