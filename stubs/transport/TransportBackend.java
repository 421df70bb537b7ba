/*
 * Stand-in for the data transport library's upload backend: it stamps each event with its clocks'
 * times before the event is stored, and holds the read timeout and the JSON encoder of uploads.
 */
package transport;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import app.time.ClockSource;

import codec.EncodeError;
import encoders.DataEncoder;
import events.TransportEvent;
import json.EncoderConfig;
import proto.LogBatch;

/**
 * Its encoder writes a batch as logEvent with each event's fields, payload bytes as Base64,
 * leaving nulls out and throwing for other classes; transform only restamps times, unlike the
 * library's backend, which also adds device metadata.
 */
public class TransportBackend {
  public final int readTimeout;
  public final DataEncoder encoder;
  public final ClockSource wallClock;
  public final ClockSource monotonicClock;

  public TransportBackend(ClockSource wallClock, ClockSource monotonicClock, int readTimeout) {
    Map<Class<?>, EncoderConfig.Encoder> objectEncoders = new HashMap<>();
    objectEncoders.put(LogBatch.class, (value, context) -> context.add("logEvent", ((LogBatch) value).events));
    objectEncoders.put(TransportEvent.class, (value, context) -> {
      TransportEvent event = (TransportEvent) value;
      context.add("name", event.name).add("eventTimeMs", event.eventMillis)
          .add("eventUptimeMs", event.uptimeMillis).add("payload", event.payload);
    });
    Map<Class<?>, EncoderConfig.Encoder> valueEncoders = new HashMap<>();
    valueEncoders.put(byte[].class, (value, context) -> context.add(Base64.getEncoder().encodeToString((byte[]) value)));
    this.encoder = new DataEncoder(new EncoderConfig(objectEncoders, valueEncoders, (value, context) -> {
      throw new EncodeError("No encoder for " + value.getClass().getName());
    }, true));
    this.wallClock = wallClock;
    this.monotonicClock = monotonicClock;
    this.readTimeout = readTimeout;
  }

  public TransportEvent transform(TransportEvent event) {
    return new TransportEvent(event.name, event.payload, wallClock.now(), monotonicClock.now());
  }
}
