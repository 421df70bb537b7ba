/*
 * Stand-in for a compiled AndroidX lambda built around an activity host: kind 2 is the fallback of
 * the host's back-press dispatcher, which runs the activity's own back-press handling.
 */
package androidx.lifecycle;

import app.activity.ActivityHost;
import app.activity.ActivityRunnable;
import app.activity.LifecycleActivity;

public final class e0_2 implements Runnable {
  public final ActivityHost host;
  public final int kind;

  public e0_2(ActivityHost host, int kind) {
    this.host = host;
    this.kind = kind;
  }

  @Override
  public void run() {
    new ActivityRunnable((LifecycleActivity) host, 1).run();
  }
}
