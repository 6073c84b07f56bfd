package com.payu.crashlogger.request;

/**
 * The stack trace of a crash report or of one of its exceptions. The payment SDK's crash logger only types its report's field with it; nothing fills it
 * yet.
 */
public final class Stacktrace {
}
