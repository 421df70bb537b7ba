/*
 * Stand-in for the Flutter Firebase messaging plugin's background service, which runs the Dart
 * side's background message handler in an engine of its own (not rebuilt here). d enqueues a
 * message intent as the plugin does: a high-priority message starts the service at once, any other
 * waits as a job for the job scheduler.
 */
package io.flutter.plugins.firebase.messaging;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FlutterFirebaseMessagingBackgroundService extends Service {
  private static final int JOB_ID = 2020;

  public static void d(Context context, Intent intent, boolean highPriority) {
    if (highPriority) {
      context.startService(intent);
    } else {
      ComponentName service = new ComponentName(context, FlutterFirebaseMessagingBackgroundService.class);
      context.getSystemService(JobScheduler.class)
          .enqueue(new JobInfo.Builder(JOB_ID, service).setOverrideDeadline(0).build(), new JobWorkItem(intent));
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
