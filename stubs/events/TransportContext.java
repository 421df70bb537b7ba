/*
 * Stand-in for the data transport library's destination of events: the backend's name.
 */
package events;

public final class TransportContext {
  public final String backendName;

  public TransportContext(String backendName) {
    this.backendName = backendName;
  }
}
