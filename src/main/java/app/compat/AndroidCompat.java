/*
 * Static wrappers over platform APIs for notifications, icons, broadcast receivers, file moves,
 * tooltips and foreground services, plus an instant-app check that caches its answer. Most methods
 * forward a single call. setTooltip and isInstantApp hold the real logic.
 */
package app.compat;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import app.platform.ApiLevels;
import app.widget.TooltipHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class AndroidCompat {
  /**
   * The application context that the cached instant-app answer belongs to; the cached answer is
   * reused only while this matches the caller's application context.
   */
  public static Context appContext;

  public static Boolean instantAppCache;

  public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
    return new Notification.Builder(context, channelId);
  }

  public static Icon createAdaptiveIcon(Bitmap bitmap) {
    return Icon.createWithAdaptiveBitmap(bitmap);
  }

  /**
   * Synchronized because it reads and writes both static caches together. A different application
   * context forces the answer to be worked out again.
   */
  public static synchronized boolean isInstantApp(Context context) {
    Context newContext = context.getApplicationContext();
    if (appContext != null && instantAppCache != null && appContext == newContext) {
      return instantAppCache.booleanValue();
    }

    // Cleared first so that, if the check below throws, a later call finds no cached value and
    // checks again.
    instantAppCache = null;

    if (ApiLevels.atLeastOreo()) {
      instantAppCache = Boolean.valueOf(newContext.getPackageManager().isInstantApp());
    } else {
      // Below Oreo, the answer is whether the instant-apps runtime class can be loaded from the
      // caller's class loader.
      try {
        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
        instantAppCache = Boolean.TRUE;
      } catch (ClassNotFoundException classNotFoundException) {
        instantAppCache = Boolean.FALSE;
      }
    }

    appContext = newContext;

    return instantAppCache.booleanValue();
  }

     /**
      * Replaces an existing destination. Any IOException becomes a false return instead of
      * propagating.
      */
     public static boolean moveFile(File source, File dst) {
     try {
         Files.move(source.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
     } catch (IOException ioException) {
         return false;
     }
     return true;
  }

  public static Intent registerReceiverDefault(Context context, BroadcastReceiver broadcastReceiver,
      IntentFilter intentFilter) {
    return context.registerReceiver(broadcastReceiver, intentFilter, null, null, 0);
  }

  public static Intent registerReceiverExported(Context context, BroadcastReceiver broadcastReceiver,
      IntentFilter intentFilter) {
    return context.registerReceiver(broadcastReceiver, intentFilter, null, null, 2);
  }

  public static void setAllowDataType(RemoteInput.Builder builder, String mimeType) {
    builder.setAllowDataType(mimeType, true);
  }

  public static void disableBadgeIcon(Notification.Builder builder) {
    builder.setBadgeIconType(0);
  }

  public static void setColorizedCompat(Notification.Builder builder, boolean colorized) {
    builder.setColorized(colorized);
  }

  public static void setGroupAlertBehaviour(Notification.Builder builder, int groupAlertBehaviour) {
    builder.setGroupAlertBehavior(groupAlertBehaviour);
  }

  public static void clearSettingsText(Notification.Builder builder) {
    builder.setSettingsText(null);
  }

  public static void setNotificationShortcutId(Notification.Builder builder, String shortcutId) {
    builder.setShortcutId(shortcutId);
  }

  public static void setTimeoutAfterMillis(Notification.Builder builder, long millis) {
    builder.setTimeoutAfter(millis);
  }

  public static void setTooltip(ImageView view, String tooltipText) {
    // From API 26 the view handles tooltips itself; below that, TooltipHandler is used.
    if (Build.VERSION.SDK_INT >= 26) {
      view.setTooltipText(tooltipText);
      return;
    }

    // A pending handler anchored to this view is dropped before the view gets new tooltip text.
    TooltipHandler tooltipHandler = TooltipHandler.pendingHandler;
    if (tooltipHandler != null && tooltipHandler.anchor == view) {
      TooltipHandler.setPendingHandler(null);
    }

    // Null or empty text removes the tooltip: an active handler on this view is hidden, and the
    // long-click and hover listeners are detached.
    if (TextUtils.isEmpty(tooltipText)) {
      tooltipHandler = TooltipHandler.activeHandler;
      if (tooltipHandler != null && tooltipHandler.anchor == view) {
        tooltipHandler.hide();
      }
      view.setOnLongClickListener(null);
      view.setLongClickable(false);
      view.setOnHoverListener(null);
      return;
    }

    // This method does not keep the new handler in a field.
    tooltipHandler = new TooltipHandler(view, tooltipText);
  }

  public static void startForegroundServiceCompat(Context context, Intent intent) {
      context.startForegroundService(intent);
  }
}
