/*
 * Base of LifecycleActivity that owns the activity's lifecycle and saved-state registries. The
 * activity is the owner of both: its lifecycle's observers are told about it, and the parts that
 * keep saved state reach the registry through getStateOwner().getRegistry().
 */
package app.activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import lifecycle.LifecycleRegistry;

import savedstate.StateRegistry;

public abstract class ActivityHost extends Activity implements LifecycleOwner {
  public final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
  public final StateRegistry stateRegistry = new StateRegistry();

  @Override
  public Lifecycle getLifecycle() {
    return lifecycle;
  }

  public ActivityHost getStateOwner() {
    return this;
  }

  public StateRegistry getRegistry() {
    return stateRegistry;
  }
}
