/*
 * Stand-in for the Flutter engine's basic message channel: sends one message on a named channel
 * and hands the Dart side's reply to the given callback.
 */
package messaging;

import channel.MessageCodec;
import channel.Messenger;

public class ChannelBridge {
  public interface Reply {
    void reply(Object reply);
  }

  public final Messenger messenger;
  public final String name;
  public final MessageCodec codec;

  public ChannelBridge(Messenger messenger, String name, MessageCodec codec, Object taskQueue) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
  }

  public void send(Object message, Reply callback) {
    messenger.send(new Messenger.Outgoing(name, null, message, callback));
  }
}
