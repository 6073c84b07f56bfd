/*
 * Wraps a UUID as an event identifier, random by default, and prints it without dashes as 32 hex
 * characters.
 */
package com.payu.crashlogger.request;

import java.util.Objects;

import java.util.UUID;

public final class EventId {

  // Created once at class initialisation and not kept.
  static {
    new UUID(0L, 0L);
  }

  public final UUID id;

  public EventId() { this(UUID.randomUUID()); }

  public EventId(UUID uuid) { this.id = uuid; }

  // The UUID without its dashes.
  public String toString() {
    String uuid = this.id.toString();
    return uuid.replace("-", "");
  }

  public int hashCode() {
    return this.id.hashCode();
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires exactly the EventId class rather than instanceof; the UUIDs are then compared with
    // compareTo.
    if (obj == null || !Objects.equals(EventId.class, obj.getClass())) {
      return false;
    }
    EventId eventId = (EventId) obj;
    if (this.id.compareTo(eventId.id) != 0) {
      return false;
    }
    return true;
  }
}
