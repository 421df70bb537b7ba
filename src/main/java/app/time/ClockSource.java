/*
 * A source of milliseconds. The wall clock dates events and uploads; the monotonic clock counts
 * time since boot, unaffected by changes to the date.
 */
package app.time;

import android.os.SystemClock;

public interface ClockSource {
  ClockSource WALL = System::currentTimeMillis;
  ClockSource MONOTONIC = SystemClock::elapsedRealtime;

  long now();
}
