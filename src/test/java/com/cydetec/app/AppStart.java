package com.cydetec.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the app under Robolectric and prints what started. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() {
    // The device's keystore, installed as the platform installs its provider.
    keystore.AndroidKeyStoreProvider.install();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    NotificationChannel channel = activity.getSystemService(NotificationManager.class)
        .getNotificationChannel("cydetec_new_content");
    System.out.println("Started: " + activity.getClass().getName() + " in " + activity.getPackageName());
    System.out.println("Channels: " + activity.messenger.handlers.keySet());
    System.out.println("Notification channel: " + channel.getId() + " (" + channel.getName() + ")");
  }
}
