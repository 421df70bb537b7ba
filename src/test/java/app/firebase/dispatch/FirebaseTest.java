/*
 * Robolectric tests of the messaging and auth glue: broadcast messages reach Dart in the
 * foreground and a background service otherwise, new tokens reach Dart, failed tasks become
 * errors, and ID tokens are fetched per app. Helpers play both sides: receive sends a message
 * broadcast and waits until it is routed, sent reads what MainActivity's messenger sent to Dart,
 * and Answer records the reply that a Dart call or an auth call gets. clearLiveValues resets
 * static values after each test so that one test's latest value does not reach the next.
 */
package app.firebase.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import androidx.lifecycle.b0_2;

import app.plugin.bridge.PluginHandler;
import app.plugin.bridge.StartupTask;

import channel.Messenger;
import channel.MethodInvocation;

import com.cydetec.app.MainActivity;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import provider.AuthInstanceProvider;
import results.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
  // Plays the Dart side of a method call or an auth call.
  static final class Answer implements MethodResult, TaskResultCallback {
    /**
     * Holds a success value, "code: message" for a coded error, or an exception; details is set
     * only by the coded error.
     */
    Object value;
    Object details;

    @Override public void success(Object result) { value = result; }
    @Override public void error(String code, String message, Object details) {
      this.value = code + ": " + message;
      this.details = details;
    }
    @Override public void error(Exception error) { value = error; }
    @Override public void notImplemented() { }
  }

  public static class FailingService extends FirebaseMessagingService {
    /**
     * Throws on every new token, so the test can check that the start still ends.
     */
    @Override public void onNewToken(String token) { throw new IllegalStateException(); }
  }

  // The live values outlive a start and give their latest value to the next.
  @After
  public void clearLiveValues() {
    b0_2.l = null;
    b0_2.tokens = new b0_2();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  // Sends one message as the messaging library would; returns its broadcast once it is routed.
  static BroadcastReceiver.PendingResult receive(String id, String... pairs) throws Exception {
    Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", id);
    for (int i = 0; i < pairs.length; i += 2) {
      intent.putExtra(pairs[i], pairs[i + 1]);
    }
    getApplication().sendBroadcast(intent);
    idle();
    // Waiting on an empty task submitted to the receiver's worker, then idling again, gives the
    // message's work, and anything it posts to the main thread, time to run.
    FlutterFirebaseMessagingReceiver.worker.submit(() -> { }).get();
    idle();
    // The pending result belongs to the FlutterFirebaseMessagingReceiver registered with the
    // application; once its future is done, the broadcast has been finished.
    BroadcastReceiver receiver = shadowOf(getApplication()).getRegisteredReceivers().stream().map(w -> w.broadcastReceiver)
        .filter(r -> r instanceof FlutterFirebaseMessagingReceiver).findFirst().get();
    return shadowOf(receiver).getOriginalPendingResult();
  }

  // The last count values that Android sent to Dart with this method, oldest first.
  static List<Object> sent(MainActivity activity, String method, int count) {
    List<Object> values = new ArrayList<>();
    for (Messenger.Outgoing out : activity.messenger.outgoing) {
      if (out.channel.equals("plugins.flutter.io/firebase_messaging") && out.method.equals(method)) {
        values.add(out.arguments);
      }
    }
    // Fewer than count matching sends make subList throw, because its start index would be
    // negative.
    return values.subList(values.size() - count, values.size());
  }

  // Opens the app from a tap on that message's notification and asks for its initial message.
  static Object initialMessage(MainActivity activity) {
    Answer answer = new Answer();
    activity.messenger.call("plugins.flutter.io/firebase_messaging",
        new MethodInvocation("Messaging#getInitialMessage", null), answer);
    idle();
    return answer.value;
  }

  static MainActivity open(String messageId) {
    return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("google.message_id", messageId)).setup().get();
  }

  @Test
  public void foregroundMessagesReachDartAndAKeptNotificationIsTheInitialMessageOnce() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // m1 carries a notification title as well as data; m2 carries data only.
    BroadcastReceiver.PendingResult broadcast = receive("m1", "gcm.n.title", "Visit", "patient", "7");
    receive("m2", "patient", "8");
    List<Object> messages = sent(activity, "Messaging#onMessage", 2);
    Map<?, ?> first = (Map<?, ?>) messages.get(0);
    assertEquals("m1", first.get("messageId"));
    assertEquals("Visit", ((Map<?, ?>) first.get("notification")).get("title"));
    assertEquals(Map.of("patient", "7"), first.get("data"));
    assertEquals("m2", ((Map<?, ?>) messages.get(1)).get("messageId"));
    // Routing the message to Dart finishes its broadcast.
    assertTrue(shadowOf(broadcast).getFuture().isDone());

    MainActivity opened = open("m1");
    // m1 had a notification, so it is the initial message on the first request and null after
    // that; m2 had none, so opening from it gives null.
    assertEquals("m1", ((Map<?, ?>) initialMessage(opened)).get("messageId"));
    assertNull(initialMessage(opened));
    assertNull(initialMessage(open("m2")));
  }

  @Test
  public void backgroundMessagesGoToTheBackgroundServiceWithTheirPriority() throws Exception {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    // A cached process importance makes the app count as in the background, so messages go to the
    // background service instead of Dart.
    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf(getApplication().getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    // The priority that counts is google.original_priority: m4 is delivered as high but was
    // originally normal, and it does not start the service.
    receive("m3", "google.original_priority", "high", "google.priority", "normal");
    receive("m4", "google.original_priority", "normal", "google.priority", "high");
    BroadcastReceiver.PendingResult broadcast = receive("m5");

    // Only m3 is of high priority: it starts the service at once; the rest wait as a job.
    byte[] bytes = shadowOf(getApplication()).getNextStartedService().getByteArrayExtra("notification");
    // The extra holds a marshalled Parcel; it is read back into a bundle after the read position
    // is reset to the start.
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(bytes, 0, bytes.length);
    parcel.setDataPosition(0);
    assertEquals("m3", parcel.readBundle().getString("google.message_id"));
    assertNull(shadowOf(getApplication()).getNextStartedService());
    assertEquals(1, getApplication().getSystemService(JobScheduler.class).getAllPendingJobs().size());
    // The broadcast ends once its message is handed on, even when that message waits for a job.
    assertTrue(shadowOf(broadcast).getFuture().isDone());
  }

  static void start(FirebaseMessagingService service, String token, int startId) throws Exception {
    service.onStartCommand(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token), 0, startId);
    // Waiting on an empty task on the service's executor, then idling, lets the token handling
    // finish before the assertions.
    service.executor.submit(() -> { }).get();
    idle();
  }

  @Test
  public void newTokensReachDartAndEachStartEndsEvenWhenHandlingThrows() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
    start(service, "t1", 1);
    start(service, "t2", 2);
    assertEquals(List.of("t1", "t2"), sent(activity, "Messaging#onTokenRefresh", 2));
    // The service stops itself with the id of its latest start, which is 2 here.
    assertEquals(2, shadowOf(service).getStopSelfId());

    FailingService failing = Robolectric.setupService(FailingService.class);
    start(failing, "t3", 3);
    // Even when onNewToken throws, the start with id 3 still ends.
    assertEquals(3, shadowOf(failing).getStopSelfId());
  }

  @Test
  public void aFailedTaskAnswersWithAMessagingError() {
    Answer failed = new Answer();
    // A task that failed with an IOException answers with code firebase_messaging and the
    // exception's message; details holds code "unknown" and the same message.
    new PluginHandler((StartupTask) null, failed).onComplete(Tasks.forException(new IOException("offline")));
    assertEquals("firebase_messaging: offline", failed.value);
    assertEquals(Map.of("code", "unknown", "message", "offline"), failed.details);
  }

  // Runs op 0 off the main thread, as Tasks.await needs; returns the response or the error.
  static Object idToken(String appName, Boolean forceRefresh) throws Exception {
    Answer answer = new Answer();
    Executors.newSingleThreadExecutor().submit(new TaskRunnable(new AuthContext(appName), answer, forceRefresh, 0)).get();
    // On success the answer is a map holding the token; otherwise it is an exception, and its
    // message is returned.
    return answer.value instanceof Exception ? ((Exception) answer.value).getMessage() : ((Map<?, ?>) answer.value).get("token");
  }

  static FirebaseUser signIn(String appName, String userApp) {
    // The user is made for userApp and signed in to appName's auth instance; the two names differ
    // only in the last test.
    FirebaseUser user = new FirebaseUser(userApp);
    FirebaseAuth.getInstance(AuthInstanceProvider.forName(appName)).currentUser = user;
    return user;
  }

  @Test
  public void eachAppsUserGetsItsOwnTokenElseAnError() throws Exception {
    FirebaseUser first = signIn("[DEFAULT]", "[DEFAULT]");
    FirebaseUser second = signIn("second", "second");
    // Each app's own signed-in user supplies the token, whether or not a refresh is forced.
    assertEquals(idToken("[DEFAULT]", false), first.token.token);
    assertEquals(idToken("second", true), second.token.token);
    assertNull(idToken("[DEFAULT]", null)); // a NullPointerException, which has no message

    FirebaseAuth.getInstance(AuthInstanceProvider.forName("second")).currentUser = null;
    // With no user signed in to the app, the answer is an exception with this message.
    assertEquals("No user currently signed in.", idToken("second", false));
    // The token is asked of the user's own app, where this user is not signed in.
    signIn("[DEFAULT]", "other");
    assertTrue(idToken("[DEFAULT]", false).toString().contains("not signed in"));
  }
}
