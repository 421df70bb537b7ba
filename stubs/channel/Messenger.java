/*
 * Stand-in for the Flutter engine's binary messenger, the host side of every channel. It keeps the
 * handler set for each channel name, hands a call sent from the Dart side to that handler, and keeps
 * what Android sends on a channel with its reply callback, so that a run can play the Dart side.
 */
package channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import results.MethodResult;

public class Messenger {
  /** One message that Android sent: a method call (method set) or a plain message (method null). */
  public static final class Outgoing {
    public final String channel;
    public final String method;
    public final Object arguments;
    public final Object reply;

    public Outgoing(String channel, String method, Object arguments, Object reply) {
      this.channel = channel;
      this.method = method;
      this.arguments = arguments;
      this.reply = reply;
    }
  }

  public final Map<String, CallHandler> handlers = new LinkedHashMap<>();
  public final List<Outgoing> outgoing = new ArrayList<>();

  public synchronized void setHandler(String channel, CallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  public synchronized void send(Outgoing message) {
    outgoing.add(message);
  }

  /** A call from the Dart side; a channel with no handler answers notImplemented, as the engine does. */
  public void call(String channel, MethodInvocation call, MethodResult result) {
    CallHandler handler;
    synchronized (this) {
      handler = handlers.get(channel);
    }
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(call, result);
    }
  }
}
