/*
 * Stand-in for the data transport runtime: it creates the backend registry, the event store and
 * the single worker thread that runs scheduled work, and has the logger of what it drops.
 */
package runtime;

import android.content.Context;

import app.runtime.CreationDependencies;
import app.time.ClockSource;
import app.transport.BackendRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import store.LogEventStore;

public final class TransportRuntime {
  public static final Logger logger = Logger.getLogger("TransportRuntime");
  public final BackendRegistry backendRegistry;
  public final ExecutorService executor;
  public final LogEventStore eventStore;

  public TransportRuntime(Context context) {
    this.backendRegistry = new BackendRegistry(context,
        new CreationDependencies(context, ClockSource.WALL, ClockSource.MONOTONIC));
    this.executor = Executors.newSingleThreadExecutor();
    this.eventStore = new LogEventStore(context, ClockSource.WALL);
  }
}
