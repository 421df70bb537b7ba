/*
 * Host activity that turns home-screen widget taps into a pending action and a widgetTapped event,
 * completes document-picker and file-picker requests in onActivityResult, and creates the
 * notification channel at startup. Each picker holds at most one pending request. A result for
 * request code 18406 or 18407 takes that request, clears it and answers it. onDestroy answers any
 * request that is still outstanding with null, then detaches both pickers from their channels, so
 * a waiting caller still gets an answer.
 */
package com.cydetec.app;

import app.firebase.dispatch.TaskRunnable;
import app.plugin.bridge.MessageDispatcher;
import app.plugin.bridge.PluginHandler;
import app.plugin.bridge.StartupTask;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import app.update.CleanupTask;
import app.update.DocumentPicker;
import app.update.PickRequest;
import app.update.UpdateInstaller;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import embedding.HostActivity;

import channel.Messenger;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import files.FileChannelHandler;

import results.MethodResult;

import platform.MethodChannel;

public final class MainActivity extends HostActivity {
  /**
   * Holds "today" or "add" after handleWidgetIntent recognizes a widget intent; nothing in this
   * class clears it.
   */
  public String pendingWidgetAction;
  public DocumentPicker documentPicker;
  public FileChannelHandler filePicker;

  /**
   * Channel used to report widget taps; while it is null, a tap is only recorded in
   * pendingWidgetAction.
   */
  public MethodChannel eventBridge;

  public static final int NO_ACTION = 0;

  // App updates are downloaded off the UI thread, one at a time.
  private static final ExecutorService updateWorker = Executors.newSingleThreadExecutor();

  // Creates the app's parts and registers them on the Flutter messenger.
  @Override
  public void configureFlutterEngine(Messenger messenger) {
    this.documentPicker = new DocumentPicker(this, messenger);
    this.filePicker = new FileChannelHandler(messenger);
    this.filePicker.setHost(this);
    new MethodChannel(messenger, "com.cydetec.app/settings")
        .setMethodCallHandler(new PluginHandler(new MessageDispatcher(this).preferences, NO_ACTION));
    this.eventBridge = new MethodChannel(messenger, "com.cydetec.app/events");
    this.eventBridge.setMethodCallHandler((call, result) -> {
      if (call.method.equals("pendingWidgetAction")) {
        result.success(this.pendingWidgetAction);
      } else {
        result.notImplemented();
      }
    });
    new MethodChannel(messenger, "com.cydetec.app/update").setMethodCallHandler((call, result) -> {
      if (call.method.equals("install")) {
        UpdateInstaller installer = new UpdateInstaller(call.argument("url"), this, result);
        updateWorker.execute(installer::invoke);
      } else {
        result.notImplemented();
      }
    });
    new StartupTask(this, messenger);
  }

