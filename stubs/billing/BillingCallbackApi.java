/*
 * Stand-in for the billing plugin's API of calls to the Dart side: the messenger that they go
 * through and the codec of their messages, made once.
 */
package billing;

import java.util.function.Supplier;

import channel.MessageCodec;
import channel.Messenger;

public final class BillingCallbackApi {
  private static final MessageCodec CODEC = new MessageCodec() {};
  public static final Supplier<MessageCodec> codec = () -> CODEC;

  public final Messenger messenger;

  public BillingCallbackApi(Messenger messenger) {
    this.messenger = messenger;
  }
}
