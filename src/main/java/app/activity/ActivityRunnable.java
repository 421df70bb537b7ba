/*
 * Runnable that performs one of two actions on a LifecycleActivity: kind 0 rebuilds the options
 * menu, and any other kind runs the activity's back-press handling.
 */
package app.activity;

public final class ActivityRunnable implements Runnable {
  public final int kind;
  public final LifecycleActivity activity;

  public ActivityRunnable(LifecycleActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        this.activity.invalidateOptionsMenu();
        return;
      default:
        LifecycleActivity.handleBackPressed(this.activity);
        return;
    }
  }
}
