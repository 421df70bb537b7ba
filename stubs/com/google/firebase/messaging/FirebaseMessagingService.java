/*
 * Stand-in for Firebase Cloud Messaging's service together with the Flutter messaging plugin's
 * subclass of it. Each start intent is handled on the service's own worker by the app's task
 * (TaskRunnable), which resolves a completion source; once it is resolved the service stops for
 * that start. A new token is posted to the plugin's live value of tokens.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.b0_2;

import app.firebase.dispatch.TaskRunnable;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    source.getTask().addOnCompleteListener(Runnable::run, task -> stopSelf(startId));
    executor.execute(new TaskRunnable(this, intent, source, 6));
    return START_REDELIVER_INTENT;
  }

  // Handles one intent; of those this service is started with, only a new token concerns the app.
  public void b(Intent intent) {
    if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
      onNewToken(intent.getStringExtra("token"));
    }
  }

  public void onNewToken(String token) {
    b0_2.tokens.h(token);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    executor.shutdown();
    super.onDestroy();
  }
}
