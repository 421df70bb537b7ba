/*
 * Stand-in for AndroidX's lifecycle registry: it keeps the observers of one owner's lifecycle and
 * tells each of them, in the order they were added, every event handed to it.
 */
package lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public final class LifecycleRegistry extends Lifecycle {
  public final LifecycleOwner owner;
  public final ArrayList<LifecycleEventObserver> observers = new ArrayList<>();
  private State state = State.INITIALIZED;

  public LifecycleRegistry(LifecycleOwner owner) {
    this.owner = owner;
  }

  public void addObserver(LifecycleEventObserver observer) {
    observers.add(observer);
  }

  @Override
  public void addObserver(LifecycleObserver observer) {
    addObserver((LifecycleEventObserver) observer);
  }

  @Override
  public void removeObserver(LifecycleObserver observer) {
    observers.remove(observer);
  }

  @Override
  public State getCurrentState() {
    return state;
  }

  public void handleLifecycleEvent(Lifecycle.Event event) {
    state = event.getTargetState();
    for (LifecycleEventObserver observer : new ArrayList<>(observers)) {
      observer.onStateChanged(owner, event);
    }
  }
}
