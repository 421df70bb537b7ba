/*
 * Stand-in for the data transport runtime's scheduled work: it stores a transformed event for its
 * backend in the runtime's event store, where the event waits for upload.
 */
package work;

import events.TransportContext;
import events.TransportEvent;
import runtime.TransportRuntime;

public final class ScheduleTask implements Runnable {
  public final TransportRuntime runtime;
  public final TransportContext context;
  public final TransportEvent event;
  // The upload attempt this work is for; the first is 1.
  public final int attempt;

  public ScheduleTask(TransportRuntime runtime, TransportContext context, TransportEvent event, int attempt) {
    this.runtime = runtime;
    this.context = context;
    this.event = event;
    this.attempt = attempt;
  }

  @Override
  public void run() {
    runtime.eventStore.persist(context, event);
  }
}
