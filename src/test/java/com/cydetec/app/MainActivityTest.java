/*
 * Checks MainActivity's channels and its launcher-icon receiver under Robolectric. call() sends
 * one method call through the activity's messenger and returns an Answer that records the reply.
 * The events, settings and file_picker channel tests assert on the Answer as soon as call()
 * returns, while file_picker answers arrive only after a simulated activity result.
 * DetachableDescriptor stands in for ParcelFileDescriptor.detachFd so the file picker can hand out
 * a raw descriptor number.
 */
package com.cydetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.plugin.bridge.MessageDispatcher;

import channel.MethodInvocation;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import results.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /** The Dart side's end of one call. */
  static final class Answer implements MethodResult {
    /**
     * Starts as "unanswered" so a missing reply can be told apart from a null success; code holds
     * the error code or "notImplemented".
     */
    Object value = "unanswered";
    String code;

    @Override public void success(Object result) { value = result; }
    @Override public void error(String code, String message, Object details) { this.code = code; }
    @Override public void notImplemented() { code = "notImplemented"; }
  }

  /** Robolectric's descriptors can't detach their raw fd (that is Android's libcore); this one can. */
  @Implements(ParcelFileDescriptor.class)
  public static class DetachableDescriptor extends ShadowParcelFileDescriptor {
    /**
     * The real descriptor this shadow belongs to.
     */
    @RealObject ParcelFileDescriptor descriptor;

    @Implementation
    protected int detachFd() throws Exception {
      // Reads the private int field of java.io.FileDescriptor that holds the raw descriptor
      // number.
      Field fd = FileDescriptor.class.getDeclaredField("fd");
      fd.setAccessible(true);
      return fd.getInt(descriptor.getFileDescriptor());
    }
  }

  static Answer call(MainActivity activity, String channel, String method, Object arguments) {
    Answer answer = new Answer();
    // Every channel name gets the "com.cydetec.app/" prefix, so "settings" becomes
    // "com.cydetec.app/settings".
    activity.messenger.call("com.cydetec.app/" + channel, new MethodInvocation(method, arguments), answer);
    return answer;
  }

  static long taps(MainActivity activity) {
    // Counts only widgetTapped messages among everything the messenger sent.
    return activity.messenger.outgoing.stream().filter(m -> "widgetTapped".equals(m.method)).count();
  }

  @Test
  public void widgetTapsSetThePendingActionAndStartNamesTheNotificationChannel() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class,
        new Intent("com.cydetec.app.widget.TODAY")).setup().get();
    // The launch intent sets the pending action to "today" without sending a tap message.
    assertEquals("today", call(activity, "events", "pendingWidgetAction", null).value);
    assertEquals(0, taps(activity));
    // A widget intent that arrives later replaces the pending action and also sends one
    // widgetTapped message.
    activity.onNewIntent(new Intent("com.cydetec.app.widget.ADD"));
    assertEquals("add", activity.pendingWidgetAction);
    assertEquals(1, taps(activity));
    // An unknown widget action changes neither the pending action nor the tap count.
    activity.onNewIntent(new Intent("com.cydetec.app.widget.OTHER"));
    assertEquals("add", activity.pendingWidgetAction);
    assertEquals(1, taps(activity));
    assertEquals("Clinic notifications", activity.getSystemService(NotificationManager.class)
        .getNotificationChannel("cydetec_new_content").getName());
  }

  @Test
  public void launcherIconFollowsDarkMode() {
    Context context = RuntimeEnvironment.getApplication();
    PackageManager pm = context.getPackageManager();
    ComponentName light = new ComponentName(context, "com.cydetec.app.LauncherBaseLight");
    ComponentName dark = new ComponentName(context, "com.cydetec.app.LauncherBaseDark");
    Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName());
    // The receiver must be registered for the app's own package-replaced broadcast.
    assertEquals(LauncherIconReceiver.class.getName(),
        pm.queryBroadcastReceivers(replaced, 0).get(0).activityInfo.name);
    new LauncherIconReceiver().onReceive(context, replaced);
    // In light mode the light launcher entry is left in its default state.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(light));

    // Switching to night mode enables the dark entry and disables the light one; switching back
    // reverses both.
    RuntimeEnvironment.setQualifiers("+night");
    new LauncherIconReceiver().onReceive(context, replaced);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(dark));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(light));
    RuntimeEnvironment.setQualifiers("+notnight");
    new LauncherIconReceiver().onReceive(context, replaced);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(light));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(dark));
  }

  @Test
  public void settingsChannelWritesThePreferencesTheWidgetsRead() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertNull(call(activity, "settings", "setString", Map.of("key", "owner", "value", "a1")).code);
    assertNull(call(activity, "settings", "setBool", Map.of("key", "hidden", "value", false)).code);
    // A separate dispatcher reads the value written through the channel, which shows the write
    // reached the shared preferences file.
    assertEquals("a1", new MessageDispatcher(activity).preferences.getString("owner", null));
    assertEquals(false, call(activity, "settings", "getBool", "hidden").value);
    assertNull(call(activity, "settings", "remove", "owner").code);
    assertNull(call(activity, "settings", "getString", "owner").value);
    // A missing boolean key answers null, not false.
    assertNull(call(activity, "settings", "getBool", "missing").value);

    // A non-string key and values of the wrong type are rejected with distinct codes; an unknown
    // method answers notImplemented.
    assertEquals("INVALID_KEY", call(activity, "settings", "getString", 5).code);
    assertEquals("INVALID_VALUE", call(activity, "settings", "setBool", Map.of("key", "a", "value", "true")).code);
    assertEquals("INVALID_VALUE", call(activity, "settings", "setString", Map.of("key", "a", "value", 5)).code);
    assertEquals("notImplemented", call(activity, "settings", "clear", null).code);
  }

  @Test
  @Config(shadows = DetachableDescriptor.class)
  public void filePickerAnswersPathDescriptorAndSize() throws Exception {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    File file = new File(activity.getCacheDir(), "backup.zip");
    // A 1234-byte file, so the reported size can be checked exactly.
    Files.write(file.toPath(), new byte[1234]);

    Answer first = call(activity, "file_picker", "pick", null);
    // A second pick while one is pending is answered "busy".
    assertEquals("busy", call(activity, "file_picker", "pick", null).code);
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The picker's request code, which the result has to match.
    assertEquals(18407, started.requestCode);
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
    assertTrue(Arrays.asList(started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("application/zip"));
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    Map<?, ?> picked = (Map<?, ?>) first.value;
    assertEquals(1234L, picked.get("size"));
    // The path is built from the detached descriptor number, for example "/proc/self/fd/42" for fd
    // 42.
    assertEquals("/proc/self/fd/" + picked.get("fd"), picked.get("path"));
    // The descriptor stays tracked until close is called with its number.
    assertTrue(activity.filePicker.openFds.contains(picked.get("fd")));
    assertNull(call(activity, "file_picker", "close", Map.of("fd", picked.get("fd"))).code);
    assertTrue(activity.filePicker.openFds.isEmpty());

    Answer missing = call(activity, "file_picker", "pick", null);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
        Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file.getParent(), "gone.zip"))));
    // A picked URI whose file does not exist is answered with "unreadable".
    assertEquals("unreadable", missing.code);
    Answer cancelled = call(activity, "file_picker", "pick", null);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
        Activity.RESULT_CANCELED, null);
    // A cancelled pick succeeds with null.
    assertNull(cancelled.value);

    Answer open = call(activity, "file_picker", "pick", null);
    // Destroying the activity answers the pending pick with null and removes the file_picker
    // handler.
    controller.pause().stop().destroy();
    assertNull(open.value);
    assertFalse(activity.messenger.handlers.containsKey("com.cydetec.app/file_picker"));
  }
}
