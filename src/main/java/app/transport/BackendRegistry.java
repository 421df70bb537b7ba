/*
 * Builds transport backends on demand and caches them by name. get returns a cached backend if
 * there is one. Otherwise it asks the factory lookup for a factory, builds a creation context from
 * the stored dependencies plus the name, creates the backend and caches it. The method is
 * synchronized, so concurrent callers share one instance per name.
 */
package app.transport;

import android.content.Context;

import app.lookup.BackendFactoryLookup;
import app.runtime.CreationDependencies;
import app.time.ClockSource;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

import transport.TransportBackend;

public final class BackendRegistry {
  /**
   * Keyed by backend name. Entries are only added here and are never removed.
   */
  public final HashMap backends;
  public final BackendFactoryLookup factories;
  public final CreationDependencies creationContext;

  public BackendRegistry(Context context, CreationDependencies creationDependencies) {
    BackendFactoryLookup factories = new BackendFactoryLookup(context);
    this.backends = new HashMap();
    this.factories = factories;
    this.creationContext = creationDependencies;
  }

  public final synchronized TransportBackend get(String name) {
    if (this.backends.containsKey(name)) {
      return (TransportBackend) this.backends.get(name);
    }

    CctBackendFactory factory = this.factories.lookup(name);
    if (factory == null) {
      // An unknown name returns null and caches nothing, so the lookup runs again on every later
      // call for that name.
      return null;
    }

    CreationDependencies dependencies = this.creationContext;
    BackendCreationContext context = new BackendCreationContext((Context) dependencies.context,
        (ClockSource) dependencies.wallClock, (ClockSource) dependencies.monotonicClock, name);

    TransportBackend backend = factory.create(context);
    this.backends.put(name, backend);
    return backend;
  }
}
