/*
 * Reacts to lifecycle events in one of three ways chosen by kind. Kind 0 cancels pending input on
 * the activity's window at ON_STOP, and kind 1 releases activity state at ON_DESTROY. Any other
 * kind mirrors ON_START and ON_STOP into a StartedTracker's started flag. The owner is cast
 * without a check, so it must match the kind.
 */
package app.activity;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import tracking.StartedTracker;

public final class LifecycleCallbacks implements LifecycleEventObserver {
  public final int kind;
  public final Object owner;

  public LifecycleCallbacks(Object owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    switch (this.kind) {
      case 0: {
        LifecycleActivity activity = (LifecycleActivity) this.owner;
        if (event == Lifecycle.Event.ON_STOP) {
          Window window = activity.getWindow();
          if (window != null) {
            final View decorView = window.peekDecorView();
            // peekDecorView does not create the decor view, so a window whose view was never built
            // is skipped.
            if (decorView != null)
              decorView.cancelPendingInputEvents();
          }
        }
        return;
      }

      case 1: {
        LifecycleActivity activity = (LifecycleActivity) this.owner;
        if (event == Lifecycle.Event.ON_DESTROY) {
          // Clears the helper's stored context so nothing reaches the destroyed activity through
          // it.
          activity.contextHelper.context = null;
          // The view model store survives configuration changes and is cleared only when the
          // activity is really going away.
          if (!activity.isChangingConfigurations()) {
            activity.getViewModelStore().clear();
          }

          DrawExecutor runnable = activity.drawExecutor;
          Activity hostActivity = runnable.activity;
          // The draw executor is removed both as a posted callback and as a draw listener, so it
          // cannot run after destroy.
          hostActivity.getWindow().getDecorView().removeCallbacks(runnable);
          hostActivity.getWindow().getDecorView().getViewTreeObserver()
              .removeOnDrawListener(runnable);
        }
        return;
      }

      default: {
        StartedTracker tracker = (StartedTracker) this.owner;
        if (event == Lifecycle.Event.ON_START) {
          // started stays true from ON_START until ON_STOP, and other events leave it unchanged.
          tracker.started = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
          tracker.started = false;
        }
        return;
      }
    }
  }
}
