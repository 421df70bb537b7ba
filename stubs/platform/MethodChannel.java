/*
 * Stand-in for the Flutter engine's method channel: a named channel on a messenger.
 */
package platform;

import channel.CallHandler;
import channel.Messenger;

import results.MethodResult;

public class MethodChannel {
  public final Messenger messenger;
  public final String name;

  public MethodChannel(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(CallHandler handler) {
    messenger.setHandler(name, handler);
  }

  public void invokeMethod(String method, Object arguments, MethodResult callback) {
    messenger.send(new Messenger.Outgoing(name, method, arguments, callback));
  }
}
