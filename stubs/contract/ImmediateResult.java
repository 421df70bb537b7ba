/*
 * Stand-in for AndroidX's synchronous activity result: a result that is known when it is launched,
 * so no activity is started for it.
 */
package contract;

public final class ImmediateResult {
  public final Object value;

  public ImmediateResult(Object value) {
    this.value = value;
  }
}
