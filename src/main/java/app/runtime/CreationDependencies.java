/*
 * What every transport backend is created from: the application context and its two clocks.
 */
package app.runtime;

import android.content.Context;

import app.time.ClockSource;

public final class CreationDependencies {
  public final Context context;
  public final ClockSource wallClock;
  public final ClockSource monotonicClock;

  public CreationDependencies(Context context, ClockSource wallClock, ClockSource monotonicClock) {
    this.context = context;
    this.wallClock = wallClock;
    this.monotonicClock = monotonicClock;
  }
}
