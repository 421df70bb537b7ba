/*
 * Stand-in for the sign-in plugin's callback that receives a successful task's result.
 */
package callbacks;

public interface SuccessCallback {
  void invoke(Object result);
}
