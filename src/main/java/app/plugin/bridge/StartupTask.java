/*
 * The Firebase messaging plugin of the Flutter side. It owns the
 * plugins.flutter.io/firebase_messaging channel, relays each message received in the foreground
 * and each new token to it, and answers the Dart side's calls with tasks whose outcome
 * PluginHandler reports.
 */
package app.plugin.bridge;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.b0_2;

import com.google.android.gms.tasks.Tasks;

import channel.CallHandler;
import channel.Messenger;
import channel.MethodInvocation;
import messaging.RemoteMessage;
import platform.MethodChannel;
import results.MethodResult;

public final class StartupTask implements CallHandler {
    public final Activity activity;
    public final MethodChannel channel;

    public StartupTask(Activity activity, Messenger messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "plugins.flutter.io/firebase_messaging");
        this.channel.setMethodCallHandler(this);
        // The message value is made on first use, here or by the first message received.
        if (b0_2.l == null) {
            b0_2.l = new b0_2();
        }
        b0_2.l.observeForever(new MessagingListener(this, 0));
        b0_2.tokens.observeForever(new MessagingListener(this, 1));
    }

    @Override
    public void onMethodCall(MethodInvocation call, MethodResult result) {
        if (call.method.equals("Messaging#getInitialMessage")) {
            Tasks.call(this::initialMessage).addOnCompleteListener(new PluginHandler(this, result));
        } else {
            result.notImplemented();
        }
    }

    /**
     * The notification message that opened the app, as a map, given once; null when the app was
     * not opened from a kept notification message.
     */
    private Object initialMessage() {
        Bundle extras = this.activity.getIntent().getExtras();
        String messageId = extras != null ? extras.getString("google.message_id") : null;
        RemoteMessage message = messageId != null ? MessageDispatcher.instance().take(messageId) : null;
        return message != null ? android.support.v4.media.session.a_2.j0(message) : null;
    }
}
