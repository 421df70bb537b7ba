/*
 * Stand-in for an AndroidX handler that is given the payload of a request by its request code.
 */
package handlers;

public interface ResultHandler {
  void handle(int requestCode, Object payload);
}
