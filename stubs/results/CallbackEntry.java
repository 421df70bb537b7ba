/*
 * Stand-in for AndroidX's registered callback of an activity result registry key.
 */
package results;

public final class CallbackEntry {
  public final ResultCallback callback;

  public CallbackEntry(ResultCallback callback) {
    this.callback = callback;
  }
}
