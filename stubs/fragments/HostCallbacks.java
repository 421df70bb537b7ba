/*
 * Stand-in for AndroidX's fragment host callbacks: what a fragment activity's controller holds,
 * with the fragment manager of that activity.
 */
package fragments;

public final class HostCallbacks {
  public final FragmentStateHolder fragmentManager = new FragmentStateHolder();
}
