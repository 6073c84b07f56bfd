/*
 * An immutable record of a crash report's device brand, manufacturer and model, with value-based
 * equality. equals compares all three fields with Objects.equals, so two nulls count as equal, and
 * hashCode hashes the same three fields, so equal instances hash alike.
 */
package com.payu.crashlogger.request;

import java.util.Objects;

/**
 * The device of a crash report.
 */
public final class DeviceInfo {

  public final String brand;

  public final String manufacturer;

  public final String model;

  public DeviceInfo(String brand, String manufacturer, String model) {
    this.brand = brand;
    this.manufacturer = manufacturer;
    this.model = model;
  }

  public String toString() {
    return "DeviceInfo(brand=" + brand + ", manufacturer=" + manufacturer + ", model=" + model + ")";
  }

  public int hashCode() {
    return Objects.hash(brand, manufacturer, model);
  }

  public boolean equals(Object obj) {
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (!(obj instanceof DeviceInfo)) {
      return false;
    }
    DeviceInfo device = (DeviceInfo) obj;
    return Objects.equals(brand, device.brand) && Objects.equals(manufacturer, device.manufacturer) && Objects.equals(model, device.model);
  }
}
