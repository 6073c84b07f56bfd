package com.payu.crashlogger.request;

/**
 * The SDK that sends a crash report. The payment SDK's crash logger only types its report's field with it; nothing fills it
 * yet.
 */
public final class Sdk {
}
