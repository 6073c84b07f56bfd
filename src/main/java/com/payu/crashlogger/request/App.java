/*
 * Immutable value holding an app's build, identifier and version, with equality, hashing and a
 * readable string over all three fields. Any field may be null: equals compares through
 * Objects.equals, and hashCode counts null as 0.
 */
package com.payu.crashlogger.request;

import java.util.Objects;

public final class App {

  public final String appBuild;

  public final String appIdentifier;

  public final String appVersion;

  public App(String appBuild, String appIdentifier, String appVersion) {
    this.appBuild = appBuild;
    this.appIdentifier = appIdentifier;
    this.appVersion = appVersion;
  }

  public String toString() {
    // Labels use snake_case, for example App(app_build=12, app_identifier=x, app_version=1.0).
    StringBuilder builder = new StringBuilder("App(app_build=");
    builder.append(this.appBuild);
    builder.append(", app_identifier=");
    builder.append(this.appIdentifier);
    builder.append(", app_version=");
    return builder.append(this.appVersion).append(")").toString();
  }

  public int hashCode() {
    String str = this.appBuild;
    int lastHash = 0;
    // Folds the fields left to right, multiplying by 31 each time: ((h(build))*31 +
    // h(identifier))*31 + h(version), so all-null fields give 0.
    int hashCode = (str != null ? str.hashCode() : 0) * 31;
    String str2 = this.appIdentifier;
    int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
    String str3 = this.appVersion;
    if (str3 != null) {
      lastHash = str3.hashCode();
    }
    return hashCode2 + lastHash;
  }

  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof App) {
        App app = (App) obj;
        if (Objects.equals(this.appBuild, app.appBuild)
            && Objects.equals(this.appIdentifier, app.appIdentifier)
            && Objects.equals(this.appVersion, app.appVersion)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
}
