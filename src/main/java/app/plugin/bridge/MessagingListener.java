/*
 * Relays observed messaging values to the host's method channel. Kind 0 converts a RemoteMessage
 * to a map and sends it as an incoming message; any other kind sends the value as a refreshed
 * token string.
 */
package app.plugin.bridge;

import androidx.lifecycle.Observer;

import java.util.HashMap;

import messaging.RemoteMessage;

public final class MessagingListener implements Observer {
    public final int kind;
    public final StartupTask host;

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                HashMap hashMap = android.support.v4.media.session.a_2.j0((RemoteMessage) obj);
                // Passing null as the result argument means no reply from the other side is
                // awaited.
                this.host.channel.invokeMethod("Messaging#onMessage", hashMap, null);
                return;
            default:
                String token = (String) obj;
                // The value is cast to String, so this observer must only receive tokens.
                this.host.channel.invokeMethod("Messaging#onTokenRefresh", token, null);
                return;
        }
    }

    public MessagingListener(StartupTask startupTask, int kind) {
        this.kind = kind;
        this.host = startupTask;
    }
}
