/*
 * Wraps one EventData. toString prints the EventData class as the type and the wrapped event as
 * the payload.
 */
package app.event;

import app.model.EventData;

public final class EventEnvelope {
  public final EventData event;

  public EventEnvelope(EventData event) {
    this.event = event;
  }

  @Override
  public final String toString() {
    return "Event{type: " + EventData.class + ", payload: " + event + "}";
  }
}
