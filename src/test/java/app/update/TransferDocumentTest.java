/*
 * Exercises the transfer-document channel under Robolectric, one step at a time. Each test sends
 * create, open, put, get, finish or close through the activity's messenger, and pick() plays the
 * system picker by answering the started activity with a content URI that the Documents provider
 * serves from a file. After each step the test waits for an empty task on the picker's worker, and
 * the assertions rely on that step's work being done by then. Tests run in name order so that
 * export writes the document before import reads it back under the other package. The last two
 * tests check that refused arguments leave no pending pick and that start-up clears stale partial
 * files.
 */
package app.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import channel.MethodInvocation;
import com.cydetec.app.MainActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import results.MethodResult;

// The export runs as com.cydetec.clinic (the build), then the import of its file as com.cydetec.app.
@RunWith(AppPackageRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferDocumentTest {
  /**
   * The directory persists between tests, which is how the import test finds the document the
   * export test wrote.
   */
  private static final File DOCUMENTS = new File("target/documents");
  /**
   * The last segment is the file name inside DOCUMENTS, and it matches the EXTRA_TITLE that a
   * create pick is expected to suggest.
   */
  private static final Uri DOCUMENT = Uri.parse("content://app.update.documents/CYDETEC-clinic.cydetec");
  /**
   * 64 lowercase hex characters; the refusal test shows that the upper-case form is rejected.
   */
  private static final String OWNER = "0a".repeat(32);
  private static final String PASSPHRASE = "correct horse battery";
  /**
   * The manifest is put and got under the literal name "manifest", while each entry is keyed by
   * name(), the SHA-256 hex of its bytes.
   */
  private static final byte[] MANIFEST = "{\"entries\":2}".getBytes(UTF_8);
  private static final byte[][] ENTRIES = {{1, 2, 3}, "second entry".getBytes(UTF_8)};

  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void start() throws Exception {
    // Registers the provider under DOCUMENT's authority so the picked URI resolves to a file in
    // target/documents.
    Robolectric.setupContentProvider(Documents.class, "app.update.documents");
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    // Lets start-up work on the worker, such as the staging cleanup, finish before any test
    // starts.
    activity.documentPicker.worker.submit(() -> {}).get();
  }

  @Test
  public void exportWritesTheEntriesToThePickedDocument() throws Exception {
    Object id = pick("create", PASSPHRASE);
    // A copy is passed so that MANIFEST keeps the exact bytes the import test compares, whatever
    // the handler does with the array it receives.
    assertNull(call("put", "id", id, "entry", "manifest", "bytes", MANIFEST.clone()).error);
    for (byte[] entry : ENTRIES) {
      assertNull(call("put", "id", id, "entry", name(entry), "bytes", entry.clone()).error);
    }
    // The name is the hash of MANIFEST but the bytes are ENTRIES[0], so the name and the content
    // disagree and the put is refused.
    assertEquals("document_failed", call("put", "id", id, "entry", name(MANIFEST), "bytes", ENTRIES[0].clone()).error);
    assertEquals("document_failed", call("finish", "id", "unknown").error);
    assertNull(call("finish", "id", id).error);
    // Read before close, because close sets session to null.
    File cache = activity.documentPicker.session.cache;
    assertNull(call("close", "id", id).error);
    assertNull(activity.documentPicker.session);
    assertFalse(cache.exists());
  }

  @Test
  @Config(manifest = "target/aapt/app.ap_")
  public void importReadsTheExportedEntriesBack() throws Exception {
    // Under this package, create is refused while open is allowed below.
    assertEquals("document_failed", call("create", "edition", "clinic", "owner", OWNER, "passphrase", PASSPHRASE).error);
    // pick returns the error code in place of an id when the open fails.
    assertEquals("document_failed", pick("open", "wrong passphrase"));
    Object id = pick("open", PASSPHRASE);
    assertArrayEquals(MANIFEST, (byte[]) call("get", "id", id, "entry", "manifest").value);
    for (byte[] entry : ENTRIES) {
      assertArrayEquals(entry, (byte[]) call("get", "id", id, "entry", name(entry)).value);
    }
    // finish is refused for a document that was opened for reading.
    assertEquals("document_failed", call("finish", "id", id).error);
    // onDestroy answers a pending pick with null, shuts the channel and closes the session.
    Answer pending = call("open", "edition", "clinic", "owner", OWNER, "passphrase", PASSPHRASE);
    // Captured before destroy, which clears the session.
    File cache = activity.documentPicker.session.cache;
    controller.destroy();
    activity.documentPicker.worker.submit(() -> {}).get();
    // The pending open is answered with null rather than left at "unanswered".
    assertNull(pending.value);
    // Once destroyed, the channel's handler is gone, so the messenger answers notImplemented.
    assertEquals("notImplemented", call("get", "id", id, "entry", "manifest").error);
    assertNull(activity.documentPicker.session);
    assertFalse(cache.exists());
  }

  @Test
  public void refusesWrongEditionPackageOwnerAndPassphrase() throws Exception {
    // Each row is method, edition, owner and passphrase. The open row fails because this test runs
    // under the default manifest, where only create is allowed.
    String[][] refused = {
      {"open", "clinic", OWNER, PASSPHRASE},
      {"create", "other", OWNER, PASSPHRASE},
      {"create", "wallet", OWNER, PASSPHRASE},
      {"create", "clinic", OWNER.toUpperCase(), PASSPHRASE},
      {"create", "clinic", OWNER, "too short"},
    };
    for (String[] call : refused) {
      assertEquals("document_failed", call(call[0], "edition", call[1], "owner", call[2], "passphrase", call[3]).error);
    }
    // A refused call must not leave a pick request waiting.
    assertNull(activity.documentPicker.pending);
  }

  @Test
  public void startUpRemovesPartialFilesOlderThanADay() throws Exception {
    File staging = activity.documentPicker.stagingDir;
    File old = new File(staging, "transfer-1.partial");
    File recent = new File(staging, "transfer-2.partial");
    File other = new File(staging, "transfer-3.cydetec");
    for (File file : new File[] {old, recent, other}) {
      assertTrue(file.createNewFile());
      // recent is stamped now; old and other are stamped 25 hours ago, just past a day.
      file.setLastModified(file == recent ? System.currentTimeMillis() : System.currentTimeMillis() - 25 * 3600_000L);
    }
    // A second activity runs the start-up cleanup over the same staging directory.
    Robolectric.buildActivity(MainActivity.class).setup();
    activity.documentPicker.worker.submit(() -> {}).get();
    assertFalse(old.exists());
    // Only the old ".partial" file goes; the equally old ".cydetec" file is kept.
    assertTrue(recent.exists() && other.exists());
  }

  // Plays the Dart side's create or open, then the system picker answering with the document.
  private Object pick(String method, String passphrase) throws Exception {
    // The answer stays at "unanswered" until the picker's result is processed.
    Answer answer = call(method, "edition", "clinic", "owner", OWNER, "passphrase", passphrase);
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(method.equals("create") ? "CYDETEC-clinic.cydetec" : null, started.intent.getStringExtra(Intent.EXTRA_TITLE));
    // A second identical call while a pick is pending is answered "busy".
    assertEquals("busy", call(method, "edition", "clinic", "owner", OWNER, "passphrase", passphrase).error);
    // Captured before the result arrives so the password buffer can be checked afterwards.
    PickRequest request = activity.documentPicker.pending;
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
    activity.documentPicker.worker.submit(() -> {}).get();
    // The passphrase characters must have been overwritten with zeros once the pick is done.
    assertArrayEquals(new char[passphrase.length()], request.password);
    // Returns the error code when there is one, otherwise the session id.
    return answer.error != null ? answer.error : answer.value;
  }

  private Answer call(String method, Object... arguments) throws Exception {
    Map<String, Object> map = new HashMap<>();
    // Arguments alternate key and value, so {"id", 7} becomes {id=7}.
    for (int i = 0; i < arguments.length; i += 2) {
      map.put((String) arguments[i], arguments[i + 1]);
    }
    Answer answer = new Answer();
    activity.messenger.call("com.cydetec.app/transfer_document", new MethodInvocation(method, map), answer);
    activity.documentPicker.worker.submit(() -> {}).get();
    return answer;
  }

  private static String name(byte[] bytes) throws Exception {
    // The signum of 1 keeps the number positive and %064x pads it with zeros, so a digest that
    // starts with a zero byte still yields 64 hex digits.
    return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
  }

  static final class Answer implements MethodResult {
    /**
     * The initial "unanswered" distinguishes a call that was never answered from a success
     * answered with null.
     */
    Object value = "unanswered";
    String error;

    @Override public void success(Object result) { value = result; }
    @Override public void error(String code, String message, Object details) { error = code; }
    @Override public void notImplemented() { error = "notImplemented"; }
  }

  // The system's document picker: each document is a file in target/documents.
  public static final class Documents extends ContentProvider {
    /**
     * Each URI's last path segment names a file in DOCUMENTS; mkdirs runs first because the
     * directory may not exist yet, and mode strings such as "r" or "w" are parsed into open flags.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      DOCUMENTS.mkdirs();
      return ParcelFileDescriptor.open(new File(DOCUMENTS, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Only openFile is served; the other operations answer null, 0 or true.
     */
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] columns, String where, String[] values, String order) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String where, String[] values) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String where, String[] arguments) { return 0; }
  }
}
