/*
 * Stand-in for the data transport library's event: a named payload with its wall-clock and uptime
 * milliseconds (0 until a backend stamps them).
 */
package events;

public final class TransportEvent {
  public final String name;
  public final byte[] payload;
  public final long eventMillis;
  public final long uptimeMillis;

  public TransportEvent(String name, byte[] payload, long eventMillis, long uptimeMillis) {
    this.name = name;
    this.payload = payload;
    this.eventMillis = eventMillis;
    this.uptimeMillis = uptimeMillis;
  }
}
