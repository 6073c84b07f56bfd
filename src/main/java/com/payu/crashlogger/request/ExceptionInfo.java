/*
 * Immutable wrapper around the list of ExceptionValue entries of a report, with equality and
 * hashing delegated to the list and a null list hashing to 0.
 */
package com.payu.crashlogger.request;

import java.util.Objects;

import java.util.List;

public final class ExceptionInfo {

  public final List<ExceptionValue> values;

  public ExceptionInfo(List<ExceptionValue> list) {
    this.values = list;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder("Exception(values=");
    builder.append(this.values);
    builder.append(")");
    return builder.toString();
  }

  public int hashCode() {
    List<ExceptionValue> list = this.values;
    return list != null ? list.hashCode() : 0;
  }

  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof ExceptionInfo) {
        ExceptionInfo exceptionInfo = (ExceptionInfo) obj;
        // Lists match when their elements match in order; ExceptionValue does not override equals,
        // so entries match only when they are the same objects.
        if (Objects.equals(this.values, exceptionInfo.values)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
}
