/*
 * Stand-in for AndroidX's fragment activity: the host of a fragment manager, with a lifecycle of
 * its own for the fragments. Its fragments are started with the activity, and its saved state
 * holds theirs; saving it also marks the started fragments created and stops their lifecycle.
 */
package fragments;

import androidx.lifecycle.Lifecycle;

import app.activity.LifecycleActivity;
import app.activity.StateSaver;

import lifecycle.LifecycleRegistry;

public class FragmentHostActivity extends LifecycleActivity {
  /** The fragment controller: its callbacks hold the fragment manager. */
  public static final class Controller {
    public final Object callbacks = new HostCallbacks();
  }

  public final Controller controller = new Controller();
  public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

  public FragmentHostActivity() {
    stateRegistry.registerProvider("android:support:lifecycle", new StateSaver(this, 1));
    stateRegistry.registerProvider("android:support:fragments",
        new StateSaver(((HostCallbacks) controller.callbacks).fragmentManager, 2));
  }

  @Override
  protected void onStart() {
    super.onStart();
    FragmentStateHolder fragmentManager = ((HostCallbacks) controller.callbacks).fragmentManager;
    fragmentManager.started.addAll(fragmentManager.fragments.keySet());
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
  }

  /** Marks each started fragment created again, and tells whether any was started. */
  public static boolean markStateCreated(FragmentStateHolder fragmentManager) {
    boolean marked = !fragmentManager.started.isEmpty();
    fragmentManager.started.clear();
    return marked;
  }
}
