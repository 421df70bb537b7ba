/*
 * Holds the home-widget preferences that the settings channel writes and the widgets read, and
 * the device key that encrypts the stored days of the schedule.
 */
package app.plugin.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver;

import messaging.RemoteMessage;

public final class MessageDispatcher {
    // Alias of the AES key in the Android keystore under which encrypted_days is sealed.
    private static final String KEY_ALIAS = "clinic_home_widgets";

    public final SharedPreferences preferences;

    public MessageDispatcher(Context context) {
        this.preferences = context.getSharedPreferences("clinic_home_widgets", Context.MODE_PRIVATE);
    }

    // Messaging side: the one dispatcher of notification messages, which needs no preferences.
    private static final MessageDispatcher messaging = new MessageDispatcher();

    private MessageDispatcher() {
        this.preferences = null;
    }

    public static MessageDispatcher instance() {
        return messaging;
    }

    /**
     * Keeps a notification message under its id in the messaging plugin's table, until the app
     * opened from that notification takes it.
     */
    public void dispatch(RemoteMessage message) {
        FlutterFirebaseMessagingReceiver.notifications.put(message.bundle.getString("google.message_id"), message);
    }

    // The kept notification message of that id, taken once; null when there is none.
    public RemoteMessage take(String messageId) {
        return FlutterFirebaseMessagingReceiver.notifications.remove(messageId);
    }

    /**
     * Returns the AES-GCM key of encrypted_days. The key stays in the device's keystore; it is
     * created there on first use and the same key is returned from then on.
     */
    public static SecretKey secretKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        if (key != null) {
            return key;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }
}
