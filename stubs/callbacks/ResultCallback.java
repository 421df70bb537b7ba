/*
 * Stand-in for the plugins' callback that receives a call's outcome as a Kotlin Result.
 */
package callbacks;

public interface ResultCallback {
  void invoke(Object result);
}
