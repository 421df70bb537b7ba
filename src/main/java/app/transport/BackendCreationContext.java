/*
 * The creation dependencies handed to a backend factory, together with the name the backend is
 * created for.
 */
package app.transport;

import android.content.Context;

import app.time.ClockSource;

public final class BackendCreationContext {
  public final Context applicationContext;
  public final ClockSource wallClock;
  public final ClockSource monotonicClock;
  public final String backendName;

  public BackendCreationContext(Context applicationContext, ClockSource wallClock,
      ClockSource monotonicClock, String backendName) {
    this.applicationContext = applicationContext;
    this.wallClock = wallClock;
    this.monotonicClock = monotonicClock;
    this.backendName = backendName;
  }
}
