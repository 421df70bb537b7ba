/*
 * Stand-in for an AndroidX host that hands request results on to its target, a ResultHandler.
 */
package handlers;

public final class DispatchHost {
  public final Object target;

  public DispatchHost(Object target) {
    this.target = target;
  }
}
