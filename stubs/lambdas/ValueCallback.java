/*
 * Stand-in for a library's callback that receives a successful task's result.
 */
package lambdas;

public interface ValueCallback {
  void invoke(Object result);
}
