/*
 * Groups the App, DeviceInfo and Os descriptions of a crash into one immutable value. Equality,
 * hashing and toString delegate to those three parts, and a null part is allowed.
 */
package com.payu.crashlogger.request;

import java.util.Objects;

public final class Contexts {

  public final App app;

  public final DeviceInfo device;

  public final Os os;

  public Contexts(App app, DeviceInfo deviceInfo, Os os) {
    this.app = app;
    this.device = deviceInfo;
    this.os = os;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder("Contexts(app=");
    builder.append(this.app);
    builder.append(", device=");
    builder.append(this.device);
    builder.append(", os=");
    builder.append(this.os);
    builder.append(")");
    return builder.toString();
  }

  public int hashCode() {
    App app = this.app;
    int lastHash = 0;
    // Same 31-multiplier fold as App, giving (h(app)*31 + h(device))*31 + h(os), where a null part
    // counts as 0.
    int hashCode = (app != null ? app.hashCode() : 0) * 31;
    DeviceInfo deviceInfo = this.device;
    int hashCode2 = (hashCode + (deviceInfo != null ? deviceInfo.hashCode() : 0)) * 31;
    Os os = this.os;
    if (os != null) {
      lastHash = os.hashCode();
    }
    return hashCode2 + lastHash;
  }

  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof Contexts) {
        Contexts contexts = (Contexts) obj;
        // All three parts must match, and two null parts count as equal.
        if (Objects.equals(this.app, contexts.app)
            && Objects.equals(this.device, contexts.device)
            && Objects.equals(this.os, contexts.os)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
}
