/*
 * Stand-in for an AndroidX part that follows whether its lifecycle is started.
 */
package tracking;

public final class StartedTracker {
  public boolean started;
}
