/*
 * Stand-in for the Flutter Firebase messaging plugin's receiver of incoming messages: it takes the
 * message from the broadcast and hands it, with the broadcast kept pending, to the app's routing
 * task (TaskRunnable op 1) on a worker. notifications holds notification messages by message id.
 */
package io.flutter.plugins.firebase.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.firebase.dispatch.TaskRunnable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import messaging.RemoteMessage;

public class FlutterFirebaseMessagingReceiver extends BroadcastReceiver {
  public static final Map<String, RemoteMessage> notifications = Collections.synchronizedMap(new HashMap<>());
  public static final ExecutorService worker = Executors.newSingleThreadExecutor();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getExtras() == null) {
      return;
    }
    worker.execute(new TaskRunnable(new RemoteMessage(intent.getExtras()), context, goAsync(), 1));
  }
}
