/*
 * Stand-in for the transport protocol's batch of log events, one upload's body.
 */
package proto;

import java.util.List;

public final class LogBatch {
  public final List<?> events;

  public LogBatch(List<?> events) {
    this.events = events;
  }
}
