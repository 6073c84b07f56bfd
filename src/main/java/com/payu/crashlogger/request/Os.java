/*
 * Immutable description of an operating system (build, kernel version, name and version).
 * Equality, hashing and toString cover all four fields, and any field may be null.
 */
package com.payu.crashlogger.request;

import java.util.Objects;

public final class Os {

  public final String build;

  public final String kernelVersion;

  public final String name;

  public final String version;

  public Os(String build, String kernelVersion, String name, String version) {
    this.build = build;
    this.kernelVersion = kernelVersion;
    this.name = name;
    this.version = version;
  }

  public String toString() {
    // Labels use snake_case, for example Os(build=b, kernel_version=k, name=n, version=v).
    StringBuilder builder = new StringBuilder("Os(build=");
    builder.append(this.build);
    builder.append(", kernel_version=");
    builder.append(this.kernelVersion);
    builder.append(", name=");
    builder.append(this.name);
    builder.append(", version=");
    return builder.append(this.version).append(")").toString();
  }

  public int hashCode() {
    String str = this.build;
    int lastHash = 0;
    // Folds four fields with the 31 multiplier: ((h(build)*31 + h(kernelVersion))*31 + h(name))*31
    // + h(version), with null as 0; for example, only version "" set gives 0.
    int hashCode = (str != null ? str.hashCode() : 0) * 31;
    String str2 = this.kernelVersion;
    int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
    String str3 = this.name;
    int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
    String str4 = this.version;
    if (str4 != null) {
      lastHash = str4.hashCode();
    }
    return hashCode3 + lastHash;
  }

  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof Os) {
        Os os = (Os) obj;
        // The && chain stops at the first field that differs, and two nulls count as equal.
        if (Objects.equals(this.build, os.build)
            && Objects.equals(this.kernelVersion, os.kernelVersion)
            && Objects.equals(this.name, os.name)
            && Objects.equals(this.version, os.version)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
}
