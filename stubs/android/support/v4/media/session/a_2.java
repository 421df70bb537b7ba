/*
 * Stand-in for the shortened helper class a_2 that the app's libraries carry compiled in. Only the
 * members that the project calls are here.
 */
package android.support.v4.media.session;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

import messaging.RemoteMessage;

public final class a_2 {
  // Whether the app's own process runs in the foreground (Firebase messaging).
  public static boolean T(Context context) {
    List<ActivityManager.RunningAppProcessInfo> processes =
        context.getSystemService(ActivityManager.class).getRunningAppProcesses();
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            && context.getPackageName().equals(process.processName)) {
          return true;
        }
      }
    }
    return false;
  }

  // A received message as the Dart side reads it: id, sender, data and notification (Firebase messaging).
  public static HashMap j0(RemoteMessage message) {
    HashMap<String, Object> map = new HashMap<>();
    HashMap<String, Object> data = new HashMap<>();
    for (String key : message.bundle.keySet()) {
      if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")) {
        data.put(key, message.bundle.get(key));
      }
    }
    map.put("messageId", message.bundle.getString("google.message_id"));
    map.put("from", message.bundle.getString("from"));
    map.put("data", data);
    RemoteMessage.Notification notification = message.getNotification();
    if (notification != null) {
      HashMap<String, Object> notificationMap = new HashMap<>();
      notificationMap.put("title", notification.title);
      notificationMap.put("body", notification.body);
      map.put("notification", notificationMap);
    }
    return map;
  }

  // A Bundle of key-value pairs, in their order (AndroidX bundleOf).
  public static Bundle c(Pair... pairs) {
    Bundle bundle = new Bundle(pairs.length);
    for (Pair pair : pairs) {
      String key = (String) pair.getFirst();
      Object value = pair.getSecond();
      // Bundles and other Parcelables stay Parcelables; null, strings, numbers and the rest go in
      // as Serializable.
      if (value instanceof Parcelable) {
        bundle.putParcelable(key, (Parcelable) value);
      } else {
        bundle.putSerializable(key, (Serializable) value);
      }
    }
    return bundle;
  }
}
