package com.payu.crashlogger.request;

public final class ExceptionValue {

  public String type = "";

  public String value = "";

  public String module = "";

  public Long threadId;

  public com.airbnb.lottie.animation.content.b stackTrace;
}
