/*
 * Draw executor of a LifecycleActivity: a task handed to it runs at the next draw of the
 * activity's window, after which it stops listening for draws.
 */
package app.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public final class DrawExecutor implements Runnable, ViewTreeObserver.OnDrawListener {
  public final Activity activity;
  public Runnable pending;

  public DrawExecutor(Activity activity) {
    this.activity = activity;
  }

  public void execute(Runnable task) {
    pending = task;
    View decorView = activity.getWindow().getDecorView();
    decorView.getViewTreeObserver().addOnDrawListener(this);
    decorView.invalidate();
  }

  @Override
  public void onDraw() {
    Runnable task = pending;
    if (task != null) {
      pending = null;
      task.run();
      // A draw listener cannot be removed while draws are dispatched, so run() does it later.
      activity.getWindow().getDecorView().post(this);
    }
  }

  @Override
  public void run() {
    activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
  }
}
