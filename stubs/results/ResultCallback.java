/*
 * Stand-in for AndroidX's activity result callback: given the result of a launch.
 */
package results;

public interface ResultCallback {
  void onResult(Object result);
}
