/*
 * Checks EventEnvelope's toString: the type it shows is the declared EventData class even for an
 * anonymous subclass, and a null payload prints as null with the same type.
 */
package app.event;

import static org.junit.Assert.assertEquals;

import app.model.EventData;

import org.junit.Test;

public class EventEnvelopeTest {
  @Test
  public void printsTypeAndPayload() {
    EventData event = new EventData() {
      @Override
      public String toString() {
        return "purchase";
      }
    };
    assertEquals("Event{type: class app.model.EventData, payload: purchase}",
        new EventEnvelope(event).toString());
    assertEquals("Event{type: class app.model.EventData, payload: null}",
        new EventEnvelope(null).toString());
  }
}
