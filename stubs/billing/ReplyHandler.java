/*
 * Stand-in for the billing plugin's handling of the Dart side's reply to a message: a one-element
 * list is success, a longer one carries an error's code and message, and anything else means that
 * nothing answered on the channel. The outcome goes on to the callback as a Kotlin Result.
 */
package billing;

import java.util.List;

import callbacks.PluginError;
import callbacks.ResultCallback;
import kotlin.ResultKt;
import kotlin.Unit;
import messaging.ChannelBridge;

public final class ReplyHandler implements ChannelBridge.Reply {
  public final ResultCallback callback;
  public final String channelName;

  public ReplyHandler(ResultCallback callback, String channelName, int kind) {
    this.callback = callback;
    this.channelName = channelName;
  }

  @Override
  public void reply(Object reply) {
    if (!(reply instanceof List)) {
      PluginError error = new PluginError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.");
      ResultDispatcher.dispatch(ResultKt.createFailure(error), callback);
    } else if (((List<?>) reply).size() > 1) {
      List<?> list = (List<?>) reply;
      ResultDispatcher.dispatch(ResultKt.createFailure(new PluginError((String) list.get(0), (String) list.get(1))), callback);
    } else {
      ResultDispatcher.dispatch(Unit.INSTANCE, callback);
    }
  }
}
