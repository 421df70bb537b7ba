/*
 * Stand-in for the Flutter engine's method-call result: the answer to one call that the Dart side
 * made on a method channel, or the callback for a call that Android made on one.
 */
package results;

public interface MethodResult {
  void success(Object result);

  void error(String code, String message, Object details);

  void notImplemented();
}