  // Records which widget action started the activity and clears it so it is handled once.
  public final boolean handleWidgetIntent(Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    if (action != null) {
      switch (action) {
        case "com.cydetec.app.widget.TODAY":
          this.pendingWidgetAction = "today";
          intent.setAction(null);
          return true;

        case "com.cydetec.app.widget.ADD":
          this.pendingWidgetAction = "add";
          intent.setAction(null);
          return true;
      }
    }
    // Null intents, null actions and any other action return false and leave pendingWidgetAction
    // unchanged.
    return false;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    DocumentPicker documentPicker = this.documentPicker;
    // A document-picker result is ignored unless a request is pending.
    if (documentPicker != null && requestCode == DocumentPicker.REQUEST_CODE) {
      PickRequest request = documentPicker.pending;
      if (request != null) {
        // The pending request is cleared before it is answered, so a duplicate result finds
        // nothing to complete.
        documentPicker.pending = null;
        Uri uri = data != null ? data.getData() : null;
        // Only a success with a URI passes the picker, the URI and the request to the worker.
        if (resultCode == Activity.RESULT_OK && uri != null) {
          documentPicker.worker.execute(new TaskRunnable(documentPicker, uri, request, 3));
        } else {
          // On cancel or a missing URI, the request's password characters are zeroed before the
          // caller gets null.
          char[] password = request.password;
          Arrays.fill(password, 0, password.length, '\000');
          request.result.success(null);
        }
      }
    }
    FileChannelHandler filePicker = this.filePicker;
    // The file-picker request is answered with a map of path, fd and size on success, or with
    // null.
    if (filePicker != null && requestCode == 18407) {
      MethodResult pendingResult = filePicker.pendingResult;
      if (pendingResult != null) {
        filePicker.pendingResult = null;
        Uri uri = data != null ? data.getData() : null;
        if (resultCode == Activity.RESULT_OK && uri != null) {
          try {
            // The file is opened read-only, and a null descriptor is reported as unreadable.
            ParcelFileDescriptor pfd =
                filePicker.activity.getContentResolver().openFileDescriptor(uri, "r");

            if (pfd == null) {
              pendingResult.error("unreadable", "The file could not be opened.", null);
              return;
            }
            // Only descriptors that support seeking can be handed out as a path.
            try {
              // Seeking zero bytes from the current position moves nothing; the call fails only
              // when the descriptor cannot seek, for example a pipe.
              Os.lseek(pfd.getFileDescriptor(), 0L, OsConstants.SEEK_CUR);
            } catch (ErrnoException e) {
              try {
                // The descriptor is closed here because this path does not hand it out.
                pfd.close();
              } catch (Exception ignored) {
              }
              pendingResult.error("not_seekable", "The file cannot be read in place.",
                  null);
              return;
            }
            long size = pfd.getStatSize();
            // After detachFd, pfd no longer owns the raw descriptor, so the fd is recorded in
            // openFds instead.
            int fd = pfd.detachFd();
            // The set is locked while the fd is added, so other code that locks the same set sees
            // a consistent set.
            synchronized (filePicker.openFds) {
              filePicker.openFds.add(fd);
            }
            // The path reaches the file through this process's own fd table; for example, fd 57
            // gives /proc/self/fd/57, which is usable only while that fd stays open.
            String path = "/proc/self/fd/" + fd;

            pendingResult.success(MapsKt.mapOf(
                                new Pair("path",
                                    path),
                                new Pair("fd",
                                    fd),
                                new Pair("size",
                                    size)));

          } catch (Exception e) {
            // Any other failure, such as a missing file or a SecurityException from the resolver,
            // is reported as unreadable.
            pendingResult.error("unreadable", "The file could not be opened.", null);
          }
        } else {
          // Cancel or a missing URI completes the call with null rather than an error.
          pendingResult.success(null);
        }
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.handleWidgetIntent(this.getIntent());
    // Notification channels exist only from API 26, so older versions skip this block.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      CharSequence label = this.getApplicationInfo().loadLabel(this.getPackageManager());
      NotificationManager manager = this.getSystemService(NotificationManager.class);
      // Creating a channel whose id already exists updates its name and description, so running
      // this on every launch is allowed.
      NotificationChannel channel = new NotificationChannel("cydetec_new_content",
          label + " notifications", NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription("Messages from " + label);
      manager.createNotificationChannel(channel);
    }
  }

  @Override
  public final void onDestroy() {
    DocumentPicker documentPicker = this.documentPicker;
    if (documentPicker != null) {
      documentPicker.ready = true;
      PickRequest request = documentPicker.pending;
      if (request != null) {
        // An unanswered document request has its password wiped and gets a null answer so its caller
        // completes.
        char[] password = request.password;
        Arrays.fill(password, 0, password.length, '\000');
        request.result.success(null);
      }

      documentPicker.pending = null;
      // Removing the handler stops new calls from reaching a picker that is being torn down.
      documentPicker.channel.setMethodCallHandler(null);

      // The final cleanup is queued on the picker's worker rather than run here.
      documentPicker.worker.execute(new CleanupTask(documentPicker, 0));
    }

    FileChannelHandler filePicker = this.filePicker;
    if (filePicker != null) {
      MethodResult pendingResult = filePicker.pendingResult;
      if (pendingResult != null) {
        // An outstanding file request is answered with null so its caller completes.
        pendingResult.success(null);
      }

      filePicker.pendingResult = null;
      filePicker.channel.setMethodCallHandler(null);
      filePicker.setHost(null);
    }

    super.onDestroy();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    intent.getClass();
    super.onNewIntent(intent);
    // Only a recognized widget action raises widgetTapped, which is sent with no arguments and no
    // result callback.
    if (this.handleWidgetIntent(intent)) {
      MethodChannel channel = this.eventBridge;
      if (channel != null) {
        channel.invokeMethod("widgetTapped", null, null);
      }
    }
  }
}
