/*
 * Stand-in for AndroidX's lifecycle registry: it keeps the observers of one owner's lifecycle and
 * tells each of them, in the order they were added, every event handed to it.
 */
package lifecycle;

import androidx.lifecycle.m_2;
import androidx.lifecycle.r_2;
import androidx.lifecycle.t_2;

import java.util.ArrayList;

public final class LifecycleRegistry {
  public final t_2 owner;
  public final ArrayList<r_2> observers = new ArrayList<>();

  public LifecycleRegistry(t_2 owner) {
    this.owner = owner;
  }

  public void addObserver(r_2 observer) {
    observers.add(observer);
  }

  public void handleLifecycleEvent(m_2 event) {
    for (r_2 observer : new ArrayList<>(observers)) {
      observer.d(owner, event);
    }
  }
}
