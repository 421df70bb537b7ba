/*
 * Stand-in for the Flutter engine's method-call handler of one channel.
 */
package channel;

import results.MethodResult;

public interface CallHandler {
  void onMethodCall(MethodInvocation call, MethodResult result);
}
