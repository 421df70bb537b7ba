/*
 * Stand-in for a callback of the credentials library's Play services provider that receives a
 * successful task's result.
 */
package credentials;

public interface ResponseHandler {
  void invoke(Object result);
}
